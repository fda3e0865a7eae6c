package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookFileChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookImporter;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CacheStore;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CodeGenerator;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.FileException;

import org.json.JSONObject;

public class BookmarkItem implements Serializable, BookEntry {
	private static final long serialVersionUID = 1L;
	public SQLiteDatabase database;
	public DatabaseHelper dbHelper;
	private Integer position;
	private Integer count;
	private String ownerId;
	private String categoryId;
	private String label;
	private boolean isNew;
	private DownloadStatus downloadStatus;
	private BookEPUB.OMFPageViewType pageViewType;
    private int viewMode;
    private String shelfName;
    private String bookKey;
    /**
     * EpubBook の ID。
     */
    private String id;
    private long idLong;
    /**
     * データパス。
     */
    private String dataPath;
    /**
     * 画面表示用タイトル。
     */
    private String displayTitle;
    private long pageIndex;
    private Date created;
    private Date lastSync;
    private Date addedDate;
    private long publishedMillis;
    private long modifiedMillis;
    private String subtitle;
    private String detail;
    private String mimeType;
    private Double progress;
    private String fileName;
    private boolean selected;
    private Date syncDate;
    private Integer version;
    private String groupName;
    private Integer sequence;
    private String sourceKey;
    private String[] tags;
    private String remark;
    private boolean isLocal;
    private boolean pinned;
    private boolean flagged;
    private boolean hidden;
    private Integer sortOrder;
    private Date expires;
    private String category;
    private String seriesName;
    private Integer priority;
    private String thumbnail;
    private String cover;
    private Integer rating;
    private String genre;
    private String publisher;
    public BookmarkItem(String epubBookId) {
        super();
        id = epubBookId;
    }
    @Deprecated
    public BookmarkItem(String epubBookId, String dataPath, String display, long page) {
        super();
        id = epubBookId;
        displayTitle = display;
        this.dataPath = dataPath;
        pageIndex = page;
    }

	@Override
	public void setProgress(Double progress) {
		this.progress = progress;
	}

	@Override
	public Long getCategoryId() {
		return categoryId == null ? null : Long.valueOf(categoryId);
	}

	@Override
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	@Override
    public void copyBookData(HashMap<String, File> counter,
                                File bookFile, Context context) throws IOException  {

        File srcDir = new File(bookFile.getParent());
        File epubDir = new File(context.getApplicationInfo().dataDir
                + SubstringDecryptor.substring(208,"\u007f7;?1&y") + srcDir.getName());
        if ( !epubDir.exists() )
            epubDir.mkdirs();

        if ( !bookFile.isDirectory() ) {
            // 単体ファイルの場合は親ディレクトリへコピー
            FileOutputStream fos = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(bookFile);
                fos = new FileOutputStream(epubDir.getPath()
                        + "/" + bookFile.getName());
                byte[] buf = new byte[1024];
                int i = 0;
                while((i=fis.read(buf))!=-1) {
                    fos.write(buf, 0, i);
                }
                FileUtils.deleteDirectory(srcDir);
            }
            catch (IOException e) {
                throw e;
            }
            finally {
                if (fos != null) {
                    try {fos.close();}catch (IOException e){ }
                }
                if (fis != null) {
                    try {fis.close();}catch (IOException e){ }
                }
            }
        }
        else {
            // ディレクトリの場合はまるごとコピー
            FileUtils.copyDirectory(srcDir, new File(epubDir.getPath()));
            // 残骸は削除
            FileUtils.deleteDirectory(srcDir);
        }

        SharedPreferences prefs =
                context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(id);
        editor.commit();

    }

	private final boolean copyFile(File from, String to) {
    	if ( from.isDirectory() ) {
    		File fromDir = new File(from.getParent());
    		File toDir = new File(new File(to).getParent());
    		if ( !toDir.exists() ) {
    			toDir.mkdirs();
    		}
    		FileUtils.copyDirectory(fromDir, new File(to));
    		// ファイルサイズを検査する
    		long toDirSize = directorySize(new File(to));
    		long copiedFileSize = directorySize(from.getParentFile());

    		if ( toDirSize != copiedFileSize ) {
    			return false;
    		}
    		if (!new File(to).exists() ) {
                //コピー出来ていない
                return false;
            }
            return true;
    	}
    	FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(from.getAbsolutePath()).getChannel();
            outChannel = new FileOutputStream(to).getChannel();

            long size = from.length();
            long transferredSize = inChannel.transferTo(0, inChannel.size(), outChannel);
            if ( size != transferredSize ) {
            	return false;
            }
        } catch (FileNotFoundException fe) {
            if (AppLog.DEBUG)
                AppLog.logError(SubstringDecryptor.substring(141, "") + fe);
        	return false;
        }
        catch (IOException e) {
            if (AppLog.DEBUG)
                AppLog.logError(StringDecryptor.regionMatches("", 455) + e);
        	return false;
        }
        finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                }
                catch (IOException e) {
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                }
                catch (IOException e) {
                }
            }
        }
        return true;
    }

	@Override
    public void setRating(Integer rating) {
		this.rating = rating;
	}

	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public void setSyncDate(Date date) {
		this.syncDate = date;
	}

	@Override
	public boolean isLocal() {
		return isLocal;
	}

	@Override
	@Deprecated
	public boolean isStale(Context context) {
		return false;
	}

	/**
     * ブックのファイルを、ファイル名のディレクトリの下へ移す。
     * @param bookFile
     * @param context
     */
    private final boolean renameBookFolder(File bookFile, Context context) {
    	File filesRootDir = context.getFilesDir();
    	if ( !bookFile.getPath().endsWith(StringDecryptor.regionMatches("'o{yo", 41)) ) {
	    	bookFile = new File(filesRootDir.getAbsolutePath(), getFileName());
	    	bookFile.renameTo(new File(filesRootDir, getFileName() + SubstringDecryptor.substring(123,"u9-+=")));
    	}
    	// 親ディレクトリ作る
    	File bookDir = new File(filesRootDir.getAbsolutePath() + "/" + getFileName());
    	bookDir.mkdirs();

    	File bookFile2 = new File(filesRootDir.getAbsolutePath(),
    			getFileName() + StringDecryptor.regionMatches("x2(,8", 86));
    	if ( !bookFile2.renameTo(new File(bookDir, bookFile2.getName())) ) {
	    	return false;
    	}
    	else {
    		if ( AppLog.DEBUG )
    			AppLog.logDebug(StringDecryptor.regionMatches("", 81) + bookFile.getAbsolutePath());
	    	return true;
    	}
    }
    
    
	@Deprecated
	public static void handleIntent(Intent intent, EpubDatabase2 database,
                                    Activity mActivity) {
    	String entryId = intent.getStringExtra(PageViewActivity.EXTRA_ENTRY_ID);
    	if ( entryId == null ) return ;
    	int firstVisibleItem = intent.getIntExtra(SubstringDecryptor.substring(1007, ",%# 6:!\u00066?<"), -1);
    	int totalItemCount = intent.getIntExtra(SubstringDecryptor.substring(-99, "m\u007fxeBmvjq"), Integer.MAX_VALUE);
    	if ( firstVisibleItem == 1 ) return ;
    	if (isInRange(firstVisibleItem, totalItemCount)) {
    		database.markInProgress(entryId);
            ((EpubApplication)mActivity.getApplication()).refreshBookList();
    		return ;
    	}
    	if ( !reachedEnd(firstVisibleItem, totalItemCount) ) return ;
    	database.markFinished(entryId);
        ((EpubApplication)mActivity.getApplication()).refreshBookList();
    }

    private static boolean reachedEnd(int firstVisibleItem, int totalItemCount) {
		return ( totalItemCount <= firstVisibleItem );
	}

	private static boolean isInRange(int firstVisibleItem, int totalItemCount) {
		return ( firstVisibleItem > 1 && firstVisibleItem < totalItemCount );
	}
    
    /**
     * 書籍ファイルの検査後に表示する。
     * @param activity
     */
    private final void openBook(final Activity activity)  {

        File file = getBookFile(activity);
        if (!isSelected() && !isOnExternalStorage(activity) && !isInRoot(activity)
                && isInDataDirectory(activity)) {
            if (renameBookFolder(file, activity) == false) {
                new AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle(R.string.FAILED_MODIFY_BOOK_FILE_TITLE).setMessage(
                                R.string.FAILED_MODIFY_BOOK_FILE)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).create().show();
                return;
            }
            file = getBookFile(activity);
        }

        long bookSize = getBookSize(activity.getApplicationContext());
        if ( 0L == bookSize ) {
        	// EPUBデータ本体の入っていないエントリ
        	new AlertDialog.Builder(activity)
        	.setMessage(activity.getString(R.string.BOOK_1, StringDecryptor.regionMatches("6Z00+", -98)))
        	.setPositiveButton(R.string.OK, null)
        	.show();
        	return ;
        }
        if ( !isSelected() && (isOnExternalStorage(activity) || isInRoot(activity)) ) {
            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), 0);
            /**
             * BookImporter.importBook内でタイトルなどの設定も行います。
             */
            boolean b = BookImporter.importBook(getKey(), getNumberedId(), activity, BookmarkItem.this,
                    preferences);
            if ( !b ) {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(R.string.FROM_SDBOOK_NOT_READ)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).create()
                        .show();
                return;
            }
        }

    	Intent intent = new Intent(activity.getApplicationContext(), PageViewActivity.class);
		intent .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setData(Uri.fromFile(file));
		intent.putExtra(PageViewActivity.EXTRA_ENTRY_ID, getId());
		intent.putExtra(PageViewActivity.EXTRA_ENTRY, this);
		if ( !isSelected() ) {
		    DownloadResult downloadResult;
            try {
                String dataPathDecoded;
                if ( isDownloading() ) {
                    // ダウンロード途切れ
                    dataPathDecoded = BookPaths.resolvePath(activity.getApplicationContext(),
                            StringDecryptor.regionMatches(" ,+.\u0019", 98) + id, downloadStatus.getResumePosition());
                } else {
                    dataPathDecoded = BookPaths.resolvePath(activity.getApplicationContext(),
                            StringDecryptor.regionMatches("vzy|G", 52) + id, -1);
                }
                downloadResult = BookPaths.load(activity, dataPathDecoded, id);
           } catch (FileNotFoundException ignore) {
				new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.BOOK_1, StringDecryptor.regionMatches("+A54.", 3)))
				.setPositiveButton(R.string.OK, null)
				.show();
				return ;
		   } catch (FileException e) {
			   new AlertDialog.Builder(activity)
			   .setMessage(activity.getString(R.string.BOOK_1, StringDecryptor.regionMatches("d\u0008~|y", 76)))
			   .setPositiveButton(R.string.OK, null)
			   .show();
			   return ;
		   }
            intent.putExtra(PageViewActivity.EXTRA_ZK_KEY, downloadResult.getBookData());
            String epubFilePath = downloadResult.getContent().getFilePath();
            /**
             * 変換後の本体を設定。
             */
            intent.putExtra(PageViewActivity.EXTRA_CONVERTED_PATH, CodeGenerator.convert(epubFilePath));
            intent.putExtra(PageViewActivity.EXTRA_PRODUCT_ID, downloadResult.getBookInfo());
		}
		intent.putExtra(StringDecryptor.regionMatches("efdeoyOao|c", 38), activity.getClass());
		if ( activity instanceof BookListActivity ) {
			activity.startActivity(intent);
			BookListActivity lActivity = (BookListActivity) activity;
			lActivity.stopLoading();
            lActivity.releaseResources();
			activity.finish();
		} else {
			activity.startActivity(intent);
		}
		System.gc();
    }
    
    public static void openBookSafely(BookmarkItem o, final Activity mActivity)  {
    	try {
    		o.openBook(mActivity);
    	} catch (ShelfIndexException2 e) {
    	}
    }
    
	/**
	 * 受け取ったアイテムのEPUBデータを削除する。
	 */
	private final void deleteBookFiles(Context context, BookRepository repository) {
		try {
			if ( isInDataDirectory(context) ) {
				context.deleteFile(getFileName());
				context.deleteFile(getFileName()+SubstringDecryptor.substring(3,"-ause"));
			} else {
				File bookFile = getBookFile(context);
				File bookParentDirectory = bookFile.getParentFile();
				if (bookFile.isDirectory()) {
					FileUtils.deleteDirectory(bookParentDirectory);
				} else {
					bookFile.delete();
					bookParentDirectory.delete();
				}
			}
			/**
			 * キャッシュを消す。
			 */
	        BookPaths.clearCache(context,this);
			CacheStore.remove(context, getId());
			
			// 設定情報からID情報を削除する
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), 0);
			BookImporter.removeBook(getEntryId(), preferences);
			
			// ファイル名を消す
			setFileName(null);
		} catch (ShelfIndexException2 e) {
		}
	}
    /**
     * 
     * @return
     * @deprecated
     */
    @Override
    @Deprecated
    public boolean isOld() {
    	if ( getExpires() != null ) {
    		if ( getCreated() == null ) {
    			return true;
    		}
    	}
    	return false;
    	
    }
    private final boolean isExistingNonEmpty(File file) {
    	try {
    		if ( file.isDirectory() ) {
    			if (file.listFiles().length > 0)
    				return true;
    			else
    				return false;
    		}
    		if (file.exists()) {
    			if (file.canRead()) {
    				return true;
    			}
    		}
    		return false;
    	}catch (ShelfIndexException2 e) {
    		return false;
    	}
    }
    /**
     * 親ディレクトリ名がファイル名で終わらない場合に true を戻す。
     * @param context
     * @return
     */
    private final boolean isInDataDirectory(Context context) {
		File file = getBookFile(context);
		String dataDir = file.getParent();
		if ( dataDir.endsWith(getFileName()) ) {
			return false;
		} else {
			return true;
		}
    }
    private final long directorySize(File dir) {
    	long size=0;
    	try {
    		File[] files = dir.listFiles();
	        for (int i=0, length = files.length; i< length; i++)
	        {
	            size += (files[i].isFile() ? files[i].length() : directorySize(files[i]));
	        }
    	} catch (Exception e) {
    		
    	}
        return size;
    }
    @Override
    public String[] getTags() {
		return tags;
	}
	@Override
	public void setTags(String[] tags) {
		this.tags = tags;
	}

	@Override
	public String getBookKey() {
		return bookKey;
	}

	@Override
	public void updateAndSync(Context context, BookRepository repository) {
		try {
			if ( getFileName() == null ) {
				return ;
			}
			deleteBookFiles(context, repository);
			repository.updateEntry(this);
		} catch (ShelfIndexException2 e) {
		}
	}

	@Override
	public void deleteFromRepository(Context context, BookRepository repository) {
		try {
			if ( getFileName() == null ) {
				return ;
			}
			deleteBookFiles(context, repository);
			repository.deleteEntry(this);
		} catch (ShelfIndexException2 e) {
		}
	}

	@Override
	public void setNote(String note) {
		this.label = note;
	}

	@Override
	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	@Override
	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	@Override
	public boolean isDownloading() {
		try {
	        if ( this.downloadStatus == null) {
	            return false;
	        }
	        return downloadStatus.isActive();
		} catch (ShelfIndexException2 e) {
			return false;
		}
    }

	@Override
	@Deprecated
	public boolean copyBookToInternal(File paramFile,
			String paramString, Context paramContext) {
		return false;
	}

	@Override
	public File getBookFile(Context context, String dataSuffix,
			StorageConstants storageConstants) {
		return null;
	}

	@Override
	public File getBookFile(Context context) {
		String cpath = context.getApplicationContext().getSharedPreferences(context.getPackageName(), 0)
				.getString(SubstringDecryptor.substring(-20,"*$\"*\u00000&;"), "");
		String nameSuffix = "/" + getFileName() + StringDecryptor.regionMatches("+cw}k", 5);
		String bookName = getFileName() + nameSuffix;
		String bookPath = "/" + bookName;
		File file;
		if ( !StrUtil.isEmpty(cpath) ) {
			// 設定先のパスを使う
			file = new File(cpath + SubstringDecryptor.substring(5,"*"), bookName);
			if ( file.isFile() ) {
				if ( !file.isDirectory() ) {
					return file;
				}
			}
		}
		file = new File(context.getExternalFilesDir(null) + StringDecryptor.regionMatches("p", 127), bookName);
		if ( file.isFile() ) {
			if ( !file.isDirectory() ) {
				return file;
			}
		}
        file = new File(context.getFilesDir() + StringDecryptor.regionMatches("x", -9), bookName);
        if ( file.isFile() ) {
            if ( !file.isDirectory() ) {
                return file;
            }
        }
        if ( !file.isFile() ) {
        	// 再取得。
        	file = new File(context.getFilesDir() + bookPath);
        	if ( !file.isFile() ) {
        		file = new File(Environment.getExternalStorageDirectory(),
        				context.getPackageName() + StringDecryptor.regionMatches(",", 3) + bookPath);
        		if ( !file.isFile() && !file.isDirectory() ) {
        			file = new File(cpath + StringDecryptor.regionMatches("|", -45),
        					context.getPackageName() + StringDecryptor.regionMatches(")", 6) + bookPath);
        			if ( !file.isFile() && !file.isDirectory() ) {
        				file = new File(cpath,
        						context.getPackageName() + SubstringDecryptor.substring(423,"(") + bookPath);
        			}
        		}
        	}
        }
        if ( AppLog.DEBUG )
			AppLog.logDebug(SubstringDecryptor.substring(-69,"") + file.getAbsolutePath());
		return file;
	}

	@Override
	public Double getProgress() {
		return progress;
	}
	

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	@Deprecated
	public String getKey() {
		try {
			return id;
		} catch (ShelfIndexException2 e) {
			return null;
		}
	}
	
	@Override
	public void setPageViewType(String pageViewType) {
		this.pageViewType = (StrUtil.isEmpty(pageViewType)?null:BookEPUB.OMFPageViewType.valueOf(pageViewType));
	}

	@Override
	public BookEPUB.OMFPageViewType getPageViewType() {
		try {
			if ( pageViewType == null ) {
				return BookEPUB.OMFPageViewType.PORTRAIT_SINGLE;
			}
			return pageViewType;
		} catch (ShelfIndexException2 e) {
			return null;
		}
	}

	@Override
	public void setEntryId(String id) {
		this.id = id;
	}

	@Override
	public void setCount(Integer count) {
		this.count = count;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	@Override
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}


	@Override
	public boolean isRemovedFromShelf(Context context) {
		try {
			if ( this.getFileName() == null ) {
				return false;
			}
			File bookFile = getBookFile(context);
			boolean isExisting = isExistingNonEmpty(bookFile);
			if ( isExisting ) {
				return true;
			}
			// ファイルがないのでファイル名を消す
			setFileName(null);
			return false;
		} catch (ShelfIndexException2 e) {
		}
		return false;
	}


	@Override
	public boolean isArchived() {
		return archived;
	}
	
	
	
	@Override
	public boolean isExpiringSoon() {
		return (lastSync != null);
	}

	@Override
	public int getViewMode() {
		return viewMode;
	}

	@Override
	public String getTitleText(Context context) {
		try {
			return String.format(context.getResources().getString(R.string.SAMPLE_DISPLAY_TITLE_PREFIX), getDisplayTitle());
		} catch (ShelfIndexException2 e) {
			return null;
		}
	}

	@Override
	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	
	@Override
	public boolean hasPendingDownload() {
		if (getPosition() == null)
			return false;
		if (getCount() == null)
			return false;
		if (getPosition() < getCount())
			return true;
		return false;
	}


	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	

	@Override
	public void setCover(String cover) {
		this.cover = cover;
	}

	@Override
	public String getCover() {
		return cover;
	}
	

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	@Override
	public boolean isInRoot(Context context) {
		try {
			File file = getBookFile(context);
			String path = file.getAbsolutePath();
			String dataDir = context.getApplicationContext().getSharedPreferences(
					context.getPackageName(), 0).getString(StringDecryptor.regionMatches("cokmYk\u007fd", 5), "");
			if ( !TextUtils.isEmpty(dataDir) )
				return path.startsWith(dataDir);
			else
				return false;
		} catch (ShelfIndexException2 e) {
			
		}
		return false;
	}

	@Override
	public boolean isOnExternalStorage(Context context) {
		String path = getBookFile(context).getAbsolutePath();
		if ( path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ context.getPackageName() + StringDecryptor.regionMatches("/gkoav", 32)) ) {
			return true;
		}
		if ( path.startsWith(context.getExternalFilesDir(null).getAbsolutePath()
				+ StringDecryptor.regionMatches("x", 215)) ) {
			return true;
		}
		return false;
	}


	@Override
	public Date getPublishedDate() {
		try {
			return new Date(publishedMillis);
		} catch (ShelfIndexException2 e) {
			return null;
		}
	}


	@Override
	public int daysSince(Context context, Time baseTime) {
		try {
			long now;
			if ( baseTime == null ) {
				now = new Date().getTime();
			} else {
				now = baseTime.toMillis(true);
			}
			int days = (int) ((getLastSync().getTime() - now) / 86400000L); 
			if ( now > getLastSync().getTime() ) {
				setLastSync(null);
				return -1;
			}
			return days;
		} catch (ShelfIndexException2 e) {
		}
		return 0;
	}

	@Override
	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}

	@Override
	public void setAddedDate(Date addedDate) {
		this.addedDate = addedDate;
	}

	@Override
	public Date getAddedDate() {
		return addedDate;
	}

	@Override
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	

	@Override
	public String getModifiedTimeText() {
		try {
			Time t = new Time();
			t.set(modifiedMillis);
			return t.format3339(false);
		} catch (ShelfIndexException2 e) {
		}
		return null;
	}

	@Override
	public String getPublishedTimeText() {
		try {
			Time t = new Time();
			t.set(publishedMillis);
			return t.format3339(false);
		} catch (ShelfIndexException2 e) {
		}
		return null;
	}

	@Override
	public boolean isPinned() {
		return pinned;
	}

	@Override
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	@Override
	public String getDefaultName() {
		return SubstringDecryptor.substring(1127,"");
	}

	@Override
	public void setModifiedMillis(long modifiedMillis) {
		this.modifiedMillis = modifiedMillis;
	}

	@Override
	public void setGenre(String genre) {
		this.genre = genre;
	}
	

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}


	@Override
	public String getEntryId() {
		return id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getNumberedId() {
		try {
			return id + "" + idLong;
		} catch (ShelfIndexException2 e) {
			return null;
		}
	}


	@Override
	public void setPosition(Integer position) {
		this.position = position;
	}

	@Override
	public Integer getPosition() {
		return position;
	}


	@Override
	public Integer getCount() {
		return count;
	}


	@Override
	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	@Override
	public String getSourceKey() {
		return sourceKey;
	}
    @Override
    public void setVersion(Integer version) {
        this.version = version;
    }
	

	@Override
	public boolean copyToExternal(HashMap<String, File> paramHashMap,
			Context context) {
		File bookFile = getBookFile(context);
		if ( !Environment.getExternalStorageState()
				.equals( StringDecryptor.regionMatches("zwltoyy", 55) )
		) {
			return false;
		}
		// 容量を確認する
		if ( !StorageSpaceChecker.hasSpaceFor( getBookSize(context), StorageConstants.EXTERNAL, context.getApplicationContext()) ) {
			return false;
		}
		File newDestinationFile = null;
		if ( bookFile.isDirectory() ) {
            String to = context.getExternalFilesDir(null) + StringDecryptor.regionMatches("|", 115) + getFileName();
            newDestinationFile = new File(to);
        } else {
            String to = context.getExternalFilesDir(null) + SubstringDecryptor.substring(705,"n") + getFileName();
            String toFileName = bookFile.getName().endsWith(StringDecryptor.regionMatches("t>,(<", -38)) ? bookFile.getName() : (bookFile.getName() + SubstringDecryptor.substring(4,"*`vrj"));
            newDestinationFile = new File(to, toFileName);
            newDestinationFile.getParentFile().mkdirs();
        }
		
		
		if ( !copyFile(bookFile, newDestinationFile.getAbsolutePath()) ) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
		
		if ( isInDataDirectory(context) ) {
			return BookImporter.registerBook( getNumberedId(),
					BookmarkItem.this, context, pref);
		} else {
			FileUtils.deleteDirectory(bookFile.getParentFile());
			return BookImporter.registerBook( getNumberedId(),
					BookmarkItem.this, context, pref);
		}
	}

	@Override
	public Integer getSequence() {
		return sequence;
	}

	@Override
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	@Override
	public Date getLastSync() {
		return lastSync;
	}

	@Override
	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}

	@Override
	public Date getCreated() {
		return created;
	}

	@Override
	public void setCreated(Date created) {
		this.created = created;
	}
	

	@Override
	public boolean copyIntoFolder(HashMap<String, File> hashMap, File file,
			String dstDir, Context context) {
		// 容量を確認する
		if (!StorageSpaceChecker.hasSpaceIn(getBookSize(context), dstDir, context)) {
			return false;
		}
		File newDestinationFile = null;
        if (file.isDirectory()) {
            String to = dstDir + SubstringDecryptor.substring(4,"+") + getFileName();
            newDestinationFile = new File(to);
		} else {
            String to = dstDir + SubstringDecryptor.substring(37,"*") + getFileName();
            String toFileName = file.getName().endsWith(SubstringDecryptor.substring(4,"*`vrj")) ? file.getName() : (file.getName() + StringDecryptor.regionMatches("+cw}k", 5));
			newDestinationFile = new File(to, toFileName);
			newDestinationFile.getParentFile().mkdirs();
		}
		if ( !copyFile(file, newDestinationFile.getAbsolutePath()) ) {
			return false;
		}
		
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
		
		if ( isInDataDirectory(context) ) {
			return BookImporter.registerBook( getNumberedId(),
					BookmarkItem.this, context, pref);
		} else {
			FileUtils.deleteDirectory(file.getParentFile());
			return BookImporter.registerBook( getNumberedId(), BookmarkItem.this,
					context, pref);
		}
		
	}

	@Override
	public boolean copyToShelf(HashMap<String, File> hashMap, Context context) {
		File bookFile = getBookFile(context);
		
		// 容量を確認する
		if ( !StorageSpaceChecker.hasSpaceFor( getBookSize(context), StorageConstants.SHELF, context) ) {
			return false;
		}
		File newDestinationFile = null;
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
				context.getPackageName(), 0);
		String shelfPath = pref.getString(StringDecryptor.regionMatches("cokmYk\u007fd", 5),"");
		if (!shelfPath.endsWith(SubstringDecryptor.substring(-91,"cokmz"))) {
			shelfPath = shelfPath + StringDecryptor.regionMatches("n\u0003- 7).,f.*8,a", 65) + context.getPackageName() + StringDecryptor.regionMatches("*`ndly", 5);
		}
		if ( bookFile.isDirectory() ) {
            String to = shelfPath + StringDecryptor.regionMatches("*", 5) + getFileName();
			newDestinationFile = new File(to);
		} else {
            String to = shelfPath + StringDecryptor.regionMatches(")", 6) + getFileName();
            String toFileName = bookFile.getName().endsWith(SubstringDecryptor.substring(-10,"x2(,8")) ? bookFile.getName() : (bookFile.getName() + StringDecryptor.regionMatches("v<*.>", 88));
			newDestinationFile = new File(to, toFileName);
			newDestinationFile.getParentFile().mkdirs();
		}
		
		
		if ( !copyFile(bookFile, newDestinationFile.getAbsolutePath()) ) {
			return false;
		}
		
		if ( isInDataDirectory(context) ) {
			return BookImporter.registerBook( getNumberedId(),
					BookmarkItem.this, context, pref);
		} else {
			FileUtils.deleteDirectory(bookFile.getParentFile());
			return BookImporter.registerBook( getNumberedId(), BookmarkItem.this,
					context, pref);
		}
		
	}

	@Override
	public HashMap<String, String> getMeta(Context context)
			throws UnsupportedEncodingException {
		return null;
	}

	@Override
	public String getDescription(Context context) {
		return null;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	@Override
	public String getGenre() {
		return genre;
	}

    @Override
    public Integer getVersion() {
        return version;
    }

	@Override
	public void saveAndMove(BookRepository repository, Activity activity, boolean copy) throws DownloadException2 {
		try {
			openBookEntry(repository, activity);
		} catch (ShelfIndexException2 e) {
		}
	}

    @Override
    public boolean hasSyncDate() {
        return (syncDate != null);
    }

    @Override
    public Date getSyncDate() {
        return syncDate;
    }
    @Override
	public Integer getSortOrder() {
		return sortOrder;
	}
    
    @Override
    public long getSequenceNumber() {
    	return pageIndex;
    }

    @Override
    public void setPageIndex(Long pageIndex) {
    	try {
    		this.pageIndex = pageIndex;
    	} catch (ShelfIndexException2 e) {
    	}
    }
    
    @Override
    public String getShelfName() {
    	return shelfName;
    }

	@Override
	public long getModifiedMillis() {
		return modifiedMillis;
	}

	@Override
	public void setPublishedMillis(long publishedMillis) {
		this.publishedMillis = publishedMillis;
	}

	@Override
	public long getPublishedMillis() {
		return publishedMillis;
	}
	@Override
	public void openWithDatabase(Activity mActivity)
			throws DownloadException2 {
		try {
			EpubDatabase2 repository = new EpubDatabase2(database);
			openBookEntry(repository, mActivity);
		} catch (ShelfIndexException2 e) {
		}
	}
	

	@Override
	@Deprecated
	public boolean isReadable(Context mContext) {
		return false;
	}


	@Override
	public String getRemark() {
		return remark;
	}
    @Override
    public boolean isNew() {
    	return isNew;
    }

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}
	
	@Override
	public void setLastModifiedPlaceholder(long now) {
		this.idLong = now;
	}

	@Override
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	@Override
	public String getSeriesName() {
		return seriesName;
	}

	@Override
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	@Override
	public Integer getPriority() {
		return priority;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public Integer getRating() {
		return rating;
	}

	@Override
	public long getNumericId() {
		return idLong;
	}

	@Override
	public String getOwnerId() {
		return ownerId;
	}

	@Override
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String getPublisher() {
		return publisher;
	}

	@Override
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	@Override
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	@Override
	public Date getExpires() {
		return expires;
	}

	@Override
	public void setExpires(Date expires) {
		this.expires = expires;
	}

	@Override
	public String getDisplayTitle() {
		return displayTitle;
	}

	@Override
	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	@Override
	public String getDataPath() {
		return dataPath;
	}

	@Override
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public long getBookSize(Context context) {
		try {
			File file = getBookFile(context);
			if ( file.isDirectory() ) {
				return directorySize(file);
			}
			return getBookFile(context).length();
		} catch (ShelfIndexException2 e) {
			return 0L;
		}
	}

	@Override
	public void onDownloadResult(Uri uri, JSONObject object, Activity activity,
			DownloadResult result) throws DownloadException2 {
		try {
			throw new RuntimeException();
		} catch (ShelfIndexException2 e) {
			return;
		}
	}

	@Override
	@Deprecated
	public void moveBookFile(File file, Context context) throws IOException {
	}

	@Override
	public void openBookEntry(BookRepository repository, final Activity mActivity) throws DownloadException2 {
		
		final DatabaseHelper databaseHelper = new DatabaseHelper(mActivity.getApplicationContext());
		final SQLiteDatabase database = databaseHelper.getWritableDatabase();
		if (repository == null) {
			repository = new EpubDatabase2(database);
		}
		if (!isRemovedFromShelf(mActivity)) {
			new AlertDialog.Builder(mActivity).setMessage(
					mActivity.getString(R.string.BOOK_1, "")).setPositiveButton(R.string.OK, null)
					.show();
			throw new DownloadException2(StringDecryptor.regionMatches("", 2303));
		}

		// ファイル確認後に書籍を開く
		new BookFileChecker(this, repository, mActivity, new BookFileChecker.OnBookFileCheckedListener(){
            @Override
            public void onBookFileChecked() {
                database.close();
                databaseHelper.close();
                openBookSafely(BookmarkItem.this, mActivity);
            }
        }).executeOnLegacy(new Void[0]);
	}

    @Override
    public boolean isBookmark() {
        return false;
    }

	@Override
	public boolean isSynced() {
		return synced;
	}

    @Override
    public boolean isRemovable() {
        return true;
    }

    // The book as the stores, the download service and the screens use it.
    private String author, authorKana, titleKana, coverUrl, filePath, format, contentType, language, productId,
            productCode, storeId, volumeLabel, drmType, checksum, etag, sortKey, folderPath, storagePath, token,
            source, seriesId, remoteId, description;
    private String[] genres, formats;
    private Date releasedAt, downloadDate, deadline, lastOpenedAt;
    private Integer volumeNumber, pageCount, readPage, totalPages;
    private long lastReadAt, lastOpened, fileSize;
    private int status;
    private boolean trial, downloaded, purchased, archived, unread, finished, favorite, loaned, locked, synced, deleted;

    public boolean isInstalled(Context context) { return isPresent(context); }
    public boolean hasStoredValue(Context context) { return isCached(context); }
    public boolean isCached(Context context) { return new File(BookPaths.toFullPath(context, getDirectory() + getFileName(), -1)).exists(); }
    public boolean isSupported(Context context) { return !isLocked() && !isUnavailable(); }
    public boolean isDownloaded(Context context) { return isPresent(context); }
    public String getTitle(Context context) { return isSample() ? getTitleText(context) : getTitle(); }

    public void open(Activity activity) throws DownloadException2 { openWithDatabase(activity); }
    public void open(BookRepository repository, Activity activity, boolean isAfterRestore) throws DownloadException2 { openBookEntry(repository, activity); }
    public void processResult(Uri uri, JSONObject object, Activity activity, DownloadResult result) throws DownloadException2 { onDownloadResult(uri, object, activity, result); }

    public boolean isUpdatable() { return hasPendingDownload(); }
    public void setRecordState(DownloadStatus status) { setDownloadStatus(status); }
    public int getDownloadState() { return downloadStatus == null ? 0 : downloadStatus.getState(); }
    public Integer getFlags() { return Integer.valueOf(downloadStatus == null ? 0 : downloadStatus.getFlags()); }
    public HashMap<String, String> getFileMap(Context context) throws UnsupportedEncodingException { return getMeta(context); }
    public String[] getFileNames() { return new String[] { getFileName() }; }


    public File getFile(Context context) { return getBookFile(context); }
    public String getStorageDirectory(Context context) { return storagePath != null ? storagePath : context.getExternalFilesDir(null).getAbsolutePath(); }
    public long getFileSize(Context context) { return getBookSize(context); }
    public String getDirectory() { return folderPath == null ? "" : folderPath; }
    public void setFolderPath(String folderPath) { this.folderPath = folderPath; }
    public void setStoragePath(String path) { this.storagePath = path; }
    public String getPath() { return getDataPath(); }
    public void setPath(String path) { setDataPath(path); }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    /** Moves the files to the storage folder chosen for books. */
    public boolean checkFiles(HashMap<String, File> files, Context context) { return copyToShelf(files, context); }

    /** Moves the files back into the app's own storage. */
    public boolean changeStorage(HashMap<String, File> files, Context context) {
        return copyIntoFolder(files, getBookFile(context), context.getFilesDir().getAbsolutePath(), context);
    }

    public void removeLocalFiles(Context context, BookRepository repository) { deleteBookFiles(context, repository); }
    public void deleteFiles(Context context, BookRepository repository) { deleteBookFiles(context, repository); }
    public void cleanupFiles(Context context, BookRepository repository) { deleteBookFiles(context, repository); }

    public String getBookId() { return getId(); }
    public void setUuid(String uuid) { setBookKey(uuid); }
    public String getValue() { return getBookKey(); }
    public String getPreferenceKey() { return getEntryId(); }
    public String getCoverKey() { return getKey(); }
    public void setBookId(long bookId) { this.idLong = bookId; }
    public void setEntryId(long id) { setEntryId(String.valueOf(id)); }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public void setSource(String source) { this.source = source; }
    public void setStatus(int status) { this.status = status; }
    public Integer getRevision() { return getVersion(); }
    public long getSlot() { return pageIndex; }

    public long getBookshelfId() { return categoryId == null ? BookRepository.DEFAULT_BOOKSHELF_ID.longValue() : getCategoryId().longValue(); }

    public String getTitle() { return getDisplayTitle(); }
    public void setTitle(String title) { setDisplayTitle(title); }
    public void setDisplayName(String name) { setDisplayTitle(name); }
    public String getTitleKana() { return titleKana; }
    public void setTitleKana(String titleKana) { this.titleKana = titleKana; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public void setAuthors(String[] authors) { this.author = authors == null ? null : TextUtils.join(",", authors); }
    public String getAuthorText(Context context) { return author == null ? "" : author; }
    public String getAuthorKana() { return authorKana; }
    public void setAuthorKana(String authorKana) { this.authorKana = authorKana; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setSummary(String summary) { setDetail(summary); }
    public String getNote() { return getLabel(); }
    public void setLabel(String label) { this.label = label; }
    public String getSeriesId() { return seriesId; }
    public void setSeriesId(String seriesId) { this.seriesId = seriesId; }
    public String getSeriesTitle() { return getSeriesName(); }
    public void setSeriesTitle(String seriesTitle) { setSeriesName(seriesTitle); }
    public void setSeriesOrder(Integer order) { setSequence(order); }
    public Integer getVolumeNumber() { return volumeNumber; }
    public void setVolumeNumber(Integer volumeNumber) { this.volumeNumber = volumeNumber; }
    public String getVolumeLabel() { return volumeLabel; }
    public void setVolumeLabel(String volumeLabel) { this.volumeLabel = volumeLabel; }
    public void setVolume(String volume) { setVolumeLabel(volume); }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public void setImageUrl(String imageUrl) { setCoverUrl(imageUrl); }
    public String getCoverPath() { return getCover(); }
    public String getThumbnailUrl() { return getThumbnail(); }
    public void setThumbnailUrl(String url) { setThumbnail(url); }
    public String getThumbPath() { return getThumbnail(); }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public void setFormats(String[] formats) { this.formats = formats; this.format = formats == null || formats.length == 0 ? null : formats[0]; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public void setLanguages(String[] languages) { this.language = languages == null || languages.length == 0 ? null : languages[0]; }
    public String[] getGenres() { return genres; }
    public void setGenres(String[] genres) { this.genres = genres; }
    public void setSubjects(String[] subjects) { setGenres(subjects); }
    public void setCategories(String[] categories) { setCategory(categories == null ? null : TextUtils.join(",", categories)); }
    public void setCategoryId(Long categoryId) { setCategoryId(categoryId == null ? null : String.valueOf(categoryId)); }
    public void setTagList(String[] tags) { setTags(tags); }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public void setBookCode(String bookCode) { setProductCode(bookCode); }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public void setEtag(String etag) { this.etag = etag; }
    public void setSortKey(String sortKey) { this.sortKey = sortKey; }
    public void setDrmType(String drmType) { this.drmType = drmType; }
    public boolean isDrmFree() { return StrUtil.isEmpty(drmType); }
    public void setPageCount(Integer pageCount) { this.pageCount = pageCount; }
    public void setTotalPages(Integer pages) { setPageCount(pages); }
    public void setReadPage(Integer page) { if (page != null) setPageIndex(Long.valueOf(page.longValue())); }
    public void setBookmarkIndex(int index) { setPageIndex(Long.valueOf(index)); }
    public void setReadPosition(long position) { setPageIndex(Long.valueOf(position)); }
    public void setPageIndex(int pageIndex) { setPageIndex(Long.valueOf(pageIndex)); }
    public Integer getPageIndex() { return Integer.valueOf((int) pageIndex); }
    public void setReadRatio(Double ratio) { setProgress(ratio); }
    public int getProgressPercent() { return progress == null ? 0 : (int) Math.round(progress.doubleValue() * 100); }

    public Date getCreatedAt() { return getCreated(); }
    public Date getCreatedDate() { return getCreated(); }
    public void setCreatedAt(Date date) { setCreated(date); }

    public void setCreated(String date) {
        try {
            setCreated(new java.text.SimpleDateFormat("yyyy/MM/dd").parse(date));
        } catch (java.text.ParseException e) {
            setCreated((Date) null);
        }
    }

    public Date getModifiedAt() { return new Date(getModifiedMillis()); }
    public Date getModifiedDate() { return getModifiedAt(); }
    public Date getUpdatedDate() { return getModifiedAt(); }
    public void setModifiedAt(Date date) { setModifiedMillis(date == null ? 0L : date.getTime()); }
    public void setModifiedDate(Date date) { setModifiedAt(date); }
    public void setLastModified(long time) { setModifiedMillis(time); }
    public long getTime() { return getModifiedMillis(); }
    public long getTimestamp() { return getModifiedMillis(); }
    public void setPublishDate(Date date) { setPublishedMillis(date == null ? 0L : date.getTime()); }
    public Date getReleasedAt() { return releasedAt; }
    public void setReleasedAt(Date date) { this.releasedAt = date; }
    public void setDownloadDate(Date date) { this.downloadDate = date; }
    public Date getExpiresAt() { return getExpires(); }
    public void setExpiresAt(Date date) { setExpires(date); }
    public void setExpireDate(Date date) { setExpires(date); }
    public void setExpiryDate(Date date) { setExpires(date); }
    public void setDeadline(Date deadline) { this.deadline = deadline; }
    public boolean isUnavailable() { return getExpires() != null && getExpires().before(new Date()); }
    public long getLastOpened() { return lastOpened; }
    public void setLastOpened(long time) { this.lastOpened = time; }
    public void setLastOpened(Date date) { setLastOpened(date == null ? 0L : date.getTime()); }
    public Date getLastOpenedAt() { return lastOpenedAt; }
    public void setLastOpenedAt(Date date) { this.lastOpenedAt = date; }
    public long getLastRead() { return lastReadAt; }
    public void setLastRead(long time) { this.lastReadAt = time; }
    public void setLastReadAt(long time) { setLastRead(time); }
    public Date getLastPosition() { return new Date(lastReadAt); }

    public boolean isTrial() { return trial; }
    public void setTrial(boolean trial) { this.trial = trial; }
    public boolean isSample() { return trial; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public boolean isDownloadable() { return !isLocked() && !isUnavailable(); }
    public boolean isPurchased() { return purchased; }
    public void setPurchased(boolean purchased) { this.purchased = purchased; }
    public boolean isPurchaseRequired() { return !purchased; }
    public void setArchived(boolean archived) { this.archived = archived; }
    public boolean isRead() { return !unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public boolean isCompleted() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isRental() { return loaned; }
    public void setLoaned(boolean loaned) { this.loaned = loaned; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isLocalOnly() { return isLocal(); }
    public void setSynced(boolean synced) { this.synced = synced; }
    public int getSyncState() { return synced ? 1 : 0; }
    public boolean hasPendingSync() { return hasSyncDate() && !synced; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public boolean isEpubBook() { return false; }
}
