/*
 * The header of a frame record: an INTEGER holding the record's kind.
 */
package PrilaTro;

import java.math.BigInteger;

/**
 * Carries the record kind as a DER INTEGER, filled into value before each write and read back
 * after parsing.
 */
class FrameHeader extends TaggedElement {
   int kind;

   FrameHeader() {
      this.tag = 2;
   }

   @Override
   public void writeTo(TlvWriter output) {
      this.value = BigInteger.valueOf(this.kind).toByteArray();
      super.writeTo(output);
   }

   @Override
   protected int parse(byte[] data, int offset) {
      int position = super.parse(data, offset);
      // Zero content bytes hold no integer, so the header is marked undecoded and the start offset
      // returned.
      if (this.value.length == 0) {
         this.decoded = false;
         return offset;
      }
      this.kind = new BigInteger(this.value).intValue();
      return position;
   }
}
