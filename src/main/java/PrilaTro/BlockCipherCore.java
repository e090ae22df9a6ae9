/*
 * The Twofish block cipher as the published algorithm describes it: expandKey turns a 128-, 192- or
 * 256-bit key into the 40-word schedule (whitening and round subkeys) and a 4x256 table holding
 * the key-dependent S-boxes already multiplied by the MDS matrix; encryptBlock and decryptBlock
 * run the 16 rounds over a 16-byte block in place.
 */
package PrilaTro;

final class BlockCipherCore {

    // The 4-bit tables t0..t3 of q0, then of q1.
    private static final String[] Q_TABLES = {
        "817D6F320B59ECA4", "ECB81235F4A6709D", "BA5E6D90C8F32471", "D7F4126E9B3085CA",
        "28BDF76E31940AC5", "1E2B4C376DA5F908", "4C75169A0ED82B3F", "B951C3DE647F208A" };
    private static final String[] MDS = { "01EF5B5B", "5BEFEF01", "EF5B01EF", "EF01EF5B" };
    private static final String[] RS = {
        "01A455875A58DB9E", "A45682F31EC668E5", "02A1FCC147AE3D19", "A455875A58DB9E03" };
    // For each byte of h: the q permutation of each stage, from the k=4 stage to the last.
    private static final int[][] Q_ORDER = { { 1, 1, 0, 0, 1 }, { 0, 1, 1, 0, 0 }, { 0, 0, 0, 1, 1 }, { 1, 0, 1, 1, 0 } };
    private static final int[][] Q = new int[2][256];

    static {
        for (int t = 0; t < 2; t++) {
            for (int x = 0; x < 256; x++) {
                int a = x >> 4, b = x & 15;
                for (int r = 0; r < 2; r++) {
                    int a1 = a ^ b;
                    int b1 = (a ^ ((b >> 1) | (b << 3)) ^ (a << 3)) & 15;
                    a = Character.digit(Q_TABLES[4 * t + 2 * r].charAt(a1), 16);
                    b = Character.digit(Q_TABLES[4 * t + 2 * r + 1].charAt(b1), 16);
                }
                Q[t][x] = (b << 4) | a;
            }
        }
    }

    private BlockCipherCore() {
    }

    private static int entry(String[] matrix, int row, int col) {
        return Integer.parseInt(matrix[row].substring(2 * col, 2 * col + 2), 16);
    }

    // Multiplication in GF(2^8) modulo the given polynomial.
    private static int multiply(int a, int b, int poly) {
        int r = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                a ^= poly;
            }
        }
        return r;
    }

    // Byte j of h(X, L): the chain of q permutations with the key words of L in between.
    private static int sbox(int j, int x, int[] l, int k) {
        for (int s = 4 - k; s <= 4; s++) {
            x = Q[Q_ORDER[j][s]][x];
            if (s < 4) {
                x ^= (l[3 - s] >>> (8 * j)) & 0xFF;
            }
        }
        return x;
    }

    // Column j of the MDS matrix times y, as a little-endian word.
    private static int mdsColumn(int j, int y) {
        int w = 0;
        for (int i = 0; i < 4; i++) {
            w |= multiply(entry(MDS, i, j), y, 0x169) << (8 * i);
        }
        return w;
    }

    private static int h(int x, int[] l, int k) {
        int w = 0;
        for (int j = 0; j < 4; j++) {
            w ^= mdsColumn(j, sbox(j, (x >>> (8 * j)) & 0xFF, l, k));
        }
        return w;
    }

    static void expandKey(byte[] key, int[] schedule, int[] table) {
        int k = key.length / 8;
        int[] even = new int[k], odd = new int[k], s = new int[k];
        for (int i = 0; i < 2 * k; i++) {
            int m = readWord(key, 4 * i);
            if (i % 2 == 0) {
                even[i / 2] = m;
            } else {
                odd[i / 2] = m;
            }
        }
        // S is the key multiplied by the RS matrix, 8 bytes per word, taken in reverse order.
        for (int i = 0; i < k; i++) {
            for (int r = 0; r < 4; r++) {
                int v = 0;
                for (int c = 0; c < 8; c++) {
                    v ^= multiply(entry(RS, r, c), key[8 * i + c] & 0xFF, 0x14D);
                }
                s[k - 1 - i] |= v << (8 * r);
            }
        }
        for (int i = 0; i < 20; i++) {
            int a = h(2 * i * 0x01010101, even, k);
            int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
            schedule[2 * i] = a + b;
            schedule[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
        }
        for (int j = 0; j < 4; j++) {
            for (int x = 0; x < 256; x++) {
                table[256 * j + x] = mdsColumn(j, sbox(j, x, s, k));
            }
        }
    }

    private static int g(int x, int[] table) {
        return table[x & 0xFF] ^ table[256 + ((x >>> 8) & 0xFF)] ^ table[512 + ((x >>> 16) & 0xFF)]
                ^ table[768 + (x >>> 24)];
    }

    private static int readWord(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
    }

    private static void writeWord(byte[] b, int p, int w) {
        for (int i = 0; i < 4; i++) {
            b[p + i] = (byte) (w >>> (8 * i));
        }
    }

    static void encryptBlock(byte[] block, int[] schedule, int[] table) {
        int x0 = readWord(block, 0) ^ schedule[0], x1 = readWord(block, 4) ^ schedule[1];
        int x2 = readWord(block, 8) ^ schedule[2], x3 = readWord(block, 12) ^ schedule[3];
        for (int r = 0; r < 16; r++) {
            int t0 = g(x0, table), t1 = g(Integer.rotateLeft(x1, 8), table);
            int n2 = Integer.rotateRight(x2 ^ (t0 + t1 + schedule[2 * r + 8]), 1);
            int n3 = Integer.rotateLeft(x3, 1) ^ (t0 + 2 * t1 + schedule[2 * r + 9]);
            x2 = x0;
            x3 = x1;
            x0 = n2;
            x1 = n3;
        }
        writeWord(block, 0, x2 ^ schedule[4]);
        writeWord(block, 4, x3 ^ schedule[5]);
        writeWord(block, 8, x0 ^ schedule[6]);
        writeWord(block, 12, x1 ^ schedule[7]);
    }

    static void decryptBlock(byte[] block, int[] schedule, int[] table) {
        int x2 = readWord(block, 0) ^ schedule[4], x3 = readWord(block, 4) ^ schedule[5];
        int x0 = readWord(block, 8) ^ schedule[6], x1 = readWord(block, 12) ^ schedule[7];
        for (int r = 15; r >= 0; r--) {
            int t0 = g(x2, table), t1 = g(Integer.rotateLeft(x3, 8), table);
            int n2 = Integer.rotateLeft(x0, 1) ^ (t0 + t1 + schedule[2 * r + 8]);
            int n3 = Integer.rotateRight(x1 ^ (t0 + 2 * t1 + schedule[2 * r + 9]), 1);
            x0 = x2;
            x1 = x3;
            x2 = n2;
            x3 = n3;
        }
        writeWord(block, 0, x0 ^ schedule[0]);
        writeWord(block, 4, x1 ^ schedule[1]);
        writeWord(block, 8, x2 ^ schedule[2]);
        writeWord(block, 12, x3 ^ schedule[3]);
    }
}
