/*
 * Holds a configuration decoded from a signed byte envelope, together with the public key embedded
 * in that envelope. parseSigned reads the key, the JSON bytes and the signature in that order. It
 * checks a SHA256withRSA signature over the JSON bytes with that key, and only then maps the JSON
 * to IC.
 */
package com.jalralin;

import com.jalralin.internal.JsonHelper;
import com.jalralin.internal.KeyHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.security.PublicKey;
import java.security.Signature;

class ICB {

    /**
     * When downloading signed configurations,
     * the content of the envelope should have the following structure:
     * 1) first 8 bytes are reserved for an long int, which represents the size of the public key in bytes.
     * 2) the next (n) bytes are the bytes of the public key.
     * 3) the next 8 bytes are reserved for an long int, which represents the length of the configuration bytes.
     * 4) the next (m) bytes are the configuration bytes, represented as json.
     * 5) the last 4 bytes are reserved for an int, which represents the length of the signature in bytes.
     * 6) the last (k) bytes are the signature of the configuration bytes signed with the private key.
     * <p>
     * Using the public key from Step 2, verify the signature
     * Parse the configuration bytes (as json) from Step 4
     *
     * @param bytes a byte array that conform the structure above
     * @return parsed signed configuration from the byte array
     */
    static ICB parseSigned(byte[] bytes) throws Exception {
        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));

        ICB config = new ICB();

        // The lengths are big-endian: two 8-byte longs, then one 4-byte int. For a 294-byte key
        // and 100 config bytes, the config length sits at offset 302, the config at 310, the
        // signature length at 410 and the signature at 414.
        long publicKeyLength = inputStream.readLong();
        byte[] publicKey = new byte[(int) publicKeyLength];
        inputStream.read(publicKey);
        config.publicKey = KeyHelper.parsePublicKey(publicKey);


        long configLength = inputStream.readLong();
        byte[] configBytes = new byte[(int) configLength];
        inputStream.read(configBytes);
        String configString = new String(configBytes);

        int sigLength = inputStream.readInt();
        byte[] signature = new byte[sigLength];
        inputStream.read(signature);

        // The signature covers the raw config bytes, so verification does not depend on how they
        // were decoded into the string.
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(config.publicKey);
        sig.update(configBytes);

        // A failed check throws, so an ICB is never returned without a verified config; a
        // truncated array fails earlier, with an EOFException from the reads.
        if (sig.verify(signature))
        {
            config.config = JsonHelper.fromJson(configString, IC.class);
        }
        else
            throw new IllegalArgumentException();

        return config;
    }

    public PublicKey publicKey;
    public IC config;

    private ICB() {
    }
}
