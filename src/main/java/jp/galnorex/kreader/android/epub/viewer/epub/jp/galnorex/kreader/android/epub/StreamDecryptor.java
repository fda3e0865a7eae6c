package jp.galnorex.kreader.android.epub.viewer.epub.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public interface StreamDecryptor {
	
	public class Cursor2 {
		public int offset;
		public int keyIndex;
		
		public Cursor2(int offset, int keyIndex) {
			this.offset = offset;
			this.keyIndex = keyIndex;
		}
		
		@Override
		public String toString() {
			return SubstringDecryptor.substring(67, "\u0000175(:\u0012%-*>+;m") + offset + StringDecryptor.regionMatches("*'agnnt0", 6) + keyIndex + "]";
		}
	}
	
	public void skip(long len, Cursor2 cursor);
	
	public void decrypt(byte[] buffer, int read, int len, Cursor2 cursor);

}
