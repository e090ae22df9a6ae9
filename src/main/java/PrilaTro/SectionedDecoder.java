/*
 * Encodes and decodes a record whose middle section depends on a kind value in its header. writeTo
 * encodes header, middle, tag and trailer sections into a scratch writer and wraps them under tag
 * 48. parse decodes the header first, then the section its kind selects, then the tag and trailer
 * sections. At the first section whose decoded flag is false it returns that offset; otherwise it
 * ends with finishDecode.
 */
package PrilaTro;

class SectionedDecoder extends FrameElement {
   FrameHeader headerSection = new FrameHeader();
   FrameData dataSection = new FrameData();
   FrameText textSection = new FrameText();
   FrameTag tagSection = new FrameTag();
   FrameTrailer trailerSection = new FrameTrailer();

   public SectionedDecoder() {
      this.tag = 48;
   }

   @Override
   public void writeTo(FrameWriter output) throws FrameException {
      FrameWriter content = new FrameWriter();
      this.headerSection.encode(content);
      if (this.headerSection.kind == 0) {
         this.dataSection.encode(content);
      } else if (this.headerSection.kind == 2) {
         this.textSection.encode(content);
      }
      this.tagSection.encode(content);
      this.trailerSection.encode(content);
      // Wrapping comes after all sections are written, so the outer tag encloses everything.
      content.wrap(this.tag);
      output.write(content.toByteArray());
   }

   // The header's kind selects whether a data section (0) or a text section (2) follows it.
   @Override
   protected int parse(byte[] data, int offset) {
      int position = this.headerSection.decode(data, offset);
      if (!this.headerSection.decoded) {
         return position;
      } else {
         if (this.headerSection.kind == 0) {
            position = this.dataSection.decode(data, position);
            if (!this.dataSection.decoded) {
               return position;
            }
         } else if (this.headerSection.kind == 2) {
            position = this.textSection.decode(data, position);
            if (!this.textSection.decoded) {
               return position;
            }
         }

         // For kinds other than 0 and 2 no middle section is read, and tag decoding starts right
         // after the header.
         position = this.tagSection.decode(data, position);
         if (!this.tagSection.decoded) {
            return position;
         } else {
            position = this.trailerSection.decode(data, position);
            return !this.trailerSection.decoded ? position : this.finishDecode(data, position);
         }
      }
   }
}
