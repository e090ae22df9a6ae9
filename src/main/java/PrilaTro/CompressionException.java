/*
 * An error in compressed data, with its numeric code.
 */
package PrilaTro;

public class CompressionException extends ComponentException
{
	public CompressionException(int code, String message)
	{
		super(code, message);
	}
}
