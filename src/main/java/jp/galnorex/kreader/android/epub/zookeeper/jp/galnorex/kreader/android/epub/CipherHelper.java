package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.Time;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's ciphers. Short texts (ids, paths, values sent to the server) are AES/CBC encrypted
 * with a key and IV hashed (SHA-256) from key material, by default the app's salt, and given as
 * Base64; the same text always gives the same cipher text. Service keys are wrapped with the
 * server's RSA public key; book entry headers use the password-based format of CryptoUtil.
 */
public class CipherHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String text) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
        // The IV comes from the key text, so equal texts under equal keys always give equal cipher
        // text.
        return encode(crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), Constants.SALT));
    }

    /** Encrypts with a key made from the given time. */
    public static String encrypt(String text, Time time) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
        // The key text is the time in RFC 2445 form, to the second. Decrypting needs exactly the
        // same time.
        return encode(crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), time.format2445()));
    }

    /** Encrypts with a key made from the given key text. */
    public static String encrypt(String text, String key) {
        try {
            return encode(crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), key));
        } catch (GeneralSecurityException | IOException e) {
            // Every checked failure is turned into IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(String text, Key key) {
        try {
            // Only the key's algorithm name is given, so the provider's default mode and padding
            // apply.
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] data, Context context) {
        return wrapKey(data, context);
    }

    /** Encrypts with the server's RSA public key (the app's asset). */
    public static byte[] wrapKey(byte[] data, Context context) {
        try {
            // PKCS#1 v1.5 padding limits input to the key size less 11 bytes: 245 bytes for a
            // 2048-bit key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyStorage.loadPublicKey(context));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            // Bad Base64, a wrong key or broken padding all end up as IllegalArgumentException.
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), Constants.SALT), "UTF-8");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Decrypts with a key made from the given key text. */
    public static byte[] decrypt(byte[] data, String key) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException {
        try {
            return crypt(Cipher.DECRYPT_MODE, data, key);
        } catch (InvalidAlgorithmParameterException | IOException e) {
            throw new InvalidKeyException(e);
        }
    }

    /** Decrypts password-protected data (see CryptoUtil). */
    public static byte[] decrypt(InputStream in, char[] password) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        try {
            return CryptoUtil.decrypt(in, new String(password));
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
    }

    public static String toBase64(byte[] data) {
        return encode(data);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        try {
            return encode(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name a file is stored under: the encrypted name, safe for file systems. */
    public static String encryptFileName(String name) {
        try {
            // URL-safe Base64 without padding avoids '/', '+' and '='. The result is
            // deterministic, so a name always maps to the same file name. It differs from
            // encrypt(String), which uses standard Base64.
            return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, name.getBytes("UTF-8"), Constants.SALT),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toFileName(String name) {
        return encryptFileName(name);
    }

    private static byte[] crypt(int mode, byte[] data, String keyText) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {
        byte[] hash;
        Cipher cipher;
        try {
            // SHA-256 gives 32 bytes: bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the
            // IV.
            hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        // Decrypting with the wrong key text usually fails here with BadPaddingException.
        return cipher.doFinal(data);
    }
}
