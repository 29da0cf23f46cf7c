package com.calldorado.util;

import com.calldorado.util.crypt.Cryption;
import com.calldorado.util.crypt.DecryptionPool;
import com.calldorado.util.crypt.EncryptionPool;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public final class EncryptionUtil
{

    private static final String TAG = "EncryptionUtil";

    //Generates a random 128 bit IV.
    public static byte[] generateIv() {
        //create new iv each time to be used only once
        SecureRandom random = new SecureRandom();
        // 16 bytes (128 bits), freshly drawn per call.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Encrypt bytes with a certain secret key
     *
     * @param inBuf
     * @param iv
     * @return encrypted bytes
     */
    public static byte[] encrypt(byte[] inBuf, byte[] iv)
    {
        // The output holds only the ciphertext, so the caller must keep the IV to decrypt it
        // later.
        byte[] encrypted;

        Cryption encryption = EncryptionPool.getEncryption("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT".getBytes(), iv, null);
        encrypted = encryption.execute(inBuf);
        EncryptionPool.putEncryption(encryption);
        return encrypted;
    }

    /**
     * Decrypt bytes with a certain secret key
     *
     * @param inBuf
     * @param iv
     * @return decrypted string
     */
    public static String decrypt(byte[] inBuf, byte[] iv) throws UnsupportedEncodingException
    {
        // Returns null when the cipher yields null; otherwise the bytes are read as UTF-8.
        byte[] decrypted;
        Cryption decryption = DecryptionPool.getDecryption("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT".getBytes(), iv, null);
        decrypted = decryption.execute(inBuf);
        DecryptionPool.putDecryption(decryption);
        if (decrypted == null) {
            return null;
        }
        return new String(decrypted, 0, decrypted.length, "UTF-8");
    }

    /**
     * Decrypt an IV and an encrypted string that was written together to the buffer
     *
     * @param inBuf Buffer containing IV together with the encrypted string
     * @return a decrypted string
     */
    public static String decrypt(byte[] inBuf) throws UnsupportedEncodingException
    {
        // Null or empty input returns null. Any other buffer must hold at least the 16 IV bytes.
        if (inBuf == null || inBuf.length == 0) {
            return null;
        }

        byte[] decrypted;

        // Layout is IV first, then ciphertext. A 48-byte buffer splits into 16 IV bytes and 32
        // ciphertext bytes.
        byte[] iv = new byte[16];
        byte[] input = new byte[inBuf.length - 16];

        System.arraycopy(inBuf, 0, iv, 0, 16);
        System.arraycopy(inBuf, 16, input, 0, inBuf.length - 16);

        Cryption decryption = DecryptionPool.getDecryption("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT".getBytes(), iv, null);
        decrypted = decryption.execute(input);
        DecryptionPool.putDecryption(decryption);

        if (decrypted == null) {
            return null;
        }
        return new String(decrypted, 0, decrypted.length, "UTF-8");
    }

    /**
     * Same 16-byte random IV as generateIv, used by the stats encryption.
     */
    private static byte[] createIV()
    {
        /**
         * Generate a new IV to be used in cipher methods
         *
         * @return a random IV which is a 16 byte array
         */

        byte[] bytes;
        //create new iv each time to be used only once
        SecureRandom random = new SecureRandom();
        bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;

    }

    /**
     * Encrypt a string with a certain secret key.
     *
     * @return encrypted string
     */
    public static String encryptStatsData(String dataString)
    {
        // Produces "IV=<base64 iv>&DATA=<base64 ciphertext>". The IV travels in its own field, not
        // prefixed as decrypt(byte[]) expects. A UTF-8 encoding failure returns a plain message
        // string instead.
        String statsEncryptedString = "";


        byte[] iv = createIV();

        Cryption encryption = EncryptionPool.getEncryption("YOUR_STATS_ENCRYPTION_KEY", "YOUR_STATS_ENCRYPTION_SALT".getBytes(), iv, null);

        byte[] data = new byte[0];
        try {
            data = dataString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            EncryptionPool.putEncryption(encryption);
            return "Encryption of DATA failed";
        }

        byte[] encryptedData = encryption.execute(data);
        EncryptionPool.putEncryption(encryption);

        statsEncryptedString += "IV=" + Base64Util.encodeBytes(iv);
        statsEncryptedString += "&DATA=" + Base64Util.encodeBytes(encryptedData);

        return statsEncryptedString;
    }


}
