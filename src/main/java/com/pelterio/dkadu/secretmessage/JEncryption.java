package com.pelterio.dkadu.secretmessage;

import android.util.Base64;

import com.cyvifen.mclean.AppConstants;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM behind a key: the AES key is derived with PBKDF2 from AppConstants.OM salted with the
 * user's key. What is sealed is a random IV followed by the ciphertext and its tag, so a wrong key
 * or a changed text fails to open.
 */
public class JEncryption {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;
    /**
     * Sealed data is 12 IV bytes, then the ciphertext, then a 16-byte tag. "meet at noon" (12
     * bytes) seals to 40 bytes, which is 56 Base64 characters. Changing any of these constants
     * leaves earlier data unopenable.
     */
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    public String enCryptMessage(String salt, String message) {
        try {
            // NO_WRAP keeps the text on one line; decoding with DEFAULT reads it back.
            return Base64.encodeToString(seal(salt, message.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws when the key or the secret text is wrong.
     */
    public String deCryptMessage(String salt, String encrypted) throws GeneralSecurityException {
        return new String(open(salt, Base64.decode(encrypted, Base64.DEFAULT)), UTF8);
    }

    /**
     * Returns false when the file can't be read or written.
     */
    public boolean encryptFile(String key, File source, String destPath) {
        try {
            write(destPath, seal(key, read(source)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes nothing and returns false when the key or the file is wrong.
     */
    public boolean decryptFile(String key, File source, String destPath) {
        try {
            // open throws before write creates the destination, so a wrong key leaves no file.
            write(destPath, open(key, read(source)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] seal(String salt, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        // A fresh IV on each call makes the same message and key give different text. GCM must not
        // reuse an IV under one key.
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(plain);
        byte[] out = Arrays.copyOf(iv, IV_BYTES + sealed.length);
        System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
        return out;
    }

    private byte[] open(String salt, byte[] sealed) throws GeneralSecurityException {
        // The first 12 bytes are the IV; the rest is the ciphertext and tag.
        return cipher(Cipher.DECRYPT_MODE, salt, Arrays.copyOf(sealed, IV_BYTES))
                .doFinal(sealed, IV_BYTES, sealed.length - IV_BYTES);
    }

    private Cipher cipher(int mode, String salt, byte[] iv) throws GeneralSecurityException {
        // The user's key is the PBKDF2 salt and AppConstants.OM is the password. The key is
        // derived again on every call.
        PBEKeySpec spec = new PBEKeySpec(AppConstants.OM.toCharArray(), salt.getBytes(UTF8), ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }

    private static byte[] read(File source) throws IOException {
        // The whole file is held in memory and sealed in one doFinal.
        byte[] data = new byte[(int) source.length()];
        InputStream in = new FileInputStream(source);
        try {
            new DataInputStream(in).readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    private static void write(String destPath, byte[] data) throws IOException {
        // Any existing file at destPath is overwritten.
        OutputStream out = new FileOutputStream(destPath);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
