/*
 * An OpenPGP public key, held as its encoded packets (a key packet, optionally followed by the
 * rest of its key ring) and read through Bouncy Castle.
 */
package PrilaTro;

import java.io.IOException;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

class PgpKey extends PgpObject {

   PGPPublicKey toPublicKey() throws IOException {
      return new PGPPublicKeyRing(this.getData(), new BcKeyFingerprintCalculator()).getPublicKey();
   }

   // Appends the 8-byte key id; an empty or unreadable key appends nothing.
   void getKeyId(DataBuffer target) {
      if (this.getLength() == 0) {
         return;
      }
      try {
         target.append(PgpUtil.toBytes(this.toPublicKey().getKeyID()));
      } catch (IOException | RuntimeException e) {
         // not a key: no id
      }
   }
}
