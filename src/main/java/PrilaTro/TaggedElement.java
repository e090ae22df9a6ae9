/*
 * One DER tag-length-value element. decode checks the tag and the length at an offset and hands
 * the content to parse; finishDecode marks the element decoded when parsing ended exactly at the
 * end of the content. On failure decode and parse return the offset where it stopped, with the
 * decoded flag false. The plain element keeps its content as bytes.
 */
package PrilaTro;

import java.util.Arrays;

class TaggedElement {
   int tag;
   boolean decoded;
   byte[] value = new byte[0];
   private int end;

   public void writeTo(TlvWriter output) throws EncodingException {
      TlvWriter content = new TlvWriter();
      content.write(this.value);
      content.wrap(this.tag);
      output.write(content.toByteArray());
   }

   void encode(TlvWriter output) throws EncodingException {
      this.writeTo(output);
   }

   int decode(byte[] data, int offset) {
      this.decoded = false;
      if (offset + 2 > data.length || (data[offset] & 0xFF) != this.tag) {
         return offset;
      }
      int position = offset + 2;
      int length = data[offset + 1] & 0xFF;
      if (length > 0x80 && length <= 0x84) {
         // Long form: the low bits count the length bytes that follow.
         int count = length & 0x7F;
         if (position + count > data.length) {
            return offset;
         }
         length = 0;
         for (int i = 0; i < count; i++) {
            length = (length << 8) | (data[position++] & 0xFF);
         }
      } else if (length >= 0x80) {
         return offset;
      }
      if (length < 0 || length > data.length - position) {
         return offset;
      }
      this.end = position + length;
      return this.parse(data, position);
   }

   protected int parse(byte[] data, int offset) {
      this.value = Arrays.copyOfRange(data, offset, this.end);
      return this.finishDecode(data, this.end);
   }

   protected int finishDecode(byte[] data, int position) {
      this.decoded = position == this.end;
      return position;
   }
}
