/*
 * An encoding failure of a frame record.
 */
package PrilaTro;

class FrameException extends EncodingException {
   public FrameException(String message) {
      super(message);
   }
}
