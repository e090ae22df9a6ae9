/*
 * Base giving subclasses an index field that stays -1 until setIndex assigns one.
 */
package PrilaTro;

abstract class IndexedBase {

    protected int index = -1;

    public void setIndex(int value)
    {
        index = value;
    }
}
