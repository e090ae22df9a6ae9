/*
 * The header of a sectioned packet: an INTEGER.
 */
package PrilaTro;

class PacketHeader extends TaggedElement {
   PacketHeader() {
      this.tag = 2;
   }
}
