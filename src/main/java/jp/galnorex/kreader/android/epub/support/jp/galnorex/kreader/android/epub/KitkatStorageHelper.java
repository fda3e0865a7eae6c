/*
 * Builds a non-cancelable warning dialog and checks whether a file of the same name already exists
 * in the app's storage folders. containsSameNamedFile picks a directory under root from prefixes
 * of the file's name or parent path, then compares names either against the children of each
 * filtered folder or against that directory's own entries. hasMatchingFile resolves a base
 * directory through getStorageDir, which uses SharedPreferences and the package name, and looks
 * for child entries whose names match a regex built from the given pattern. A directory that
 * cannot be listed is skipped or yields false.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.cdjapan.ebook.android.R;

public class KitkatStorageHelper {

	/**
	 * Returns null if a PatternException is thrown while building, so callers must check. With
	 * setCancelable(false) and only a positive button, the back key cannot close it and
	 * onClickListener is the only way out.
	 */
	public static AlertDialog createWarningDialog(Context context, DialogInterface.OnClickListener onClickListener) {
		
		try {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView textView1 = new TextView(context);
			TextView textView2 = new TextView(context);
			
			textView1.setTextSize(17);
			// -1 is 0xFFFFFFFF, which is opaque white as an ARGB color int.
			textView1.setTextColor(-1);
			textView1.setText(R.string.kitkat_warning1);
			// The format arguments are the device's language code and a string from
			// StringDecryptor. The result is parsed as HTML, and LinkMovementMethod makes its
			// links tappable.
			textView2.setText(Html.fromHtml(context.getString(R.string.kitkat_warning2, Locale.getDefault().getLanguage(), StringDecryptor.regionMatches("", 24))));
			textView2.setTextSize(17);
			textView2.setMovementMethod(LinkMovementMethod.getInstance());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels. The first view gets a 25 top margin, the second gets a 50
			// bottom margin, and both get 50 on the left and right.
			lp.setMargins(50, 25, 50, 0);
			linearLayout.addView(textView1, lp);
			
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(50, 0, 50, 50);
			linearLayout.addView(textView2, lp);
			
			return new AlertDialog.Builder(context)
				   .setView(linearLayout)
				   .setPositiveButton(R.string.OK, onClickListener)
				   .setCancelable(false)
				   .create();
		} catch (PatternException pe) {
			return null;
		}
	}
	
	/**
	 * The branches are tested in order and the first match wins; if none matches, root itself is
	 * scanned. Only the third branch sets subdirectory, which switches both the filter and the
	 * comparison loop.
	 */
	public static boolean containsSameNamedFile(File root, File f, Context context) {
		File fileDirectory = root;
		try {
			boolean subdirectory = false;
			if (f.getName().startsWith(StringDecryptor.regionMatches("", 13))) {
				fileDirectory = new File(root.getAbsolutePath()+StringDecryptor.regionMatches("", -61));
			} else if (f.getName().startsWith(SubstringDecryptor.substring(375, ""))) {
				fileDirectory = new File(root.getAbsolutePath()+SubstringDecryptor.substring(3, ""));
			} else if (f.getParent().endsWith(SubstringDecryptor.substring(3, ""))) {
				fileDirectory = new File(root.getAbsolutePath()+StringDecryptor.regionMatches("", 1357));
				subdirectory = true;
			}
			// Without subdirectory, entries are kept by one of three name prefixes and f's name is
			// compared with each one's children. With subdirectory, entries are kept by a regex
			// and compared directly.
			File[] files = fileDirectory.listFiles(!subdirectory ? new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.startsWith(StringDecryptor.regionMatches("", 273)) || filename.startsWith(StringDecryptor.regionMatches("", 2255)) || filename.startsWith(SubstringDecryptor.substring(79, ""))) {
						return true;
					} else {
						return false;
					}
				}
			} :
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					try {
						// String.matches succeeds only if the whole file name matches the regex.
						return filename.matches(SubstringDecryptor.substring(1121, ""));
					} catch (PatternException pe) {
						return false;
					}
				}
			});
			
			// listFiles returns null when fileDirectory is not a directory or an I/O error occurs.
			if (files == null) {
				return false;
			}
			boolean isFound = false;
			for (File file : files) {
				if (!subdirectory) {
					File[] subfiles = file.listFiles();
					if (subfiles == null) {
						continue;
					}
					for (File subFile : subfiles) {
						if (subFile.getName().equals(f.getName())) {
							isFound = true;
							// This break leaves only the inner loop. The outer loop keeps running,
							// but isFound stays true.
							break;
						}
					}
				} else {
					if (file.getName().equals(f.getName())) {
						isFound = true;
						break;
					}
				}
			}
			return isFound;
		} catch (PatternException pe) {
			return false;
		}
	}
	
	/**
	 * An empty pattern selects a fixed prefix filter and a fixed child regex. Otherwise pattern is
	 * concatenated unescaped between decryptor strings, so any regex metacharacters in it act as
	 * regex syntax.
	 */
	public static boolean hasMatchingFile(Context context, final String pattern) {
		File storageDirectory = getStorageDir(context);
		if (storageDirectory == null) {
			return false;
		}
		
		File[] files = storageDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (StringUtils.isEmpty(pattern)) {
					if (filename.startsWith(SubstringDecryptor.substring(87, ""))) {
						return true;
					} else {
						return false;
					}
				} else {
					if (filename.matches(StringDecryptor.regionMatches("", 5)+pattern)) {
						return true;
					} else {
						return false;
					}
				}
			}
		});
		if (files == null) {
			return false;
		}
		// Each top-level match is treated as a folder, its children are tested, and the first
		// matching child returns true.
		for (File file : files) {
			File[] subfiles = file.listFiles();
			if (subfiles == null) {
				continue;
			}
			for (File subFile : subfiles) {
				if (!StringUtils.isEmpty(pattern)) {
					if (subFile.getName().matches(StringDecryptor.regionMatches("", 1083)+pattern+SubstringDecryptor.substring(1311, ""))) {
						return true;
					}
				} else {
					if (subFile.getName().matches(StringDecryptor.regionMatches("", 6))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no base path is stored or the resulting directory does not exist.
	 */
	private static File getStorageDir(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
		String basePath = pref.getString(StringDecryptor.regionMatches("", 259), "");
		if (StringUtils.isEmpty(basePath)) {
			return null;
		}
		// A stored path with this suffix is replaced by the path from
		// AppPreferences.getStoragePath.
		if (basePath.endsWith(SubstringDecryptor.substring(-83, ""))) {
			basePath = AppPreferences.getStoragePath(context);
		}
		
		// No separator is inserted here, so basePath must already end with one before the package
		// name is appended.
		basePath = basePath+""+context.getPackageName();
		
		File basePathFile = new File(basePath);
		if (!basePathFile.exists()) {
			return null;
		}
		return basePathFile;
	}
}
