/*
 * Tracks one revocation check: a key packet and a signature packet, plus an integer state that
 * checkRevocation advances. Callers load packets through setPackets (which resets the state to 1)
 * and then call checkRevocation with the key to test. While the signature packet is empty, the
 * getters return fixed defaults. The fingerprint and key-id getters reuse one buffer each, so
 * every call rebuilds the text from scratch.
 */
package PrilaTro;

class KeyRevocationState extends PgpObject implements Cloneable {
   private PgpKey keyPacket = new PgpKey();
   private PgpSignature signaturePacket = new PgpSignature();
   private int state;
   private DataBuffer fingerprintBuffer = new DataBuffer();
   private DataBuffer keyIdBuffer = new DataBuffer();

   public KeyRevocationState() {
      // Both the constructor and setPackets set the state to 1, which checkRevocation treats as
      // not yet resolved.
      this.state = 1;
      this.signaturePacket.reset();
      this.keyPacket.reset();
   }

   /**
    * A null key leaves the current key packet as it is. The signature must not be null, because it
    * is dereferenced without a check.
    */
   void setPackets(PgpKey key, PgpSignature signature) {
      if (key != null) {
         this.keyPacket.load(key.getData(), key.getLength());
      }

      this.signaturePacket.load(signature.getData(), signature.getLength());
      this.state = 1;
   }

   // Signature type 32 marks a key revocation signature.
   public boolean isKeyRevocation() {
      return this.signaturePacket.getType() == 32;
   }

   public PgpSignature getSignaturePacket() {
      return this.signaturePacket;
   }

   public PgpKey getKeyPacket() {
      return this.keyPacket;
   }

   public long getCreationTime() {
      // The getters fall back to fixed values while no signature has been loaded: the current
      // time, version 1, algorithm 2 and type 31.
      return !PgpPackets.isEmpty(this.signaturePacket) ? this.signaturePacket.getCreationTime() : PgpUtil.now();
   }

   public int getVersion() {
      return !PgpPackets.isEmpty(this.signaturePacket) ? this.signaturePacket.getVersion() : 1;
   }

   public int getAlgorithm() {
      return !PgpPackets.isEmpty(this.signaturePacket) ? this.signaturePacket.getAlgorithm() : 2;
   }

   public int getSignatureType() {
      return !PgpPackets.isEmpty(this.signaturePacket) ? this.signaturePacket.getType() : 31;
   }

   /**
    * The hex text is built from the entire encoded signature packet, not from a key, and is
    * rebuilt on every call.
    */
   public String getFingerprint() {
      this.fingerprintBuffer.clear();
      DataBuffer encoded = new DataBuffer();
      encoded.append(this.signaturePacket.getEncoded());
      PgpUtil.toHex(encoded.getBytes(), encoded.size(), this.fingerprintBuffer);
      return this.fingerprintBuffer.toText();
   }

   public int getState() {
      return this.state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public String getKeyIdHex() {
      this.keyIdBuffer.clear();
      // Only the first 8 bytes of the issuer key id are hex-encoded, which gives 16 hex
      // characters.
      PgpUtil.toHex(this.signaturePacket.getIssuerKeyId(), 8, this.keyIdBuffer);
      return this.keyIdBuffer.toText();
   }

   public int getKeyLength() {
      return this.signaturePacket.getKeyLength();
   }

   public void fillKeyBytes(DataBuffer target) {
      target.set(this.signaturePacket.getKeyData());
   }

   public boolean isCreatedAfter(long time) {
      return this.signaturePacket.getCreationTime() > time;
   }

   public void checkRevocation(PgpKey key) throws ComponentException {
      // States 2 and 4 are final here, so repeated calls after a result do nothing. States 0 and 1
      // are evaluated again.
      if (this.state != 2 && this.state != 4) {
         if (PgpPackets.isEmpty(this.signaturePacket)) {
            this.state = 4;
         } else {
            DataBuffer keyId = new DataBuffer();
            key.getKeyId(keyId);
            // The key id of the key under test is compared with the signature's 8-byte issuer id.
            // On a mismatch the state becomes 0 and no verification is attempted.
            if (keyId.matches(this.signaturePacket.getIssuerKeyId(), 8)) {
               if (!this.signaturePacket.verify(key, this.keyPacket)) {
                  // A failed verification throws and leaves the state unchanged, so a later call
                  // will try again.
                  throw new ComponentException(119, "Revocation signature is not valid!");
               }

               this.state = 2;
            } else {
               this.state = 0;
            }
         }

      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // The copy is built through setPackets rather than super.clone. Because setPackets resets
      // the state to 1, the source state has to be set again afterwards.
      KeyRevocationState copy = new KeyRevocationState();
      copy.setPackets(this.keyPacket, this.signaturePacket);
      copy.setState(this.state);
      return copy;
   }
}
