/*
 * Declares abstract writing of a byte range to a long address and reading of a long from a byte
 * range.
 */
package PrilaTro;

abstract class MemoryAccess {
	public abstract void writeBytes(long address, byte[] source,
			int index, int length);

	public abstract long readLong(byte[] source, int index, int length);
}
