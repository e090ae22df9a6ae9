/*
 * A value bound to a parameter: the parameter it belongs to, the value, its direction mode, and the
 * type code it is sent as.
 */
package PrilaTro;

public class BoundValue {
	private final Object param;
	private final Object value;
	private final int mode;
	private int typeCode;

	public BoundValue(Object param, Object value, int mode) {
		this.param = param;
		this.value = value;
		this.mode = mode;
	}

	protected void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
}
