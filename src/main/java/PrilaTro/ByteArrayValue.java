/*
 * Base for values held as a byte array, which starts empty; setValue keeps a copy of the caller's
 * array.
 */
package PrilaTro;

abstract class ByteArrayValue extends BaseValue {

    protected byte[] value = new byte[0];

    public void setValue(byte[] value) throws ValueException {
        this.value = value.clone();
    }

}
