/*
 * A DER element of the frame records, written through a FrameWriter. Written to any other TLV
 * writer it goes through a frame writer first.
 */
package PrilaTro;

abstract class FrameElement extends TaggedElement {

   public abstract void writeTo(FrameWriter output) throws FrameException;

   @Override
   public void writeTo(TlvWriter output) throws FrameException {
      FrameWriter frame = new FrameWriter();
      this.writeTo(frame);
      output.write(frame.toByteArray());
   }
}
