/*
 * Encodes and decodes a record built from four sub-elements: header, body, trailer and footer.
 * writeTo encodes each one into a scratch writer, wraps the result under this element's tag (48)
 * and writes the bytes to the output. parse reads the same four in the same order, each decode
 * starting at the offset the previous one returned, and then calls finishDecode.
 */
package PrilaTro;

class SectionedPacket extends TaggedElement {
   PacketHeader headerSection = new PacketHeader();
   PacketBody bodySection = new PacketBody();
   PacketTrailer trailerSection = new PacketTrailer();
   PacketFooter footerSection = new PacketFooter();
   public SectionedPacket() {
      tag = 48;
      // The footer's tag is changed here, before any encode or decode, so both writeTo and parse
      // use 160 for it.
      footerSection.tag = 160;
   }

   @Override
   public void writeTo(TlvWriter output) throws EncodingException {
      TlvWriter content = new TlvWriter();
      this.headerSection.encode(content);
      this.bodySection.encode(content);
      this.trailerSection.encode(content);
      this.footerSection.encode(content);
      // Wrapping happens only after all four sections are written, so the outer tag encloses the
      // complete content.
      content.wrap(this.tag);
      output.write(content.toByteArray());
   }

   // Decodes the sections in order and stops at the first one that fails.
   @Override
   protected int parse(byte[] data, int offset) {
      // Each decode returns the next offset and sets its decoded flag; on failure that offset goes
      // straight back to the caller.
      int afterHeader = this.headerSection.decode(data, offset);
      if (!this.headerSection.decoded) {
         return afterHeader;
      } else {
         int afterBody = this.bodySection.decode(data, afterHeader);
         if (!this.bodySection.decoded) {
            return afterBody;
         } else {
            int afterTrailer = this.trailerSection.decode(data, afterBody);
            if (!this.trailerSection.decoded) {
               return afterTrailer;
            } else {
               int afterFooter = this.footerSection.decode(data, afterTrailer);
               return !this.footerSection.decoded ? afterFooter : this.finishDecode(data, afterFooter);
            }
         }
      }
   }
}
