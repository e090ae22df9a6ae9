/*
 * The trailer of a frame record: an OCTET STRING.
 */
package PrilaTro;

class FrameTrailer extends TaggedElement {
   FrameTrailer() {
      this.tag = 4;
   }
}
