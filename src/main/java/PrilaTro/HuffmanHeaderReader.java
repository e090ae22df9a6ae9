/*
 * Reads the header of a DEFLATE-style dynamic Huffman block: the literal and distance counts, the
 * 3-bit lengths of the code-length alphabet, then the run-length-coded lengths of both main
 * alphabets. readHeader is a resumable state machine. When input runs short it returns false and
 * keeps state, index, step and symbol, so the next call continues from there. After it returns
 * true, the two getters build trees from the split length arrays.
 */
package PrilaTro;

public class HuffmanHeaderReader
{

	/**
	 * Build the code length order array.
	 */
	public int[] buildCodeLengthOrder()
	{
		// Slot i holds the symbol whose 3-bit length is read i-th, so the first value read belongs
		// to symbol 16.
		int[] CODE_LENGTHS_ORDER = new int[19];

		CODE_LENGTHS_ORDER[0] = 16;
		CODE_LENGTHS_ORDER[1] = 17;
		CODE_LENGTHS_ORDER[2] = 18;
		CODE_LENGTHS_ORDER[3] = 0;
		CODE_LENGTHS_ORDER[4] = 8;
		CODE_LENGTHS_ORDER[5] = 7;
		CODE_LENGTHS_ORDER[6] = 9;
		CODE_LENGTHS_ORDER[7] = 6;
		CODE_LENGTHS_ORDER[8] = 10;
		CODE_LENGTHS_ORDER[9] = 5;
		CODE_LENGTHS_ORDER[10] = 11;
		CODE_LENGTHS_ORDER[11] = 4;
		CODE_LENGTHS_ORDER[12] = 12;
		CODE_LENGTHS_ORDER[13] = 3;
		CODE_LENGTHS_ORDER[14] = 13;
		CODE_LENGTHS_ORDER[15] = 2;
		CODE_LENGTHS_ORDER[16] = 14;
		CODE_LENGTHS_ORDER[17] = 1;
		CODE_LENGTHS_ORDER[18] = 15;

		return CODE_LENGTHS_ORDER;

	}

	private static int[] codeLengthOrder = new int[19];

	private int literalCount;
	private int distanceCount;
	int codeLengthCount;
	/**
	 * Serves as the cursor into codeLengthOrder in state 3 and into codeLengths in state 4, so it
	 * is reset between them.
	 */
	int index;
	int symbol;
	byte padding;
	private byte[] codeLengthLengths;
	private byte[] literalLengths;
	private byte[] distanceLengths;

	private byte[] codeLengths;
	int state;

	private HuffmanTree codeLengthTree;
	/**
	 * 6 means a new symbol must be decoded. 7 means the symbol is decoded but its extra bits are
	 * unread, so a resumed call does not decode again.
	 */
	int step;

	public HuffmanHeaderReader()
	{
		padding = 0;
		codeLengthOrder = buildCodeLengthOrder();
		state = 0;
	}

	boolean readCodeLengths(BitReader input, byte[] codeLengths,
			HuffmanTree huff) throws ArrayIndexOutOfBoundsException
	{
		while (index < codeLengths.length)
		{
			if (step == 6)
			{
				// Decode the next symbol.
				this.symbol = huff.decodeSymbol(input);
				// Not enough input: index and step are kept for the next call.
				if (this.symbol == -1)
				{
					return false;
				}
				step = 7;
			}

			switch (this.symbol)
			{
			case 16:
				// With index 0 there is no previous length. The exception, like a run past the
				// array end, becomes error 101 in readHeader.
				byte lastlen = codeLengths[index - 1];
				int repeat = 3 + input.readBits(2);
				// readBits gives -1 when bits are missing, so 3 + (-1) = 2 marks a short read.
				if (repeat == 2)
				{
					return false;
				}
				step = 6;
				for (int i = 0; i < repeat; i++)
				{
					codeLengths[index++] = lastlen;
				}
				break;

			case 17:
				repeat = 3 + input.readBits(3);
				if (repeat == 2)
				{
					return false;
				}
				step = 6;
				for (int i = 0; i < repeat; i++)
				{
					codeLengths[index++] = 0;
				}
				break;

			case 18:
				// Zero runs of 11 to 138; for example, extra bits 5 give 16 zeros.
				repeat = 11 + input.readBits(7);
				if (repeat == 10)
				{
					return false;
				}
				step = 6;
				for (int i = 0; i < repeat; i++)
				{
					codeLengths[index++] = 0;
				}
				break;

			default:
				codeLengths[index++] = (byte) this.symbol;

				step = 6;
				break;
			}
		}
		// Successful.
		return true;
	}

	public boolean readHeader(BitReader input) throws CompressionException
	{
		try
		{
			while (true)
			{
				// Cases fall through, so a fresh call runs states 0 to 4 in one pass and a resumed
				// call enters at the saved state.
				switch (state)
				{
				case 0:
					int code;

					if ((code = input.readBits(5)) == -1)
					{
						return false;
					}
					// For example, code 29 gives 286.
					literalCount = 257 + code;
					state = 1;
				case 1:
					if ((code = input.readBits(5)) == -1)
					{
						return false;
					}
					distanceCount = 1 + code;
					state = 2;
					codeLengths = new byte[literalCount + distanceCount];
				case 2:
					if ((code = input.readBits(4)) == -1)
					{
						return false;
					}
					codeLengthCount = 4 + code;
					codeLengthLengths = new byte[19];
					index = 0;
					state = 3;
				case 3:
					while (index < codeLengthCount)
					{
						if ((code = input.readBits(3)) == -1)
						{
							return false;
						}
						codeLengthLengths[codeLengthOrder[index]] = (byte) (code);
						index++;
					}
					codeLengthTree = new HuffmanTree(
							codeLengthLengths);
					index = 0;
					state = 4;
					step = 6;
				case 4:
					if (!readCodeLengths(input, codeLengths,
							codeLengthTree))
						return false;

					// The first literalCount entries are literal lengths and the rest are distance
					// lengths.
					literalLengths = new byte[literalCount];
					distanceLengths = new byte[distanceCount];

					System.arraycopy(codeLengths, 0, literalLengths, 0,
							literalLengths.length);
					System.arraycopy(codeLengths, literalLengths.length,
							distanceLengths, 0, distanceLengths.length);
				default:
					return true;
				}
			}

		} catch (Exception e)
		{
			if (e instanceof CompressionException)
				throw (CompressionException) e;
			else
				throw new CompressionException(
						101,
						"Error in file header");
		}
	}

	/**
	 * Built anew on each call. The arrays are null until readHeader has returned true.
	 */
	public HuffmanTree getLiteralTree() throws CompressionException
	{
		return new HuffmanTree(literalLengths);
	}

	public HuffmanTree getDistanceTree() throws CompressionException
	{
		return new HuffmanTree(distanceLengths);
	}
}
