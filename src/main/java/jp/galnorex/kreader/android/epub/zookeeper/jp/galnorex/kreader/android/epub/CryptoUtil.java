package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES: data is stored as salt (32 bytes), IV (16 bytes) and the AES/CBC cipher
 * text; the key is derived from the password and the salt with PBKDF2.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int SALT_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    /** SHA-256 of the salt text: a 32-byte salt. */
    public static byte[] hashSalt(String salt) {
        // 32 bytes, matching SALT_LENGTH, which encrypt writes in full.
        try {
            return MessageDigest.getInstance("SHA-256").digest(salt.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key derived from the password and salt (payload) and a fresh IV (trailer). */
    public static ByteArrayHolder encryptHolder(char[] password, byte[] salt) throws InvalidKeySpecException {
        // The payload is the 16-byte key. The same salt must be passed to encrypt, since the salt
        // written there is not checked against the key.
        ByteArrayHolder holder = new ByteArrayHolder();
        holder.setPayload(deriveKey(password, salt));
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        holder.setTrailer(iv);
        return holder;
    }

    public static byte[] encrypt(byte[] data, ByteArrayHolder holder, byte[] salt) throws InvalidKeyException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = newCipher();
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(holder.getPayload(), "AES"), new IvParameterSpec(holder.getTrailer()));
        byte[] body = cipher.doFinal(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The salt must hold at least 32 bytes; only the first 32 are stored. 100 bytes of data
        // pad to a 112-byte body, so the output is 32 + 16 + 112 = 160 bytes.
        out.write(salt, 0, SALT_LENGTH);
        out.write(holder.getTrailer(), 0, IV_LENGTH);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Reads salt, IV and cipher text from the stream; a wrong password or short data is an invalid key. */
    public static byte[] decrypt(InputStream in, String password) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeySpecException {
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            DataInputStream data = new DataInputStream(in);
            // A stream shorter than 48 bytes makes readFully throw, which is reported as
            // InvalidKeyException.
            data.readFully(salt);
            data.readFully(iv);
            byte[] buffer = new byte[Constants.BUFFER_SIZE];
            int read;
            // Everything after the IV, up to the end of the stream, is cipher text. The caller
            // keeps ownership of the stream.
            while ((read = data.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new InvalidKeyException(e);
        }
        Cipher cipher = newCipher();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(password.toCharArray(), salt), "AES"), new IvParameterSpec(iv));
        try {
            // A wrong password usually shows up as a padding failure here.
            return cipher.doFinal(body.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    private static byte[] deriveKey(char[] password, byte[] salt) throws InvalidKeySpecException {
        try {
            // 1000 iterations of HMAC-SHA1 give a 128-bit (16-byte) AES key. Changing either
            // constant leaves stored data unreadable.
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)).getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher newCipher() throws NoSuchPaddingException {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
