/*
 * A growable byte buffer for key ids, fingerprints and their hex text.
 */
package PrilaTro;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class DataBuffer {
   private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

   void clear() {
      this.bytes.reset();
   }

   void append(byte[] data) {
      this.bytes.writeBytes(data);
   }

   void set(byte[] data) {
      this.clear();
      this.append(data);
   }

   byte[] getBytes() {
      return this.bytes.toByteArray();
   }

   int size() {
      return this.bytes.size();
   }

   String toText() {
      return new String(this.getBytes(), StandardCharsets.ISO_8859_1);
   }

   // True when the buffer holds at least count bytes and they equal the first count of other.
   boolean matches(byte[] other, int count) {
      return this.size() >= count && other.length >= count
            && Arrays.equals(this.getBytes(), 0, count, other, 0, count);
   }
}
