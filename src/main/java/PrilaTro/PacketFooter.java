/*
 * The footer of a sectioned packet: a constructed element (a SEQUENCE unless its tag is changed).
 */
package PrilaTro;

class PacketFooter extends TaggedElement {
   PacketFooter() {
      this.tag = 48;
   }
}
