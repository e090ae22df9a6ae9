/*
 * An OpenPGP signature packet. Its fields are read through Bouncy Castle, which also does the
 * verification. While the packet is empty the getters answer zeros and empty arrays.
 */
package PrilaTro;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.sig.IssuerFingerprint;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

class PgpSignature extends PgpObject {
   private PGPSignature signature;

   @Override
   void load(byte[] data, int length) {
      super.load(data, length);
      this.signature = null;
      if (length == 0) {
         return;
      }
      try {
         this.signature = new PGPSignature(new BCPGInputStream(new ByteArrayInputStream(this.getData())));
      } catch (IOException | PGPException e) {
         throw new IllegalArgumentException("Not a signature packet: " + ExceptionFormatter.format(e), e);
      }
   }

   @Override
   void reset() {
      super.reset();
      this.signature = null;
   }

   int getType() {
      return this.signature == null ? 0 : this.signature.getSignatureType();
   }

   int getVersion() {
      return this.signature == null ? 0 : this.signature.getVersion();
   }

   int getAlgorithm() {
      return this.signature == null ? 0 : this.signature.getKeyAlgorithm();
   }

   // Milliseconds since 1970, as PgpUtil.now.
   long getCreationTime() {
      return this.signature == null ? 0 : this.signature.getCreationTime().getTime();
   }

   byte[] getEncoded() {
      return this.getData();
   }

   byte[] getIssuerKeyId() {
      return PgpUtil.toBytes(this.signature == null ? 0 : this.signature.getKeyID());
   }

   // The fingerprint of the issuing key, from the issuer fingerprint subpacket.
   byte[] getKeyData() {
      IssuerFingerprint issuer = null;
      if (this.signature != null) {
         issuer = this.signature.getHashedSubPackets().getIssuerFingerprint();
         if (issuer == null) {
            issuer = this.signature.getUnhashedSubPackets().getIssuerFingerprint();
         }
      }
      return issuer == null ? new byte[0] : issuer.getFingerprint();
   }

   int getKeyLength() {
      return this.getKeyData().length;
   }

   /**
    * Checks the signature with the signer's key over the target key (the signer itself when the
    * target is empty). A signature that does not check out, or cannot be checked, gives false.
    */
   boolean verify(PgpKey signer, PgpKey target) {
      try {
         this.signature.init(new BcPGPContentVerifierBuilderProvider(), signer.toPublicKey());
         return this.signature.verifyCertification((target.getLength() == 0 ? signer : target).toPublicKey());
      } catch (IOException | PGPException | RuntimeException e) {
         return false;
      }
   }
}
