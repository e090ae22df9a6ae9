/*
 * Holds a byte array and an int position, both package-visible, with no methods.
 */
package PrilaTro;

class ByteBuf {

    byte bytes[];
    int pos = 0;
}
