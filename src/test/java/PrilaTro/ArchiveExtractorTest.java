/*
 * Tests the gzip extractor on members built by hand, by the system gzip tool and by
 * GZIPOutputStream, read from a file, a stream or a byte array. Each test gets a fresh temporary
 * directory, and extractor() points outputs at its "out" subdirectory, so output() can read
 * results back by name. A recording Host checks the order of callbacks, and config() is used both
 * to read and to set named settings. The error tests check codes 119 and 125 and a CRC mismatch.
 */
package PrilaTro;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExtractorTest {
    @TempDir
    Path dir;

    /** A gzip member written byte by byte, with an optional stored name and comment. */
    static byte[] member(String text, String name, String comment) {
        // ISO-8859-1 gives one byte per char, so data.length is also the uncompressed size written
        // to the trailer.
        byte[] data = text.getBytes(ISO_8859_1);
        // Raw deflate (nowrap true) leaves out the zlib wrapper, because gzip frames the deflate
        // stream with its own header and trailer.
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(data);
        deflater.finish();
        // A single deflate call must finish the stream; the spare 64 bytes cover the output of
        // short or incompressible text, and n is the count actually produced.
        byte[] body = new byte[data.length + 64];
        int n = deflater.deflate(body);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Gzip header: magic bytes, method 8 (deflate), flags with 8 for a stored name and 16 for
        // a comment, four zero mtime bytes, zero extra flags and OS byte 3. For name "b.txt" and
        // no comment the flag byte is 8.
        out.writeBytes(new byte[] {0x1f, (byte) 0x8b, 8, (byte) ((name == null ? 0 : 8) | (comment == null ? 0 : 16)), 0, 0, 0, 0, 0, 3});
        // Name and then comment, each zero-terminated, in the order the flag bits promise.
        out.writeBytes(name == null ? new byte[0] : (name + "\0").getBytes(ISO_8859_1));
        out.writeBytes(comment == null ? new byte[0] : (comment + "\0").getBytes(ISO_8859_1));
        out.write(body, 0, n);
        // Trailer: CRC-32 and then the uncompressed length, each four bytes little-endian; a later
        // test flips a bit here to corrupt the CRC.
        out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue()).putInt(data.length).array());
        return out.toByteArray();
    }

    /**
     * Records each callback as a short string so a test can compare the whole sequence, and
     * collects the bytes passed to onData.
     */
    static class Host implements ComponentHost {
        final List<String> events = new ArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean skip;
        /**
         * Hook run inside onStartFile, letting a test call the extractor while an extraction is
         * underway.
         */
        Runnable atStart = () -> { };

        public void onStartFile(int index, boolean[] skip) {
            events.add("start " + index);
            // The extractor reads the skip decision back from the first slot of the array it
            // passes in.
            skip[0] = this.skip;
            atStart.run();
        }

        public void onProgress(long done, long total, int percent) {
            events.add("progress");
        }

        public void onData(byte[] chunk, int length, String archive, long position) {
            events.add("data " + length);
            data.write(chunk, 0, length);
        }

        public void onEndFile(int index) {
            events.add("end " + index);
        }

        public void onError(int code, String message) {
            events.add("error " + code);
        }
    }

    /**
     * Builds an extractor writing under dir/out/; when archiveName is given the content is written
     * to that file and set as the archive, otherwise the caller sets the input. host may be null.
     */
    ArchiveExtractor extractor(Host host, String archiveName, byte[] content) throws Exception {
        ArchiveExtractor ax = new ArchiveExtractor(host, null);
        ax.outputDir = dir + "/out/";
        if (archiveName != null) {
            ax.setArchiveFile(Files.write(dir.resolve(archiveName), content).toString());
        }
        return ax;
    }

    String output(String name) throws Exception {
        return Files.readString(dir.resolve("out").resolve(name), ISO_8859_1);
    }

    @Test
    void extractsFromFileStreamAndBytes() throws Exception {
        Files.writeString(dir.resolve("hello.txt"), "hello from gzip\n");
        // Needs a gzip executable on the PATH; gzip stores the original name "hello.txt" in the
        // header, so renaming the archive to other.gz shows that the output is named from the
        // header.
        assertEquals(0, new ProcessBuilder("gzip", "-f", dir.resolve("hello.txt").toString()).start().waitFor());
        Files.move(dir.resolve("hello.txt.gz"), dir.resolve("other.gz"));
        ArchiveExtractor fromFile = extractor(null, null, null);
        fromFile.setArchiveFile(dir.resolve("other.gz").toString());
        fromFile.extract();
        assertEquals("hello from gzip\n", output("hello.txt"), "named by the header");

        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("from a stream".getBytes());
        }
        ArchiveExtractor fromStream = extractor(null, null, null);
        fromStream.setInputStream(new ByteArrayInputStream(gz.toByteArray()));
        // prepare reads the header first, and setOutputName then supplies a name because this
        // member stores none.
        fromStream.prepare();
        fromStream.setOutputName("s.txt");
        fromStream.extract();
        assertEquals("from a stream", output("s.txt"));

        ArchiveExtractor fromBytes = extractor(null, null, null);
        fromBytes.setData(member("from bytes", "b.txt", null));
        fromBytes.extract();
        assertEquals("from bytes", output("b.txt"));
    }

    @Test
    void namesOutputsFromArchiveNameOrSuggestion() throws Exception {
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.writeBytes(member("one", null, null));
        two.writeBytes(member("two", null, null));
        // Two nameless members concatenated; each extract call handles the next member, the first
        // named by dropping ".gz" and the second getting the suffix ".1".
        ArchiveExtractor logs = extractor(null, "logs.gz", two.toByteArray());
        logs.extract();
        logs.extract();
        assertEquals("one", output("logs"));
        assertEquals("two", output("logs.1"));

        // Without a ".gz" ending the name gets ".0.unzipped" appended, while SuggestCompressedName
        // gives ".zipped" instead.
        ArchiveExtractor plain = extractor(null, "data.bin", member("x", null, null));
        plain.extract();
        assertEquals("x", output("data.bin.0.unzipped"));
        ArchiveExtractor suggested = extractor(null, "data.bin", member("y", null, null));
        suggested.config("SuggestCompressedName=true");
        suggested.extract();
        assertEquals("y", output("data.bin.zipped"));
    }

    @Test
    void raisesEventsInOrderAndSkips() throws Exception {
        Host host = new Host();
        ArchiveExtractor ax = extractor(host, "e.gz", member("event data", "e.txt", null));
        // WriteToProgressEvent sends decompressed bytes to onData instead of a file;
        // RecordToString makes config("RecordToString") return a log of the events.
        ax.config("WriteToProgressEvent=true");
        ax.config("RecordToString=on");
        ax.extract();
        // The ten bytes arrive in one chunk, and one more progress event follows the end of the
        // file.
        assertEquals(List.of("start 0", "data 10", "progress", "end 0", "progress"), host.events);
        assertEquals("event data", host.data.toString());
        assertFalse(Files.exists(dir.resolve("out/e.txt")), "data goes to the events only");
        assertTrue(ax.config("RecordToString").startsWith("StartFile 0\nData 10\n"));

        Host skipping = new Host();
        skipping.skip = true;
        extractor(skipping, "s.gz", member("skipped", "skipped.txt", null)).extract();
        assertFalse(Files.exists(dir.resolve("out/skipped.txt")));
        // A skipped file still gets its end event, second to last before the closing progress, and
        // writes nothing.
        assertEquals("end 0", skipping.events.get(skipping.events.size() - 2));
    }

    @Test
    void rawModeCopiesInput() throws Exception {
        Host host = new Host();
        // Mode 1 copies the input bytes unchanged without gzip parsing; the name "data" drops the
        // ".Z" ending. The test creates the output directory itself here.
        ArchiveExtractor ax = extractor(host, "data.Z", "raw bytes".getBytes());
        ax.setMode(1);
        Files.createDirectories(dir.resolve("out"));
        ax.extract();
        assertEquals("raw bytes", output("data"));
        // Raw copying raises no file events, only progress.
        assertEquals(List.of("progress"), host.events);

        ArchiveExtractor fromStream = extractor(null, null, null);
        fromStream.setMode(1);
        fromStream.setInputStream(new ByteArrayInputStream("raw stream".getBytes()));
        fromStream.setOutputName("r.txt");
        fromStream.extract();
        assertEquals("raw stream", output("r.txt"));
    }

    @Test
    void readsAndSetsSettingsThroughConfig() throws Exception {
        ArchiveExtractor ax = extractor(null, "c.gz", member("commented", "c.txt", "a comment"));
        // The size reads -1 until a header has been read.
        assertEquals("-1", ax.config("FileDecompressedSize"));
        ax.prepare();
        assertEquals("a comment", ax.config("FileComment"));
        // A value is set with "Name=value"; names match in any case, as the lowercase read shows.
        ax.config("FileComment=changed");
        assertEquals("changed", ax.config("filecomment"));
        // An empty outputDir lets the absolute output name serve as the whole path.
        ax.outputDir = "";
        ax.setOutputName(dir.resolve("c.out").toString());
        ax.extract();
        // After extracting, the size is the 9 bytes of "commented".
        assertEquals("9", ax.config("FileDecompressedSize"));
        assertEquals("false", ax.config("WriteToProgressEvent"));
        assertEquals("false", ax.config("SuggestCompressedName"));

        assertEquals("false", ax.config("AbsoluteTimeout"));
        // Setting a value returns an empty string.
        assertEquals("", ax.config("AbsoluteTimeout=true"));
        assertEquals("true", ax.config("AbsoluteTimeout"));
        ax.config("TimeoutInMilliseconds=true");
        assertEquals("true", ax.config("TimeoutInMilliseconds"));
        assertEquals("true", ax.config("UseDaemonThreads"));

        // Code 100 covers both writing a read-only value and reading an unknown name.
        assertEquals(100, assertThrows(ComponentException.class, () -> ax.config("FileDecompressedSize=5")).getCode());
        assertEquals(100, assertThrows(ComponentException.class, () -> ax.config("NoSuchSetting")).getCode());
    }

    @Test
    void reportsMissingInputBusyAndCorruptArchives() throws Exception {
        // An extractor with no archive, stream or data fails with 119.
        assertEquals(119, assertThrows(ArchiveException.class, () -> new ArchiveExtractor(null, null).extract()).getCode());

        Host host = new Host();
        ArchiveExtractor busy = extractor(host, "b.gz", member("b", null, null));
        // Calling prepare from inside onStartFile, during extract, fails the extraction with 125
        // and also raises onError.
        host.atStart = busy::prepare;
        assertEquals(125, assertThrows(ArchiveException.class, busy::extract).getCode());
        assertTrue(host.events.contains("error 125"));

        assertThrows(ArchiveException.class, () -> extractor(null, "bad.gz", "not a gzip file".getBytes()).extract());
        byte[] badCrc = member("checked", null, null);
        // length - 8 is the first trailer byte, the low byte of the CRC, so one flipped bit makes
        // the check fail after inflating.
        badCrc[badCrc.length - 8] ^= 1;
        ArchiveExtractor crc = extractor(null, "crc.gz", badCrc);
        ArchiveException e = assertThrows(ArchiveException.class, crc::extract);
        assertEquals("Corrupt GZIP trailer", e.getMessage());
        crc.prepare();
        assertEquals("0", crc.config("FileDecompressedSize"), "prepare after the failure reads the header again");
    }
}
