/*
 * A component that takes decompressed data chunk by chunk.
 */
package PrilaTro;

public interface Decompressor {
    void writeChunk(byte[] buffer, int offset, int length);
}
