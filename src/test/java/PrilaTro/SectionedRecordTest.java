/*
 * Round-trips two sectioned DER records through their writers and decoders, and checks where
 * decoding stops when a section is missing or has the wrong tag. SectionedPacket is checked
 * against exact encoded bytes and against the offset its decode returns. SectionedDecoder is
 * checked for which middle section its header's kind selects, on both the read and the write side.
 * Each decode call returns the end offset it reached, so a partial decode shows up as a count
 * shorter than the input.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SectionedRecordTest {

	/**
	 * Builds one TLV by writing each already-encoded part in order, then wrapping everything
	 * written under tag. For example, tlv(2, {5}) gives 02 01 05, which is why the packet's footer
	 * ends in a0 03 02 01 05.
	 */
	private static byte[] tlv(int tag, byte[]... parts) {
		TlvWriter w = new TlvWriter();
		for (byte[] p : parts) {
			w.write(p);
		}
		w.wrap(tag);
		return w.toByteArray();
	}

	@Test
	void packetRoundTripsUnderItsTags() {
		SectionedPacket packet = new SectionedPacket();
		packet.headerSection.value = new byte[] { 1 };
		// A 200-byte body needs the long length form: 200 is 0xC8, so the OCTET STRING starts 04
		// 81 c8, which the prefix check pins.
		packet.bodySection.value = new byte[200];
		packet.trailerSection.value = "end".getBytes();
		packet.footerSection.value = tlv(2, new byte[] { 5 });
		TlvWriter out = new TlvWriter();
		packet.encode(out);
		byte[] der = out.toByteArray();
		// SEQUENCE, long-form length 0xD8; the footer as [0] constructed around INTEGER 5
		assertEquals("3081d80201010481c800", HexFormat.of().formatHex(der, 0, 10));
		assertEquals("a003020105", HexFormat.of().formatHex(der, der.length - 5, der.length));

		SectionedPacket read = new SectionedPacket();
		// decode returns the offset where it stopped, and here that must be the full input length.
		assertEquals(der.length, read.decode(der, 0));
		assertTrue(read.decoded);
		assertArrayEquals(new byte[200], read.bodySection.value);
		assertEquals("end", new String(read.trailerSection.value));
		assertArrayEquals(packet.footerSection.value, read.footerSection.value);
	}

	@Test
	void packetStopsAtTheFailingSection() {
		byte[] header = tlv(2, new byte[] { 1 }), body = tlv(4, new byte[3]);
		SectionedPacket read = new SectionedPacket();
		// the trailer is missing: decoding stops where it should start
		assertEquals(2 + header.length + body.length, read.decode(tlv(48, header, body), 0));
		assertTrue(read.bodySection.decoded);
		assertFalse(read.trailerSection.decoded);
		assertFalse(read.decoded);
		// an outer length past the end of the input fails before any section
		byte[] whole = tlv(48, header, body, tlv(4), tlv(160));
		assertEquals(0, new SectionedPacket().decode(Arrays.copyOf(whole, whole.length - 1), 0));
	}

	@Test
	void decoderRoundTripsAndSelectsItsMiddleSection() {
		SectionedDecoder record = new SectionedDecoder();
		// With kind 0, the data section is the middle section that round-trips.
		record.headerSection.kind = 0;
		record.dataSection.value = "payload".getBytes();
		record.tagSection.value = new byte[] { 9, 9 };
		FrameWriter out = new FrameWriter();
		record.encode(out);
		byte[] der = out.toByteArray();
		SectionedDecoder read = new SectionedDecoder();
		assertEquals(der.length, read.decode(der, 0));
		assertTrue(read.decoded);
		assertEquals("payload", new String(read.dataSection.value));
		assertArrayEquals(new byte[] { 9, 9 }, read.tagSection.value);

		// kind 2 reads a text section after the header; a data section there stops the decode
		byte[] header = tlv(2, new byte[] { 2 });
		// Tag 12 is a DER UTF8String; the two empty tag-4 sections after it are still consumed, as
		// the full-length result shows.
		byte[] text = tlv(48, header, tlv(12, "hi".getBytes()), tlv(4), tlv(4));
		read = new SectionedDecoder();
		assertEquals(text.length, read.decode(text, 0));
		assertEquals("hi", new String(read.textSection.value));
		read = new SectionedDecoder();
		// The expected end is the 2-byte outer header plus the header section only, so nothing
		// after the header is consumed.
		assertEquals(2 + header.length, read.decode(tlv(48, header, tlv(4), tlv(4), tlv(4)), 0));
		assertFalse(read.textSection.decoded);
	}

	@Test
	void decoderWritesTheMiddleSectionItsKindReads() {
		for (int kind : new int[] { 1, 2 }) {
			SectionedDecoder record = new SectionedDecoder();
			record.headerSection.kind = kind;
			record.dataSection.value = "payload".getBytes();
			record.textSection.value = "hi".getBytes();
			record.trailerSection.value = "end".getBytes();
			FrameWriter out = new FrameWriter();
			record.encode(out);
			byte[] der = out.toByteArray();
			SectionedDecoder read = new SectionedDecoder();
			assertEquals(der.length, read.decode(der, 0));
			// Only kind 2 brings the text back; for kind 1 it decodes as empty, although text was
			// set before encoding.
			assertEquals(kind == 2 ? "hi" : "", new String(read.textSection.value));
			assertEquals("end", new String(read.trailerSection.value));
		}
	}
}
