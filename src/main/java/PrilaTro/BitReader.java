/*
 * Hands out the bits of DEFLATE input, least significant bit of each byte first, as input arrives
 * in pieces. A read that needs more bits than have arrived answers -1 and takes none, so the
 * caller can try again after addInput.
 */
package PrilaTro;

import java.util.Arrays;

public class BitReader
{
	private byte[] data = new byte[0];
	/**
	 * The next unread bit in data.
	 */
	private int bit;

	public void addInput(byte[] input, int offset, int length)
	{
		// Bytes already read are dropped.
		int from = bit >>> 3;
		byte[] next = Arrays.copyOfRange(data, from, data.length + length);
		System.arraycopy(input, offset, next, data.length - from, length);
		data = next;
		bit &= 7;
	}

	/**
	 * The next count bits as a number, the first bit lowest; -1 when fewer have arrived.
	 */
	public int peekBits(int count)
	{
		if (data.length * 8L - bit < count)
		{
			return -1;
		}
		int value = 0;
		for (int i = 0; i < count; i++)
		{
			int p = bit + i;
			value |= ((data[p >>> 3] >>> (p & 7)) & 1) << i;
		}
		return value;
	}

	public int readBits(int count)
	{
		int value = peekBits(count);
		if (value >= 0)
		{
			bit += count;
		}
		return value;
	}
}
