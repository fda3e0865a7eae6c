/*
 * Static helpers for app file handling: resolving a name or path from a Uri by its scheme and a
 * ContentResolver query, reading and writing text files, copying, moving and deleting files and
 * directory trees, unzipping archives, and saving Bitmaps as JPEG or PNG. Plain copies go through
 * copyFile, which hands the bytes to FileChannel transfer in copyChannel. copyWithProgress reports
 * to a ProgressDialog or a ProgressBar, per 1024-byte chunk for a single file or per top-level
 * entry for a directory. The static fileCount is the only shared state: copyWithProgress writes
 * it, and getFileCount and the posted ProgressBar max read it. Many methods report failure by
 * returning false, null or an empty string, or only log it when AppLog.DEBUG is set, rather than
 * throwing.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SyncActions;

public class FileUtils {

    /**
     * Set only by copyWithProgress, and only when no ProgressDialog is passed: to the counted
     * files for a directory source, or to the byte length for a file source, so its unit depends
     * on the last such copy.
     */
    private static int fileCount=0;

    public static int getFileCount(){
        return  fileCount;
    }

	/**
	 * uriからfilename取得
	 * @param context
	 * @param uri
	 * @return filename（取得できない場合はnull）
	 */
	public static String getFileName(Context context, Uri uri) {
		try {
			// The scheme is compared with two constants produced by the decryptor classes; any
			// other scheme, including a null one, leaves result null.
			String uriStr = uri.getScheme();
			String result = null;
			//ファイルパス
			if (SubstringDecryptor.decrypt(4,"bljb").equals(uriStr)) {
				String path = uri.getPath();
				result = (new File(path)).getName();
			//ContentUri
			} else if (StringDecryptor.decrypt("jeexh`{", 297).equals(uriStr)) {
				// For the second scheme a real path is tried first through getFilePath, and only
				// when that is empty does the name come from a one-column query through
				// queryColumn; the result can still be null.
				String path = getFilePath(context, uri);
				if (!StringUtils.isEmpty(path)) {
					File file = new File(path);
					result = file.getName();
				}else{
					//Content Uri
					result = queryColumn(context, uri, SubstringDecryptor.decrypt(1045, "Jr~kivzeBp~md"));
				}

			}
			if(AppLog.DEBUG){
				AppLog.logDebug(SubstringDecryptor.decrypt(6, "@ndl_\u007fea hueTzxpXvu|22!") + result);
			}
			return result;
		} catch (SupportFailure e) {
			// A SupportFailure anywhere in the lookup gives null, the same as an unknown scheme.
			return null;
		}
	}

	/**
	 * ContentUriからCOLUMN取得
	 * @param context
	 * @param uri
	 * @param column
	 * @return
	 */
	private static String queryColumn(Context context, Uri uri, String column) {
		String result = null;
		ContentResolver resolver = context.getContentResolver();
		// The projection holds only the requested column, so getString(0) reads it from the first
		// row; null is returned when the cursor is null, empty or has no columns, and every
		// non-null cursor is closed.
		String[] param = {column};
		Cursor crRes = resolver.query(uri,param,null,null,null);
		if (crRes != null) {
			if (crRes.getCount() > 0 && crRes.getColumnCount() > 0) {
				crRes.moveToFirst();
				result = crRes.getString(0);
			}
			crRes.close();
		}
		return result;
	}

	/**
	 * 
	 * @param context
	 * @param uri
	 * @return ファイルパス
	 */
	public static String getFilePath(Context context, Uri uri) {
		// Unlike getFileName, nothing is caught here: the first scheme returns the Uri path as is,
		// the second queries a column, and any other scheme gives null.
		String uriStr = uri.getScheme();
		String result = null;
		//ファイルパス
		if (StringDecryptor.decrypt("bljb", 4).equals(uriStr)) {
			result = uri.getPath();
		//ContentUri
		} else if (StringDecryptor.decrypt("(##:*>%", 1739).equals(uriStr)) {
			result = queryColumn(context,uri,SubstringDecryptor.decrypt(47, "Ptpfr"));
		}
		if(AppLog.DEBUG){
			AppLog.logDebug(StringDecryptor.decrypt("_swyHjv,o%&0\u0015'3 acv", 57) + result);
		}
		return result;
	}

	/**
	 * テキストファイルをStringに変換する
	 * 
	 * @param file
	 *            テキストファイル
	 * @return テキスト
	 */
	public static String readFileToString(File file) {
		// Starting from "" makes a missing or unreadable file return an empty string rather than
		// null.
		String text = "";
		try {
			final FileReader fr = new FileReader(file);
			final BufferedReader br = new BufferedReader(fr);
			final StringBuilder sb = new StringBuilder();
			String str = null;

			// readLine strips line terminators and none are added back, so a file holding "ab\ncd"
			// yields "abcd".
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}

			text = sb.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * ファイルをコピーします
	 * @param src
	 * @param dest
	 */
	public static void copyFile(File src, File dest) {
		// A missing source does nothing, and dest is left untouched.
		if ( !src.exists() ) {
			return;
		}

		// An existing dest, even a whole directory tree, is removed first so the output stream
		// never opens onto a directory.
		if ( dest.exists() ) {
			deleteRecursively(dest);
		}

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			// copyChannel turns IOException into IllegalStateException, which deletes the partial
			// dest below; a FileNotFoundException from opening either stream is swallowed, so the
			// caller gets no signal.
			copyChannel(in, out);
		}
		catch (FileNotFoundException ioe) {
		}
		catch (IllegalStateException ise) {
			dest.delete();
		}
		finally {
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other.
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}
	
	private static int countFiles(File[] list) {
		try {
			int _fileCount=0;
			//count 
			for(File f : list){
				if(f.isDirectory()){
					 countFiles(f.listFiles()); 
				}else if(f.isFile()){
					_fileCount++;
				}
			}
			return _fileCount;
		} catch (SupportFailure e) {
			return 0;
		}
	} 

	/**
	 * Copies in 1024-byte chunks and reports the running byte total after each one, straight to
	 * the ProgressDialog when given, otherwise by posting to progressBar so the update runs on its
	 * UI thread; a 2500-byte file reports 1024, 2048, then 2500. Only the CheckFailure path
	 * throws, as DownloadException2.
	 */
	private static void copyFileWithProgress(File src, File dest, ProgressDialog progress, final ProgressBar progressBar,
											String list, Context context) throws DownloadException2 {
		
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		

		try {
			in = new BufferedInputStream( new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream( dest));

			byte[] buf = new byte[1024];
			int read = 0, dc =0;
			while ( (read = in.read(buf)) != -1) {
				
				// The check runs before each chunk is written, so once SyncActions.isVerified()
				// returns true the copy stops and that chunk is never written.
				if(SyncActions.isVerified()){
					throw new SyncActions.CheckFailure();
				}

				out.write(buf, 0, read);
				dc += read;
				if(progress!=null)
				{
					progress.setProgress(dc);
				}else{
					// copied is a final snapshot for this chunk, since the Runnable runs later
					// while dc keeps growing.
					final int copied = dc;
					progressBar.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(copied);
						}
					});
				}
			}
		}
		catch (SyncActions.CheckFailure e){
			if(AppLog.DEBUG){
				AppLog.logError(SubstringDecryptor.decrypt(95,
						"<!/!&(e2(h-%<\"!!.4q1<:!39+-") ,e);
			}
			// out is closed here and then set to null, so the finally block closes only in.
			if(out!=null)
			{
				try {
					out.close();
				}
				catch (IOException ex){
					if(AppLog.DEBUG){
						AppLog.logInfoWithException(SubstringDecryptor.decrypt(4,
								"bdokmm*\u007fc-mc\u007fbw3r|zrk") ,ex);
					}
				}
			}
			// the output stream was already handled above
			out = null;
			throw new DownloadException2(StringDecryptor.decrypt("679;<6{(2~;ovlokdb'kfd\u007fic}{", 629), e);
		}
		catch (Exception e) {
			// other failures are ignored; the streams are closed below
		}
		finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
		
	}

	/**
	 * ファイルまたはフォルダを再帰的にコピーします
	 * 
	 * @param src
	 * @param dest
	 */
	public static void copyWithProgress(File src, File dest, ProgressDialog progress,String list, Context context)
            throws DownloadException2 {
		if ( !src.exists() ) {
			return;
		}
		final ProgressBar progressBar;
		//count 
		if(progress!=null){
			progress.setMax((int)src.length());
		}else if(src.isDirectory()){
			FileUtils.fileCount = countFiles(src.listFiles());
		}else{
			FileUtils.fileCount =  (int)src.length();
		}
		// The ProgressBar is fetched and its max posted even when a ProgressDialog is given; the
		// Runnable reads the static fileCount when it runs, not when it is posted.
		progressBar =   PlaybackQueue.ensureProgressBar(context);
		progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setMax(fileCount);
			}
		});

		// The old dest is removed before either branch runs.
		if ( dest.exists() ) {
			deleteRecursively(dest);
		}

		// On DownloadException2 the partial dest is deleted and the error is wrapped in a new
		// DownloadException2 and rethrown.
		if ( src.isFile() ) {
			try {
				copyFileWithProgress(src, dest, progress, progressBar, list, context);
				return;
			}
            catch (DownloadException2 e){
				if(dest!=null){
					deleteRecursively(dest);
				}
				throw new DownloadException2(SubstringDecryptor.decrypt(219,
						"8=3=:,a6,d!)0&%%*(m- >%7='!"),e);
			}
		}
		
		if ( src.isDirectory() ) {
			if ( !dest.exists() ) {
				dest.mkdir();
			}
			// i counts copied top-level entries, so a folder with 4 children reports 1 to 4, and
			// each child is copied by copyRecursively with no byte-level updates.
			int i=0;
			for ( File file : src.listFiles() ) {
				String fileName = file.getName();
				// The entry named "." and the name from SubstringDecryptor are skipped and do not
				// advance i.
				if ( fileName.equals(".") ||
                        fileName.equals(SubstringDecryptor.decrypt(135, ")&")) ) {
					continue;
				}

				copyRecursively(file, new File(dest.getPath(), fileName));
				i++;
				if(progress!=null){
						progress.setProgress(i);
				}else{
						final int copied = i;
						progressBar.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(copied);
							}
						});
				}
			}
			return;
		}
	}

	
	/**
	 * ファイルまたはフォルダを再帰的にコピーします
	 * 
	 * @param src
	 * @param dest
	 */
	public static void copyRecursively(File src, File dest) {
		if ( !src.exists() ) {
			return;
		}
		// Any exception in the copy is only logged under AppLog.DEBUG and otherwise dropped, so a
		// partly copied tree can remain.
		try{
			if ( dest.exists() ) {
				deleteRecursively(dest);
			}
	
			if ( src.isFile() ) {
				// mkdirs creates dest itself as a directory along with any missing parents;
				// copyFile then finds dest present and deletes it before writing, so only the
				// parent folders persist from this step.
				if ( !dest.exists() ) {
					dest.mkdirs();
				}
				copyFile(src, dest);
				return;
			}
			
			if ( src.isDirectory() ) {
				if ( !dest.exists() ) {
					dest.mkdir();
				}
	
				// Each child recurses into the same name under dest, so subfolders are copied at
				// any depth.
				for ( File file : src.listFiles() ) {
					String fileName = file.getName();
					if ( fileName.equals(".") ||
                            fileName.equals(StringDecryptor.decrypt("+(", 1189)) ) {
						continue;
					}
	
					copyRecursively(file, new File(dest.getPath(), fileName));
				}
				return;			
			}
		}
		catch (Exception ex){
			if(AppLog.DEBUG){
				AppLog.logError(StringDecryptor.decrypt("cokmje{u-hny}ww4", 5)+ex);
			}
		}

	}

	private static void copyChannel(FileInputStream in, FileOutputStream out) {
		FileChannel outChannel = null;
		FileChannel inChannel = null;

		try {
			inChannel = in.getChannel();
			outChannel = out.getChannel();
			// Transfers from position 0 for the whole current size of the input channel.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		finally {
			try {
				inChannel.close();
			}
			catch (IOException ex) {}
			try {
				outChannel.close();
			}
			catch (IOException ex) {}
		}
	}


	public static boolean writeTextFile(String folder, String fileName, String contents, boolean isHidden) {
		try {
			// A dot is prepended to hidden names, so "notes.txt" becomes ".notes.txt".
			if (isHidden) {
				final StringBuilder sb = new StringBuilder(fileName);
				sb.insert(0, ".");
				fileName = sb.toString();
			}
			final File fileWk = new File(folder, fileName);
			File dir;
			dir = fileWk.getParentFile();
			// Missing parent folders are created before writing; any exception, including a failed
			// open, makes the method return false.
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(fileWk);
			writer.write(contents);
			writer.flush();
			writer.close();
		}
		catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * ファイルもしくはフォルダを再帰的に削除します。
	 * @param file
	 */
	public static void deleteRecursively(File file) {
		// A missing path does nothing.
		if ( !file.exists() ) {
			return;
		}

		try{
			if ( file.isFile() ) {
				file.delete();
				return;
			}

			if ( file.isDirectory() ) {
				// Children go first because File.delete fails on a non-empty directory; delete
				// results are ignored, so a failed delete leaves files behind without notice.
				for ( File child : file.listFiles() ) {
					deleteRecursively(child);
				}

				file.delete();
				return;
			}
			
		}
		catch (Exception ex){
			// Exceptions here are only logged under AppLog.DEBUG.
			if(AppLog.DEBUG){
				AppLog.logError(StringDecryptor.decrypt("cokmmogiyk/vp{\u007fqq6", 5)+ex);
			}
		}
	}

	/**
	 * Extracts ZIP archives, checking each entry's target path with resolveEntry before a file or
	 * folder is created.
	 */
	public static class ZipUtils {

		/**
		 * @param zipFileString
		 * @param outPathString
		 * @return ZIP解凍
		 */
		public static boolean unzip(String zipFileString, String outPathString) {
			try {
				// Entries are read in archive order; the output root is made first and parent
				// folders of file entries are made on demand, so archives with no explicit
				// directory entries still extract.
				ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileString)));
				ZipEntry zipEntry;
				String szName = "";
				byte[] buffer = new byte[1024];


				File outPathDir = new File(outPathString);
				if (!outPathDir.exists()) {
					outPathDir.mkdirs();
				}
				while ((zipEntry = inZip.getNextEntry()) != null) {
					szName = zipEntry.getName();
					
					if (zipEntry.isDirectory()) {
						File folder = resolveEntry(outPathString, szName);
						folder.mkdirs();
					} else {
						File entryFile = resolveEntry(outPathString, szName);
						File parentDir = entryFile.getParentFile();
						if (parentDir != null && !parentDir.exists()) {
							parentDir.mkdirs();
						}
						FileOutputStream out = new FileOutputStream(entryFile);
						int readBufferSize;
						// Copies until the current entry reports -1, then closes it before moving
						// to the next entry.
						while (-1 != (readBufferSize = inZip.read(buffer))) {
							out.write(buffer, 0, readBufferSize);
						}
						out.close();
						inZip.closeEntry();
					}
				}
				inZip.close();
				return true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// Any I/O failure, including a path refused by resolveEntry, deletes the whole
				// output directory, even content that was there before the call, and returns
				// false.
				deleteRecursively(new File(outPathString));
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				deleteRecursively(new File(outPathString));
				return false;
			}
		}

		/**
		 * Both paths are made canonical, which resolves ".." and symbolic links, and the entry
		 * must equal the base or start with base plus a separator. With base /data/out, entry
		 * a/b.txt becomes /data/out/a/b.txt and passes, while ../x becomes /data/x and throws; the
		 * added separator stops /data/outer from passing as inside /data/out.
		 */
		private static File resolveEntry(String outPathString, String entryName) throws IOException {
			File entryFile = new File(outPathString + "/" + entryName);
			String basePath = new File(outPathString + "/").getCanonicalPath();
			String entryPath = entryFile.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
				throw new IOException("Zip entry is outside of the target directory: " + entryName);
			}
			return entryFile;
		}
	}

	public static boolean moveFileQuietly(File file, String target, boolean deleteIfFail)
    {
        try{
            // A null result means no error details are kept, and a SupportFailure turns into
            // false.
            return moveFile(file,target,deleteIfFail, null);
        }
        catch (SupportFailure ignored){
            return false;
        }
    }

	/**
	 * ファイル移動とエラー情報を表示する。
	 * @param file
	 * @param target
	 * @param deleteIfFail
	 * @param result
	 * @return 返却値が false の場合は result にエラー情報が格納されている
	 */
	public static boolean moveFile(File file, String target, boolean deleteIfFail, FileOps.FileOpResult result) {
		// deleteIfFail picks the strategy: false renames the file, true copies its bytes through
		// FileChannel and leaves the source in place; the flag never deletes anything here.
		File targetFile = new File(target);
		// 移動：安い
		if (!deleteIfFail) {
			// renameTo gives no reason on failure, so result gets the sizes and paths with a null
			// error.
			if (!file.renameTo(new File(target))) {
				setResultInfo(file.length(), targetFile.length(), file.getAbsolutePath()
						.toString(), target, null, result);
				return false;
			} else {
				return true;
			}
		} else {
			// コピー：高い
			FileChannel in = null;
			FileChannel out = null;
			
			try {
				in = new FileInputStream(file.getAbsolutePath()).getChannel();
				out = new FileOutputStream(target).getChannel();
				boolean isSuccess = false;

				// Success requires the single transferTo call to report exactly file.length()
				// bytes; a 4096-byte source that transfers 4000 is reported as a failure with both
				// sizes, and the partial target stays.
				if (file.length() == in.transferTo(0, in.size(), out)) {
					isSuccess =  true;
				} else {
					setResultInfo(file.length(), targetFile.length(), file.getAbsolutePath()
							.toString(), target, null, result);
					return false;
				}

				return isSuccess;
				
			} catch (FileNotFoundException e) {
				if (AppLog.DEBUG) {
					AppLog.logError(SubstringDecryptor.decrypt(3, "emicdgys+jlgcuu2") + e);
				}
				// The sizes are read again here, and File.length returns 0 for a missing path, so
				// a missing source shows a size of 0.
				setResultInfo(file.length(), targetFile.length(), file.getAbsolutePath().toString(), target, e, result);
				return false;

			} catch (IOException e) {
				if (AppLog.DEBUG) {
					AppLog.logError(SubstringDecryptor.decrypt(2451, "u}ystwic;z|wsee\"")
							+ e);
				}
				setResultInfo(file.length(), targetFile.length(), file.getAbsolutePath()
						.toString(), target, e, result);
				return false;

			} finally {
				if (in != null) {
					try {						
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (out != null) {
					try {						
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}
	
	private static void setResultInfo(long srcSize, long targetSize, String srcPath,
            String targetPath,Exception ex, FileOps.FileOpResult result) {
		// A null result makes this a no-op; sizes are stored as decimal strings, so 4096 becomes
		// "4096".
		if(result != null){
			result.sourceSize = String.valueOf(srcSize);
			result.targetSize = String.valueOf(targetSize);
			result.sourcePath = srcPath;
			result.targetPath = targetPath;
			result.error = ex;
		}
	}

	 /**
     * jpeg画像ファイル保存
     * 
     * @param bmp
     * @param path
     * @param quality 品質(1-100で指定、高いほど高画質)
     * @return
     */
    public static boolean saveJpeg(Bitmap bmp, String path, int quality) {
        FileOutputStream fos = null;
        // Returns what Bitmap.compress reports; an Exception is logged and gives false, any other
        // Throwable is rethrown, and fos is closed on each path with close errors only logged.
        boolean ret = false;
        try {
            fos = new FileOutputStream(new File(path));
            ret = bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
        catch (Exception e) {
            AppLog.logError(SubstringDecryptor.decrypt(163, "emic'g|~{yy.Jbc}a4/6")+e.toString());
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception other) {
                    AppLog.logError(SubstringDecryptor.decrypt(6, "`ndl*h`b}j0T`a{g6-8")+other.toString());
                }
            }
            return false;
        }
        catch (Throwable t) {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception other) {
                    AppLog.logError(StringDecryptor.decrypt("`ndl*h`b}j0T`a{g6-8", 6)+other.toString());
                }
            }
            throw t;
        }
        if (fos != null) {
            try {
                fos.close();
            }
            catch (Exception other) {
                AppLog.logError(StringDecryptor.decrypt("iy}w3wyyd}9_inrl?za", 47)+other.toString());
            }
        }
        return ret;
    }

    /**
     * PNG画像ファイル保存
     * 
     * @param bmp
     * @param path
     * @param quality 品質(1-100で指定、高いほど高画質)
     * @return
     */
    public static boolean savePng(Bitmap bmp, String path, int quality) {
        FileOutputStream fos = null;
        // Same flow as saveJpeg but with PNG, which is lossless, so Bitmap.compress ignores
        // quality.
        boolean ret = false;

        try {
            fos = new FileOutputStream(new File(path));
            ret = bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
        }
        catch (Exception e) {
            AppLog.logError(SubstringDecryptor.decrypt(301, "kgcu1}f`ecc8\\hiso>%`") + e.toString());
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception other) {
                    AppLog.logError(SubstringDecryptor.decrypt(767, "9img#giitm)Oy~b|/*1") + other.toString());
                }
            }
            return false;
        }
        catch (Throwable t) {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception other) {
                    AppLog.logError(StringDecryptor.decrypt("jdbj0r~|gp6Rjkui<'>", 12) + other.toString());
                }
            }
            throw t;
        }
        if (fos != null) {
            try {
                fos.close();
            }
            catch (Exception other) {
                AppLog.logError(SubstringDecryptor.decrypt(-20, "*$\"*p2><'0v\u0012*+5)|g~") + other.toString());
            }
        }
        return ret;
    }

	public static void copyDirectory(File src, File dest) {
		copyRecursively(src, dest);
	}

	public static void deleteDirectory(File file) {
		deleteRecursively(file);
	}

	/**
	 * keepSource is passed on as deleteIfFail: true copies through channels and keeps the source,
	 * false renames it, so this and the three-argument moveFile behave the same.
	 */
	public static boolean copyFile(File file, String target, boolean keepSource) {
		return moveFileQuietly(file, target, keepSource);
	}

	public static boolean moveFile(File file, String target, boolean keepSource) {
		return moveFileQuietly(file, target, keepSource);
	}

	public static boolean moveFileWithResult(File file, String target, boolean keepSource, FileOps.FileOpResult result) {
		// Unlike the three-argument moveFile, a false return fills result with sizes, paths and
		// any caught exception.
		return moveFile(file, target, keepSource, result);
	}
}
