/*
 * Stores and reloads an asymmetric key pair for the app. saveKeyPair generates a pair with
 * Constants.KEY_ALGORITHM and KEY_SIZE. It writes the encrypted PKCS#8 private key to one private
 * file, and writes the public key to another as a header, lines of base64 text and a footer.
 * loadPrivateKey reads and decrypts the private file, and loadPublicKey parses a key of the same
 * header, base64 and footer layout from an asset through extractBase64Payload. readSavedKeyData
 * returns the saved public key file as raw bytes. All methods are static and share no state except
 * the file names in Constants.
 */
package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;

public class KeyStorage {

    /**
     * @return PrivateKey instance or null
     */
    public static PrivateKey loadPrivateKey(Context ctx) throws InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        // A missing key file returns null through the FileNotFoundException catch below. Because
        // readStream rethrows every read IOException as FileNotFoundException, a failed read also
        // ends in null rather than an exception.
        byte[] rawKeyData;
        try {
            FileInputStream ks = ctx.openFileInput(Constants.PRIVATE_KEY_FILE);
            // read the encrypted key file
            rawKeyData = readStream(ks);
            // decrypt it in memory
            rawKeyData = CryptoUtil.decrypt(new ByteArrayInputStream(rawKeyData), AuthSession.SECRET);
            // finally generate a PrivateKey instance
            PKCS8EncodedKeySpec privKey = new PKCS8EncodedKeySpec(rawKeyData);
            KeyFactory kf = null;
            try {
                kf = KeyFactory.getInstance(Constants.KEY_ALGORITHM);
            } catch (NoSuchAlgorithmException ex) {
                // A missing key algorithm is logged only when AppLog.DEBUG is set and is not
                // rethrown.
                if (AppLog.DEBUG) AppLog.logError(ex.getMessage(), ex);
            }
            // If the decrypted bytes are not a valid PKCS#8 encoding for the algorithm,
            // InvalidKeySpecException goes to the caller.
            return kf.generatePrivate(privKey);
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    /**
     * Load bytes from stream and return them as byte array.
     * 
     * @return bytes array
     */
    private static byte[] readStream(InputStream isKey) throws FileNotFoundException {
        // Copies the stream in chunks of up to BUFFER_SIZE bytes until read returns -1. Only
        // numRead bytes of each chunk are kept, so the last partial read carries no stale bytes
        // from the previous one. For example, 2500 bytes with a 1024-byte buffer arrive as 1024,
        // 1024 and 452.
        byte[] buffer = new byte[Constants.BUFFER_SIZE];
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        int numRead = 0;
        try {
            while ( (numRead = isKey.read(buffer)) != -1 ) {
                baos.write(buffer, 0, numRead);
            }
            return baos.toByteArray();
        } catch (FileNotFoundException ex) {
            // Every I/O failure leaves as FileNotFoundException with the same message, so callers
            // handle a single checked type.
            throw new FileNotFoundException(ex.getMessage());
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.getMessage());
        } finally {
            try {
                // The stream passed in is always closed here, so callers must not use it
                // afterwards.
                if (isKey != null) isKey.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Read public key from an asset file and create corresponding Key instance.
     *
     * @param ctx Android Context
     * @return PublicKey instance or null
     */
    public static PublicKey loadPublicKey(Context ctx) throws IOException, InvalidKeySpecException {
        // The asset name is the result of SubstringDecryptor.substring followed by
        // PUBLIC_KEY_ASSET_SUFFIX. A failure to open the asset propagates as IOException.
        InputStream isKey = ctx.getAssets().open(SubstringDecryptor.substring(-42, "=2!v")+Constants.PUBLIC_KEY_ASSET_SUFFIX);
        // The decoded payload is the X.509 encoding that the spec below expects.
        final byte[] keyData = extractBase64Payload(readStream(isKey));

        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyData);
        PublicKey publicKey = null;
        try {
            publicKey = KeyFactory.getInstance(Constants.KEY_ALGORITHM).generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException ex) {
            if (AppLog.DEBUG) AppLog.logError(ex.getMessage(), ex);
        }

        // Null when the key algorithm is unavailable on the device.
        return publicKey;
    }

    /**
     * Generates a key pair, stores the encrypted private key and the
     * base64 encoded public key in the app's private files.
     *
     * @param ctx Android Context
     */
    public static void saveKeyPair(
            char[] user,
            Context ctx)
        throws  InvalidKeySpecException,
                InvalidKeyException,
                NoSuchPaddingException,
                InvalidAlgorithmParameterException,
                IllegalBlockSizeException,
                BadPaddingException {
        // One key, derived from Constants.SALT, is used both to build the holder from the user
        // characters and to encrypt the private key.
        byte[] encryptKey = CryptoUtil.hashSalt(Constants.SALT);
        ByteArrayHolder encryptHolder = CryptoUtil.encryptHolder(user, encryptKey);

        KeyPairGenerator kpg = null;
        KeyPair keyPair = null;
        byte[] privateKey = null;
        try {
            kpg = KeyPairGenerator.getInstance(Constants.KEY_ALGORITHM);
            kpg.initialize(Constants.KEY_SIZE);
            keyPair = kpg.generateKeyPair();
            PrivateKey privKey = keyPair.getPrivate();
            privateKey = privKey.getEncoded();
        } catch (NoSuchAlgorithmException ex) {
            if (AppLog.DEBUG) AppLog.logError(ex.getMessage(), ex);
        }

        FileOutputStream os = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
            os = ctx.openFileOutput(Constants.PRIVATE_KEY_FILE, 0);
            byte[] encryptedKeyBytes = CryptoUtil.encrypt(privateKey, encryptHolder, encryptKey);
            os.write(encryptedKeyBytes);
            os.flush();
        } catch (FileNotFoundException ex) {
            // Write failures are logged and swallowed, so the method still goes on to write the
            // public key file.
            AppLog.logError("", ex);
        } catch (IOException ex) {
            AppLog.logError("", ex);
        } finally {
            try {if (os != null) os.close();} catch (IOException ignore) {}
        }

        // The public key goes through KeyFactory, and its getEncoded bytes are what gets written
        // below.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyPair.getPublic().getEncoded());
        KeyFactory kf = null;
        try {
            kf = KeyFactory.getInstance(Constants.KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException ex) {
            if (AppLog.DEBUG) AppLog.logError(ex.getMessage(), ex);
        }
        PublicKey publicKey = kf.generatePublic(publicKeySpec);
        OutputStreamWriter oswriter = null;
        try {
            os = ctx.openFileOutput(Constants.PUBLIC_KEY_FILE, 0);
            oswriter = new OutputStreamWriter(os);
            oswriter.write(Constants.PUBLIC_KEY_HEADER);
            char[] buf = new char[Constants.LINE_LENGTH];
            int i = 0;
            int r = 0;

            // Base64 output is ASCII, so each byte is cast directly to a char when copied into
            // buf.
            byte[] base64Reenc = Base64.encode(publicKey.getEncoded(), Base64.DEFAULT);
            // write the base64 text in lines of at most LINE_LENGTH characters
            while (i < base64Reenc.length) {
                for (r = 0; r != buf.length; r++) {
                    if (i + r >= base64Reenc.length)
                        break;
                    buf[r] = (char)(base64Reenc[i + r]);
                }
                oswriter.write(buf, 0, r);
                oswriter.write("\n");
                // Advancing by the full buffer length is harmless on the short last chunk, because
                // i then passes the array length and the loop stops.
                i += buf.length;
            }
            oswriter.write(Constants.PUBLIC_KEY_FOOTER);
            oswriter.flush();
        } catch (FileNotFoundException ex) {
            AppLog.logError("", ex);
        } catch (IOException ex) {
            AppLog.logError("", ex);
        } finally {
            // Closing the writer also closes os. The separate close of os covers the case where
            // the writer was never created.
            try {if (oswriter != null) oswriter.close();} catch (IOException ignore) {}
            try {if (os != null) os.close();} catch (IOException ignore) {}
        }
    }

    /**
     * Returns the whole public key file that saveKeyPair writes, header and footer included. A
     * missing file throws FileNotFoundException, and other read errors are logged and rethrown as
     * that same type.
     */
    public static byte[] readSavedKeyData(Context ctx) throws FileNotFoundException {
        FileInputStream keyReader = null;
        try {
            keyReader = ctx.openFileInput(Constants.PUBLIC_KEY_FILE);
            byte[] buffer = new byte[Constants.BUFFER_SIZE];
            int numRead = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ( (numRead = keyReader.read(buffer)) != -1 ) {
                baos.write(buffer, 0, numRead);
            }
            return baos.toByteArray();
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            AppLog.logError("", ex);
            throw new FileNotFoundException(ex.getMessage());
        } finally {
            try {if (keyReader != null) keyReader.close();} catch (IOException ignore) {}
        }
    }

    /**
     * Extract the base64 payload between the header and footer lines of a key file and decode it.
     *
     * @param input the key file contents
     * @return decoded bytes
     */
    private static byte[] extractBase64Payload(byte[] input) {
        // The first line is discarded as the header. The following lines are trimmed and joined
        // until one contains the trimmed footer, and if no footer appears every remaining line is
        // used. For example, "HEAD\nAB \nCD\nFOOT" yields "ABCD" before decoding.
        ByteArrayInputStream bis = new ByteArrayInputStream(input);
        InputStreamReader rdr = new InputStreamReader(bis);
        BufferedReader reader = new BufferedReader(rdr);
        StringBuilder payloadStr = new StringBuilder();
        try {
            String line = reader.readLine(); // skip header
            while ((line = reader.readLine()) != null) {
                if (line.contains(Constants.PUBLIC_KEY_FOOTER.trim())) break;
                payloadStr.append(line.trim());
            }
        } catch (IOException e) {
            // After a read error the stack trace is printed, and whatever text was collected so
            // far is still decoded.
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader closes the whole chain. The remaining closes only repeat
            // that and ignore any failure.
            try { reader.close(); } catch (IOException ignore) {}
            try { bis.close(); } catch (IOException ignore) {}
            try { rdr.close(); } catch (IOException ignore) {}
        }
        // android.util.Base64.decode throws IllegalArgumentException when the collected text is
        // not valid base64.
        return Base64.decode(payloadStr.toString(), Base64.DEFAULT);
    }

}
