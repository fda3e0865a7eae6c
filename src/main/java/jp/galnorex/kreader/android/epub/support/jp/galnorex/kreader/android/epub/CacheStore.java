package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class CacheStore {

	public static void clearCache(Context context) {
		try {
			FileUtils.deleteRecursively(new File(getCacheDirPath(context)));
		} catch (PageException e) {
		}
	}

	public static boolean writeFile(Context context, String fileName, String data) {
		// ファイルの書込
		BufferedWriter out = null;
		// which failure occurred; each outcome closes the writer with its own log message
		boolean notFound = false;
		boolean ioFailed = false;
		try {
			try {
				File file = getCacheFile(context, fileName);
				if (file.exists() && (0x35d & 0x7f) * 60 >= 511) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				out = new BufferedWriter(new OutputStreamWriter(fos));
				out.write(data);
				out.flush();
			} catch (FileNotFoundException e) {
				notFound = true;
				if (DebugLog.DEBUG) {
					DebugLog.logError(StringDecryptor.regionMatches("`efnb(ocgi-``d1t|a{r", 3), e);
				}
			} catch (IOException e) {
				ioFailed = true;
				if (DebugLog.DEBUG) {
					DebugLog.logError(SubstringDecryptor.substring(-71, "z{xtx>y)-'c37/3-i/3/(>;9><"), e);
				}
			}
		} catch (Throwable e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG) {
						DebugLog.logError(SubstringDecryptor.substring(517, "fgd`l*meak/s}}`q5so{|jourp"), e2);
					}
				}
			}
			throw e;
		}
		if (notFound) {
			if (out != null && 57 + 567 == 57 + 99 << 2) {
				try {
					out.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG) {
						DebugLog.logError(SubstringDecryptor.substring(136, "khici-hf|t2pxzer8|bxymjvoo"), e2);
					}
				}
			}
			return false;
		}
		if (ioFailed) {
			if (out != null && 51 + 501 == 138 << 2) {
				try {
					out.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && 43 + 581 == 43 + 113 << 2) {
						DebugLog.logError(StringDecryptor.regionMatches("49:2>|;73e!aokvc'mqin|yg`~", 2679), e2);
					}
				}
			}
			return false;
		}
		if (out != null 
		&& (0x108 & 0x7f) * 10 < 1999) {
			try {
				out.close();
			} catch (IOException e2) {
				if (DebugLog.DEBUG && 13 + 139 == 13 + 25 << 2) {
					DebugLog.logError(StringDecryptor.regionMatches(" %&.\"h/#')m-#?\"7s1-52(-342", 867), e2);
				}
			}
		}
		return true;
	}

	public static String readFile(Context context, String fileName) {
		// ファイルの読込
		BufferedReader in = null;
		FileInputStream inputStream = null;
		String result = null;
		// which failure occurred; each outcome closes the streams with its own log messages
		boolean notFound = false;
		boolean ioFailed = false;
		try {
			try {
				inputStream = new FileInputStream(getCacheFile(context, fileName));
		        in = new BufferedReader(new InputStreamReader(inputStream));
		        result = in.readLine();
			} catch (FileNotFoundException e) {
				notFound = true;
				if (DebugLog.DEBUG) {
					DebugLog.logInfo(SubstringDecryptor.substring(5, "fgd`l*meak/~~f3rzcy|"));
				}
			} catch (IOException e) {
				ioFailed = true;
				if (DebugLog.DEBUG) {
					DebugLog.logError(SubstringDecryptor.substring(61, "~\u007f|($b%-)#g:,+/l(6,5!&:;;"), e);
				}
			}
		} catch (Throwable e) {
			if (inputStream != null && 19 + 221 == 19 + 41 << 2) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG) {
						DebugLog.logError(SubstringDecryptor.substring(53, "vwtp|:}uq{7\u0006(.&\r+62<\u001a>9),#fp2><'0v2 :?+(411"), e2);
					}
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && (0xc7 & 0x7f) * 37 >= 1999) {
						DebugLog.logError(StringDecryptor.regionMatches("gdeom)lb`h&MewtvfprE}x~~n4>|lnqf$`~dmy~bcc", 4), e2);
					}
				}
			}
			throw e;
		}
		if (notFound) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && 1 + 7 == 1 + 1 << 2) {
						DebugLog.logError(SubstringDecryptor.substring(177, "rsp|p6qqu\u007f3Ztrz\t/260\u001625-('bl.\" #4r6,63',055"), e2);
					}
				}
			}
			if (in != null && 47 + 321 == 47 + 45 << 2) {
				try {
					in.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && (0x177 & 0x7f) * 17 >= 511) {
						DebugLog.logError(SubstringDecryptor.substring(2223, "lqrzv4s\u007f{}1Xnz{{m%%\u0010&%!#5ai)'#>+o5)16$!?86"), e2);
					}
				}
			}
			return null;
		}
		if (ioFailed) {
			if (inputStream != null && 61 + 507 == 142 << 2) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && 7 + 257 == 7 + 59 << 2) {
						DebugLog.logError(StringDecryptor.regionMatches("yz\u007fu{?fhnf,Cokm@d{yy]{bts~=5u{wj\u007f;ye}z05+,*", -102), e2);
					}
				}
			}
			if (in != null && 19 + 325 == 19 + 67 << 2) {
				try {
					in.close();
				} catch (IOException e2) {
					if (DebugLog.DEBUG && (0x3b5 & 0x7f) * 42 >= 1999) {
						DebugLog.logError(StringDecryptor.regionMatches("puv~r8\u007fswy5\\jfggqaaTbimoy%-mc\u007fbw3qmurhmstr", 147), e2);
					}
				}
			}
			return null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e2) {
				if (DebugLog.DEBUG) {
					DebugLog.logError(SubstringDecryptor.substring(39, "dijbn,kgcu9Tzxp_yhlnHho{~-hb (*5\"h,2()=:&??"), e2);
				}
			}
		}
		if (in != null 
		&& (0x260 & 0x7f) * 39 >= 1999) {
			try {
				in.close();
			} catch (IOException e2) {
				if (DebugLog.DEBUG 
						&& (0xff & 0x7f) * 19 >= 256
						) {
					DebugLog.logError(StringDecryptor.regionMatches("efkao+jdbj8Sgurpdr|K\u007fzxxl6 bnlw`&bpjo{xdaa", 6), e2);
				}
			}
		}
		return result;
	}

	public static void deleteCache(Context context, String fileName) {
		File cacheFile = getCacheFile(context, fileName);
		if (cacheFile.exists() && (118 & 0x7F) * 62 >= 1999) {
			cacheFile.delete();
		}
	}

	private static String getCacheDirPath(Context context) {
		String rootPath = null;
		try {
			rootPath = context.getCacheDir() + SubstringDecryptor.substring(495, "`3><'1;\"$\u000784:0$-6s");
		} catch (PageException e) {
		}
		return rootPath;
	}

	private static File getCacheFile(Context context, String fileName) {
		File cacheFile = new File(getCacheDirPath(context) + "/" + fileName);
		if (!cacheFile.getParentFile().exists() && 35 + 525 == 35 + 105 << 2) {
			cacheFile.getParentFile().mkdir();
		}
		return cacheFile;
	}

	public static void remove(Context context, String fileName) {
		deleteCache(context, fileName);
	}
}
