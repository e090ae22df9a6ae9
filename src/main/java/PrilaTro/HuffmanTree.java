/*
 * A canonical Huffman code built from the code length of each symbol (0 for an unused symbol), as
 * DEFLATE defines it. decodeSymbol reads one code bit by bit; when input runs short it answers -1
 * and leaves the bits unread. Lengths that oversubscribe the code give CompressionException 101.
 */
package PrilaTro;

public class HuffmanTree
{
	private static final int MAX_BITS = 15;
	private final int[] counts = new int[MAX_BITS + 1];
	/**
	 * The symbols ordered by code length, then by symbol value, which is the order of their codes.
	 */
	private final int[] symbols;

	public HuffmanTree(byte[] lengths) throws CompressionException
	{
		symbols = new int[lengths.length];
		for (byte length : lengths)
		{
			counts[length]++;
		}
		int left = 1;
		for (int len = 1; len <= MAX_BITS; len++)
		{
			left = (left << 1) - counts[len];
			if (left < 0)
			{
				throw new CompressionException(101, "Invalid code lengths");
			}
		}
		int[] offsets = new int[MAX_BITS + 2];
		for (int len = 1; len <= MAX_BITS; len++)
		{
			offsets[len + 1] = offsets[len] + counts[len];
		}
		for (int symbol = 0; symbol < lengths.length; symbol++)
		{
			if (lengths[symbol] != 0)
			{
				symbols[offsets[lengths[symbol]]++] = symbol;
			}
		}
	}

	public int decodeSymbol(BitReader input)
	{
		// code holds the bits read so far; first is the first code of the current length and
		// index the position of its symbol.
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len <= MAX_BITS; len++)
		{
			int bits = input.peekBits(len);
			if (bits < 0)
			{
				return -1;
			}
			code |= (bits >>> (len - 1)) & 1;
			int count = counts[len];
			if (code - first < count)
			{
				input.readBits(len);
				return symbols[index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		throw new IllegalStateException("Invalid Huffman code");
	}
}
