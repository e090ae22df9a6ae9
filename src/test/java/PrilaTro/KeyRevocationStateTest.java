/*
 * Builds a fresh RSA key and a key revocation signature with Bouncy Castle, loads both into PgpKey
 * and PgpSignature, and checks KeyRevocationState. setPackets comes before checkRevocation, which
 * records its result in getState: 2 when the signing key verifies, 0 for another key, 1 after a
 * failed check and 4 with no packets. The other getters must match what Bouncy Castle reports for
 * the same key and signature.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HexFormat;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.junit.jupiter.api.Test;

class KeyRevocationStateTest {

	private static PGPKeyPair newPair() throws Exception {
		// A 1024-bit key with exponent 65537 and prime certainty 12.
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 1024, 12));
		return new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), new Date());
	}

	/**
	 * Loads the whole encoding into the given object and returns it, so a call can be nested.
	 */
	private static <T extends PgpObject> T load(T target, byte[] data) {
		target.load(data, data.length);
		return target;
	}

	private static PGPSignature revoke(PGPKeyPair pair) throws Exception {
		// The signature is made with SHA-256 over the public key itself as a KEY_REVOCATION
		// certification, with the issuer fingerprint placed in the hashed subpackets.
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
				new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
				pair.getPublicKey());
		generator.init(PGPSignature.KEY_REVOCATION, pair.getPrivateKey());
		PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
		hashed.setIssuerFingerprint(false, pair.getPublicKey());
		generator.setHashedSubpackets(hashed.generate());
		return generator.generateCertification(pair.getPublicKey());
	}

	@Test
	void checksRevocationAndReadsThePacket() throws Exception {
		PGPKeyPair pair = newPair();
		PGPSignature signature = revoke(pair);
		PgpKey key = load(new PgpKey(), pair.getPublicKey().getEncoded());
		PgpSignature packet = load(new PgpSignature(), signature.getEncoded());

		KeyRevocationState state = new KeyRevocationState();
		state.setPackets(key, packet);
		state.checkRevocation(key);
		assertEquals(2, state.getState());
		assertTrue(state.isKeyRevocation());
		assertEquals(4, state.getVersion());
		assertEquals(PublicKeyAlgorithmTags.RSA_GENERAL, state.getAlgorithm());
		assertEquals(signature.getCreationTime().getTime(), state.getCreationTime());
		// The key ID must read as sixteen uppercase hex digits, which is the 64-bit ID
		// zero-padded.
		assertEquals(String.format("%016X", pair.getKeyID()), state.getKeyIdHex());
		assertEquals(HexFormat.of().withUpperCase().formatHex(signature.getEncoded()), state.getFingerprint());
		// A version 4 fingerprint is 20 bytes, and fillKeyBytes must write exactly the key's
		// fingerprint.
		assertEquals(20, state.getKeyLength());
		DataBuffer keyBytes = new DataBuffer();
		state.fillKeyBytes(keyBytes);
		assertArrayEquals(pair.getPublicKey().getFingerprint(), keyBytes.getBytes());

		// another key: no verification, state 0
		KeyRevocationState other = new KeyRevocationState();
		other.setPackets(key, packet);
		other.checkRevocation(load(new PgpKey(), newPair().getPublicKey().getEncoded()));
		assertEquals(0, other.getState());
	}

	@Test
	void brokenOrMissingSignature() throws Exception {
		PGPKeyPair pair = newPair();
		PgpKey key = load(new PgpKey(), pair.getPublicKey().getEncoded());
		byte[] altered = revoke(pair).getEncoded();
		// Flipping a bit in the last byte changes the signature value, so verification fails.
		altered[altered.length - 1] ^= 1;
		KeyRevocationState state = new KeyRevocationState();
		state.setPackets(key, load(new PgpSignature(), altered));
		ComponentException e = assertThrows(ComponentException.class, () -> state.checkRevocation(key));
		// The failure throws code 119 and still leaves state 1 behind.
		assertEquals(119, e.getCode());
		assertEquals(1, state.getState());

		KeyRevocationState empty = new KeyRevocationState();
		// Before any packets are set, the signature type reads 31.
		assertEquals(31, empty.getSignatureType());
		empty.checkRevocation(key);
		assertEquals(4, empty.getState());
	}
}
