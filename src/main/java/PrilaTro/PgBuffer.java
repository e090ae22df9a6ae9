/*
 * Bound value with mode 1 and fixed type code 448.
 */
package PrilaTro;

public class PgBuffer extends BoundValue
{

	public PgBuffer(Object param, Object value)
	{
		super(param, value, 1);
		setTypeCode(448);
	}

}
