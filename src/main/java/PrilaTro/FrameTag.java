/*
 * The tag section of a frame record: an OCTET STRING holding the tag bytes.
 */
package PrilaTro;

class FrameTag extends TaggedElement {
   FrameTag() {
      this.tag = 4;
   }
}
