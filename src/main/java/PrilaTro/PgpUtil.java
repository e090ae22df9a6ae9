/*
 * Helpers of the OpenPGP objects: the current time, key ids as bytes, and hex text.
 */
package PrilaTro;

class PgpUtil {
   private static final byte[] HEX = "0123456789ABCDEF".getBytes();

   static long now() {
      return System.currentTimeMillis();
   }

   // A key id as 8 big-endian bytes.
   static byte[] toBytes(long keyId) {
      byte[] bytes = new byte[8];
      for (int i = 0; i < 8; i++) {
         bytes[i] = (byte) (keyId >>> (56 - 8 * i));
      }
      return bytes;
   }

   // Appends the upper-case hex digits of the first count bytes.
   static void toHex(byte[] data, int count, DataBuffer target) {
      byte[] text = new byte[2 * count];
      for (int i = 0; i < count; i++) {
         text[2 * i] = HEX[(data[i] >> 4) & 15];
         text[2 * i + 1] = HEX[data[i] & 15];
      }
      target.append(text);
   }
}
