package PrilaTro;

/**
 * A interface object for write bytes out.
 * 
 */
public interface ByteSink {
	/**
	 * Write bytes of the buffer to this stream.
	 * 
	 * @param buffer
	 *            the source of the data.
	 * @param startIndex
	 *            the index within the buffer to begin copying.
	 * @param length
	 *            the number of bytes to write.
	 */
	void write(byte[] buffer, int startIndex, int length);
}
