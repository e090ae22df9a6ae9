/*
 * The data section of a frame record: an OCTET STRING.
 */
package PrilaTro;

class FrameData extends TaggedElement {
   FrameData() {
      this.tag = 4;
   }
}
