/*
 * Feeds a raw deflate block from Deflater into BitReader and HuffmanHeaderReader, first whole and
 * then one byte at a time, and decodes literals with the resulting tree; a run of set bits must
 * fail with code 101.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.zip.Deflater;
import org.junit.jupiter.api.Test;

class HuffmanHeaderReaderTest {
	static final String TEXT = "Pack my box with five dozen liquor jugs; the quick brown fox jumps over the lazy dog.";

	@Test
	void readsDeflaterHeaderWholeAndInPieces() throws Exception {
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(TEXT.getBytes());
		deflater.finish();
		byte[] out = new byte[256];
		byte[] block = Arrays.copyOf(out, deflater.deflate(out));

		BitReader whole = new BitReader();
		whole.addInput(block, 0, block.length);
		// The first bit is BFINAL and the next two are BTYPE; the test reads them itself, because
		// the reader starts at the table sizes.
		assertEquals(1, whole.readBits(1));
		assertEquals(2, whole.readBits(2), "a dynamic Huffman block");
		HuffmanHeaderReader reader = new HuffmanHeaderReader();
		assertTrue(reader.readHeader(whole));
		assertDecodesText(reader, whole);

		BitReader pieces = new BitReader();
		pieces.addInput(block, 0, 1);
		pieces.readBits(3);
		HuffmanHeaderReader resumed = new HuffmanHeaderReader();
		int next = 1;
		// readHeader returns false when the bits run out and resumes where it stopped once more
		// input is added, so feeding one byte per turn must build the same tree.
		while (!resumed.readHeader(pieces)) {
			pieces.addInput(block, next++, 1);
		}
		assertTrue(next > 10, "the header spans many pieces");
		pieces.addInput(block, next, block.length - next);
		assertDecodesText(resumed, pieces);
	}

	private static void assertDecodesText(HuffmanHeaderReader reader, BitReader input) throws Exception {
		HuffmanTree literals = reader.getLiteralTree();
		StringBuilder text = new StringBuilder();
		// Symbols below 256 are literals; the loop stops at 256 (end of block) or at the first
		// length code, which this helper does not follow, so only a prefix of TEXT is checked.
		for (int symbol; (symbol = literals.decodeSymbol(input)) < 256; ) {
			text.append((char) symbol);
		}
		assertTrue(text.length() >= 20 && TEXT.startsWith(text.toString()), text.toString());
	}

	@Test
	void brokenHeaderGives101() {
		BitReader input = new BitReader();
		byte[] ones = new byte[12];
		Arrays.fill(ones, (byte) 0xFF);
		input.addInput(ones, 0, ones.length);
		CompressionException e = assertThrows(CompressionException.class, () -> new HuffmanHeaderReader().readHeader(input));
		assertEquals(101, e.getCode());
	}
}
