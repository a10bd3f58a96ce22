/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, either as byte arrays or as
 * strings. The string methods turn the key text into exactly 16 UTF-8 bytes, pass those bytes as
 * both key and initial vector, and carry the cipher text as Base64. generateSecretKey makes a
 * random 128-bit key, keeps it in privateKey and writes a string form of it to
 * GTConstants.privateKey, which getPrivateKey puts in front of a login string.
 */
package com.valdenix.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @name Java Class - RSA
 *  * AES encryption
 *
 * @description Static class for encrypting and decrypting information
 *
 */
public class RSA {

    /**
     * Set in this class only by generateSecretKey; it is null until that runs.
     */
    public static byte[] privateKey;
    private static final String characterEncoding = "UTF-8";
    private static final String aesEncryptionAlgorithm = "AES";
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";

    /**
     * Returns the login string alone while GTConstants.privateKey is empty, and otherwise the
     * stored key followed by it; nothing in this body throws the declared checked exceptions.
     */
    public static String getPrivateKey(String loginString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //Logic for key retrieval
        String key = GTConstants.privateKey;
        if (key.isEmpty())
            return loginString;
        else {
            return key + loginString;
        }
    }

    public static byte[] generateSecretKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //Logic for key generation
        KeyGenerator keyGenerator = KeyGenerator.getInstance(aesEncryptionAlgorithm);
        // A 128-bit key encodes to 16 bytes, the same length that getKeyBytes produces.
        keyGenerator.init(128);
        RSA.privateKey = keyGenerator.generateKey().getEncoded();
        GTConstants.privateKey = new String(privateKey, characterEncoding);
        return RSA.privateKey;
    }

    /**
     * For AES the key must be 16, 24 or 32 bytes and the initial vector 16 bytes, or init throws;
     * a wrong key or corrupted input usually ends in BadPaddingException from doFinal.
     */
    public static byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
        return cipher.doFinal(cipherText);
    }

    public static byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
        return cipher.doFinal(plainText);
    }

    /**
     * Fits any key text to 16 bytes: a shorter UTF-8 encoding leaves the remaining bytes at zero,
     * and a longer one is cut. Example: a 20-character ASCII key keeps its first 16 bytes, while a
     * 3-character key fills only bytes 0 to 2.
     */
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] plainTextbytes = plainText.getBytes(characterEncoding);
        byte[] keyBytes = getKeyBytes(key);
        // Base64.DEFAULT inserts line breaks into long output and adds a trailing newline; decrypt
        // below reads the text back with the same flag.
        return Base64.encodeToString(encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);
    }

    public static String decrypt(String cipherText, String key) throws UnsupportedEncodingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        // Base64.decode throws IllegalArgumentException when the text is not valid Base64, before
        // any decryption is tried.
        byte[] cipherTextBytes = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] keyBytes = getKeyBytes(key);
        return new String(decrypt(cipherTextBytes, keyBytes, keyBytes), characterEncoding);
    }
}
