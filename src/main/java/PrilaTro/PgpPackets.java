/*
 * Checks on OpenPGP packets.
 */
package PrilaTro;

class PgpPackets {
   static boolean isEmpty(PgpSignature signature) {
      return signature.getLength() == 0;
   }
}
