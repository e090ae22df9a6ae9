/*
 * The body of a sectioned packet: an OCTET STRING.
 */
package PrilaTro;

class PacketBody extends TaggedElement {
   PacketBody() {
      this.tag = 4;
   }
}
