/*
 * The trailer of a sectioned packet: an OCTET STRING.
 */
package PrilaTro;

class PacketTrailer extends TaggedElement {
   PacketTrailer() {
      this.tag = 4;
   }
}
