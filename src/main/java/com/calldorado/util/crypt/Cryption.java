/*
 * Wraps a Cipher whose mode is fixed at construction, so an instance either encrypts or decrypts
 * for its whole life. The pools call init before handing an instance out; execute then runs the
 * whole input in one doFinal.
 */
package com.calldorado.util.crypt;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One AES/CBC/PKCS5 cipher in encrypt or decrypt mode. The AES key is derived from the key string
 * and salt with PBKDF2; the pools hand instances out and take them back.
 */
public final class Cryption {

    private final int mode;
    private Cipher cipher;
    private String password;
    private byte[] salt;
    private SecretKeySpec key;

    Cryption(int mode) {
        this.mode = mode;
    }

    void init(String password, byte[] salt, byte[] iv, Provider provider) {
        try {
            // The derived key is cached with the password and salt it came from, so a pooled
            // instance asked for the same pair skips the PBKDF2 step; password must not be null.
            if (key == null || !password.equals(this.password) || !Arrays.equals(salt, this.salt)) {
                // 1000 iterations and a 128-bit key length, giving an AES-128 key.
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 128);
                key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
                this.password = password;
                this.salt = salt;
            }
            if (cipher == null) {
                cipher = provider == null ? Cipher.getInstance("AES/CBC/PKCS5Padding") : Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
            }
            // A new init on every use sets the new IV; doFinal later resets the cipher to this
            // state, so it can run again with the same key and IV.
            cipher.init(mode, key, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            cipher = null;
        }
    }

    /**
     * Returns null when the cipher could not be set up or the input does not decrypt.
     */
    public byte[] execute(byte[] in) {
        if (cipher == null || in == null) {
            return null;
        }
        try {
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
