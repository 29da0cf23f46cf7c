/*
 * A static, unbounded queue of decrypting Cryption instances shared by all threads; getDecryption
 * takes one or makes one, and putDecryption returns it for reuse.
 */
package com.calldorado.util.crypt;

import java.security.Provider;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;

/**
 * Reuses decrypting Cryption instances; one is set to the given key, salt and IV on each get.
 */
public final class DecryptionPool {

    private static final ConcurrentLinkedQueue<Cryption> pool = new ConcurrentLinkedQueue<>();

    public static Cryption getDecryption(String password, byte[] salt, byte[] iv, Provider provider) {
        Cryption cryption = pool.poll();
        if (cryption == null) {
            cryption = new Cryption(Cipher.DECRYPT_MODE);
        }
        // Re-set on every get, so the previous user's IV does not carry over; poll removed it from
        // the queue, so until it is put back only its caller holds it.
        cryption.init(password, salt, iv, provider);
        return cryption;
    }

    public static void putDecryption(Cryption cryption) {
        pool.offer(cryption);
    }
}
