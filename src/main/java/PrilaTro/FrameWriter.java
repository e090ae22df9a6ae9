/*
 * The DER writer of the frame records.
 */
package PrilaTro;

class FrameWriter extends TlvWriter {
}
