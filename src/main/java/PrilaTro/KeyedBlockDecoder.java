/*
 * Sets up a 16-byte block worker whose key schedule is expanded once in the constructor, then
 * marks it keyed and decrypting. processBlock uses the forward transform in modes 3 and 4 and the
 * inverse transform in every other mode.
 */
package PrilaTro;

class KeyedBlockDecoder extends BlockCipherBase {

    private int[] keySchedule = new int[40];
    private int[] sboxTable = new int[1024];

    KeyedBlockDecoder(byte key[], byte initial[], int startPos, int endPos) {
        super(initial, 16, 16, startPos, endPos);
        BlockCipherCore.expandKey(key, keySchedule, sboxTable);
        keyReady = true;
        decrypting = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // в режимах 3 и 4 блок всегда обрабатывается прямым преобразованием
        if ((mode == 4) || (mode == 3)) {
            BlockCipherCore.encryptBlock(block, keySchedule, sboxTable);
        } else {
            BlockCipherCore.decryptBlock(block, keySchedule, sboxTable);
        }

    }

}
