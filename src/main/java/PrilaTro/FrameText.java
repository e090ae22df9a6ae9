/*
 * The text section of a frame record: a UTF8String.
 */
package PrilaTro;

class FrameText extends TaggedElement {
   FrameText() {
      this.tag = 12;
   }
}
