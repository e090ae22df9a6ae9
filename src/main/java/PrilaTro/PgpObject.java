/*
 * Base of the OpenPGP objects. A packet object holds its encoded packet bytes; an empty one has
 * length 0.
 */
package PrilaTro;

import java.util.Arrays;

abstract class PgpObject {
   private byte[] data = new byte[0];

   void load(byte[] data, int length) {
      this.data = Arrays.copyOf(data, length);
   }

   void reset() {
      this.data = new byte[0];
   }

   byte[] getData() {
      return this.data;
   }

   int getLength() {
      return this.data.length;
   }
}
