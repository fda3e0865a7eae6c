/*
 * Reads one entry, either a plain file named by its path or an entry of a ZipFile. load or
 * loadFully reads a leading block of the content and passes it through CipherHelper with the
 * password to form header. When a key was given, that block is read through DecryptingInputStream;
 * otherwise the source's first byte is skipped and the bytes are read as they are. openStream then
 * returns header followed by every byte after that block, so a load call must come first. The
 * class also serves as the StreamDecryptor for its own DecryptingInputStream, with a Cursor2
 * tracking offset and key position.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class EncryptedEntryReader implements StreamDecryptor {
	/**
	 * Null when reading a plain file, in which case entryName is a file path.
	 */
	private ZipFile zipFile;
	private final String entryName, password;
	/**
	 * Count of content bytes that went into header; openStream skips this many before copying the
	 * rest.
	 */
	private int size;
	/**
	 * CipherHelper output for the first size bytes; null until a load call sets it.
	 */
	private byte[] header;
	/**
	 * True exactly when a key was given, which selects the XOR-decrypting path everywhere.
	 */
	private final boolean encrypted;
	private final byte[] key;
	
	public EncryptedEntryReader(String entryName, String pass) {
		this(entryName, pass, null);
	}
	
	public EncryptedEntryReader(String entryName, String pass, byte[] key) {
		this.entryName = entryName;
		this.password = pass;
		this.encrypted = key != null;
		this.key = key;
	}
	
	public EncryptedEntryReader(ZipFile zip, String entryName, String pass) {
		this(zip, entryName, pass, null);
	}
	
	public EncryptedEntryReader(ZipFile zip, String entryName, String pass, byte[] key) {
		this.entryName = entryName;
		this.zipFile = zip;
		this.password = pass;
		this.encrypted = key != null;
		this.key = key;
	}
	
	/**
	 * Logs each of the three checked crypto exceptions and rethrows it as IOException, so callers
	 * handle a single failure type.
	 */
	private final void readHeader(InputStream in) throws IOException {
		try {
			header = CipherHelper.decrypt(in, password.toCharArray());
		} catch (InvalidKeyException e1) {
			AppLog.logError(e1 + "");
			throw new IOException(e1);
		} catch (NoSuchPaddingException e1) {
			AppLog.logError(e1 + "");
			throw new IOException(e1);
		} catch (InvalidAlgorithmParameterException e) {
			AppLog.logError(e + "");
			throw new IOException(e);
		}
	}
	
	/**
	 * Loops because InputStream.skip may skip fewer bytes than asked; it stops early and returns
	 * the count so far if skip reports a negative value.
	 */
	private final long skipBytes(InputStream in, long skip) throws IOException {
		if (skip < 0) {
			throw new IllegalArgumentException(StringDecryptor.regionMatches("", 94) + skip);
		}
		long skipped = 0L;
		while (skip > 0) {
			long k = in.skip(skip);	
			if (k < 0) {
				return skipped;
			}
			skip -= k;
			skipped += k;
		}
		return skipped;
	}
	
	public void load(int size) throws IOException {
		this.size = size;
		InputStream in = null;
		DecryptingInputStream decrypt = null;
		try {
			if (zipFile == null) {
				File f = new File(entryName);
				long length = f.length();
				// never read past the end of the source, whose first byte is skipped
				if (length - 1 < size) {
					this.size = (int)length - 1;
				}
				in = new FileInputStream(entryName);
			} else {
				
				ZipEntry zipEntry = zipFile.getEntry(entryName);
				long length = zipEntry.getSize();
				// The same clamp applies to a zip entry: a 50-byte entry asked for 100 bytes gives
				// a size of 49.
				if (length - 1 < size) {
					this.size = (int)length - 1;
				}
				in = zipFile.getInputStream(zipEntry);
			}
			if (this.encrypted) {
				decrypt = new DecryptingInputStream(in, this);
				decrypt.prepare();
			} else {
				// The plain path drops the source's leading byte before reading content.
				skipBytes(in, 1);
			}
			byte[] buff = new byte[this.size];
			int read = 0;
			EncryptedEntryReader reader = this;
			// Repeats reads until the buffer holds exactly this.size bytes, since one read may
			// return fewer.
			do {
				int k = reader.encrypted ? decrypt.read(buff, read, buff.length - read) :
													in.read(buff, read, buff.length - read);
													read += k;
			} while (read != buff.length);
			// Only this leading block goes through CipherHelper, and the result replaces header.
			readHeader(new ByteArrayInputStream(buff));
		} finally {
			// Close errors are ignored, so an error from reading or decrypting is the one that
			// propagates.
			if (decrypt != null) {
				try { decrypt.close(); } catch (IOException e1) {}
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
		}
		
	}
	
	/**
	 * Takes the whole content into header: a 101-byte source gives load(100), leaving nothing for
	 * openStream to add.
	 */
	public void loadFully() throws IOException {
		int size = 0;
		if (zipFile == null) {
			File f = new File(entryName);
			size = (int)f.length();
		} else {
			ZipEntry zipEntry = zipFile.getEntry(entryName);
			size = (int)zipEntry.getSize();
		}
		// the first byte of the source is not part of the content
		this.load(size - 1);
	}
	
	public InputStream openStream() throws IOException {
		// header is null until a load call runs. An empty header is an error, and with size zero
		// the header alone is the whole stream.
		if (this.header.length <= 0) {
			throw new RuntimeException(StringDecryptor.regionMatches("", 54));
		} else if (this.size <= 0) {
			return new ByteArrayInputStream(this.header);
		}
		
		InputStream in = null;
		ByteArrayOutputStream inS = null;
		DecryptingInputStream decrypt = null;
		try {
			if (zipFile == null) {
				in = new FileInputStream(entryName);
			} else {
				ZipEntry zipEntry = zipFile.getEntry(entryName);
				in = zipFile.getInputStream(zipEntry);
			}
			if (this.encrypted) {
				decrypt = new DecryptingInputStream(in, this);
				decrypt.prepare();
				// Discards the block already represented by header, then copies the decrypted rest
				// into memory.
				this.skipBytes(decrypt, this.size);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				inS = out;
				byte[] buff = new byte[1024];
				int read = 0;
				
				while ((read = decrypt.read(buff)) != -1) {
					out.write(buff, 0, read);
				}
			} else {
				// Skips the leading byte and then the loaded block, leaving only the unread
				// remainder.
				this.skipBytes(in, 1);
				this.skipBytes(in, this.size);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				inS = out;
				byte[] buff = new byte[1024];
				int read = 0;

				while ((read = in.read(buff)) != -1) {
					out.write(buff, 0, read);
				}
			}
			
			// already loaded part followed by the rest of the entry
			return new SequenceInputStream(new ByteArrayInputStream(this.header),
																		 new ByteArrayInputStream(inS.toByteArray()));
		} finally {
			if (decrypt != null) {
				try { decrypt.close(); } catch (IOException e1) {}
			}
			if (in != null) {
				try { in.close(); } catch (IOException e2) {}
			}
			if (inS != null) {
				try { inS.close(); } catch (IOException e3) {}
			}
		}
	}
	
	// XOR with the repeating key, continuing from the cursor's key position
	@Override
	public void decrypt(byte[] b, int off, int len, Cursor2 decryptCursor) {
		// Works in place. For example, with key length 4, keyIndex 3 and len 2, it XORs with
		// key[3] then key[0], leaves keyIndex at 1 and adds 2 to offset.
		int k = decryptCursor.keyIndex;
		for (int i = 0; len > i; i++) {
			b[off] ^= key[k++];
			k = k == key.length ? 0 : k;
			off++;
		}
		// The cursor moves only for a non-negative len.
		if (len > -1) {
			decryptCursor.keyIndex = k;
			decryptCursor.offset += len;
		}
	}
	
	@Override
	public void skip(long l, Cursor2 decryptCursor) {
		// The key position is recomputed from the absolute offset, so it agrees with decrypt while
		// keyIndex equals offset mod key length; for example, offset 10, skip 5 and key length 4
		// give keyIndex 3.
		decryptCursor.keyIndex = (int)(decryptCursor.offset + l) % key.length;
		decryptCursor.offset += l;
	}
	
}
