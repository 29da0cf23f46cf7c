/*
 * Same scheme as DecryptionPool for encrypting instances: poll one or construct one in
 * ENCRYPT_MODE, initialise it, and offer it back after use.
 */
package com.calldorado.util.crypt;

import java.security.Provider;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;

/**
 * Reuses encrypting Cryption instances; one is set to the given key, salt and IV on each get.
 */
public final class EncryptionPool {

    private static final ConcurrentLinkedQueue<Cryption> pool = new ConcurrentLinkedQueue<>();

    public static Cryption getEncryption(String password, byte[] salt, byte[] iv, Provider provider) {
        // poll is atomic, so two threads never receive the same pooled instance; an empty queue
        // yields null and so a new instance.
        Cryption cryption = pool.poll();
        if (cryption == null) {
            cryption = new Cryption(Cipher.ENCRYPT_MODE);
        }
        cryption.init(password, salt, iv, provider);
        return cryption;
    }

    public static void putEncryption(Cryption cryption) {
        pool.offer(cryption);
    }
}
