/*
 * Checks KeyedBlockDecoder's Twofish decryption against zero-key vectors and against ciphertext
 * from Bouncy Castle's CBC, OFB and CFB chains, and that bad lengths and modes are refused.
 * decrypt builds a decoder over the whole buffer, sets its mode and decrypts a copy in place.
 */
package PrilaTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Random;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class KeyedBlockDecoderTest {

	private static byte[] decrypt(byte[] key, byte[] iv, int mode, byte[] data) throws Exception {
		// The last two arguments are offset 0 and the full length, so the whole buffer is
		// processed.
		KeyedBlockDecoder decoder = new KeyedBlockDecoder(key, iv, 0, data.length);
		decoder.mode = mode;
		// Works on a clone because process overwrites its argument.
		byte[] out = data.clone();
		decoder.process(out);
		return out;
	}

	// The all-zero-key, zero-plaintext vectors of the Twofish paper. With a zero IV the first block
	// decrypts to zeros in every mode: CBC and ECB through the inverse, OFB and CFB through E(0).
	@Test
	void publishedVectorsInEveryMode() throws Exception {
		String[] vectors = { "9F589F5CF6122C32B6BFEC2F2AE8C35A", "EFA71F788965BD4453F860178FC19101",
				"57FF739D4DC92C1BD7FC01700CC8216F" };
		for (int i = 0; i < 3; i++) {
			byte[] cipher = HexFormat.of().parseHex(vectors[i]);
			for (int mode = 1; mode <= 4; mode++) {
				// Key lengths of 16, 24 and 32 bytes cover 128-, 192- and 256-bit keys.
				assertArrayEquals(new byte[16], decrypt(new byte[16 + 8 * i], new byte[16], mode, cipher),
						"key bits " + (128 + 64 * i) + ", mode " + mode);
			}
		}
	}

	@Test
	void decryptsBouncyCastleChains() throws Exception {
		// The fixed seed 8 gives the same key, IV and plaintext on every run; 48 bytes are three
		// blocks, so chaining between blocks is checked.
		Random random = new Random(8);
		byte[] key = new byte[32], iv = new byte[16], plain = new byte[48];
		random.nextBytes(key);
		random.nextBytes(iv);
		random.nextBytes(plain);
		// Mode numbers are paired with Bouncy Castle chains: 1 is CBC, 3 is OFB and 4 is CFB, the
		// last two with 128-bit feedback, a full block.
		Object[][] modes = { { 1, CBCBlockCipher.newInstance(new TwofishEngine()) },
				{ 3, new OFBBlockCipher(new TwofishEngine(), 128) },
				{ 4, CFBBlockCipher.newInstance(new TwofishEngine(), 128) } };
		for (Object[] m : modes) {
			BufferedBlockCipher bc = new BufferedBlockCipher((org.bouncycastle.crypto.BlockCipher) m[1]);
			bc.init(true, new ParametersWithIV(new KeyParameter(key), iv));
			byte[] cipher = new byte[48];
			// processBytes returns how many bytes it wrote, and doFinal writes the rest from that
			// offset; no padding is involved because 48 is a multiple of 16.
			bc.doFinal(cipher, bc.processBytes(plain, 0, 48, cipher, 0));
			assertArrayEquals(plain, decrypt(key, iv, (Integer) m[0], cipher), "mode " + m[0]);
		}
	}

	@Test
	void refusesBadSpanAndMode() throws Exception {
		// 20 bytes is not a multiple of the 16-byte block, and mode 7 lies outside 1 to 4.
		assertThrows(IllegalArgumentException.class, () -> decrypt(new byte[16], new byte[16], 1, new byte[20]));
		assertThrows(IllegalArgumentException.class, () -> decrypt(new byte[16], new byte[16], 7, new byte[16]));
	}
}
