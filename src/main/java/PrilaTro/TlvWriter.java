/*
 * Collects DER output. wrap turns everything written so far into the content of one element
 * under the given tag, with the length in DER form (short form below 128, else long form).
 */
package PrilaTro;

import java.io.ByteArrayOutputStream;

class TlvWriter {
   private ByteArrayOutputStream out = new ByteArrayOutputStream();

   void write(byte[] data) {
      this.out.writeBytes(data);
   }

   void wrap(int tag) {
      byte[] content = this.out.toByteArray();
      this.out.reset();
      this.out.write(tag);
      int length = content.length;
      if (length < 128) {
         this.out.write(length);
      } else {
         int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
         this.out.write(0x80 | count);
         for (int i = count - 1; i >= 0; i--) {
            this.out.write(length >>> (8 * i));
         }
      }
      this.out.writeBytes(content);
   }

   byte[] toByteArray() {
      return this.out.toByteArray();
   }
}
