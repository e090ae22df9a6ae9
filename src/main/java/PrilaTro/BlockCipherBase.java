/*
 * Runs a block cipher over the span [start, end) of a caller's array, one block at a time in
 * place. The mode picks the chaining: 1 CBC, 2 ECB, 3 OFB, 4 CFB. Each block goes through
 * processBlock, which transforms the block array; in OFB and CFB the block holds the feedback
 * register, so both directions use the forward transform there.
 */
package PrilaTro;

abstract class BlockCipherBase {

    protected byte[] block;
    protected boolean keyReady;
    protected boolean decrypting;
    protected int mode = 1;
    private byte[] iv;
    private int start;
    private int end;

    BlockCipherBase(byte[] initial, int blockSize, int ivSize, int startPos, int endPos) {
        block = new byte[blockSize];
        iv = new byte[blockSize];
        System.arraycopy(initial, 0, iv, 0, ivSize);
        start = startPos;
        end = endPos;
    }

    protected abstract void processBlock() throws Exception;

    void process(byte[] data) throws Exception {
        int n = block.length;
        if (!keyReady) {
            throw new IllegalStateException("No key has been set.");
        }
        if (mode < 1 || mode > 4) {
            throw new IllegalArgumentException("Unknown cipher mode " + mode + ".");
        }
        if ((end - start) % n != 0) {
            throw new IllegalArgumentException("Data length is not a multiple of the block size.");
        }
        byte[] in = new byte[n];
        for (int p = start; p < end; p += n) {
            System.arraycopy(data, p, in, 0, n);
            if (mode == 3 || mode == 4) {
                System.arraycopy(iv, 0, block, 0, n);
                processBlock();
                for (int i = 0; i < n; i++) {
                    data[p + i] ^= block[i];
                }
                if (mode == 3) {
                    System.arraycopy(block, 0, iv, 0, n); // OFB feeds back the cipher output
                } else {
                    System.arraycopy(decrypting ? in : data, decrypting ? 0 : p, iv, 0, n); // CFB the ciphertext
                }
                continue;
            }
            for (int i = 0; i < n; i++) {
                block[i] = (byte) (mode == 1 && !decrypting ? in[i] ^ iv[i] : in[i]);
            }
            processBlock();
            for (int i = 0; i < n; i++) {
                data[p + i] = (byte) (mode == 1 && decrypting ? block[i] ^ iv[i] : block[i]);
            }
            if (mode == 1) {
                System.arraycopy(decrypting ? in : block, 0, iv, 0, n);
            }
        }
    }
}
