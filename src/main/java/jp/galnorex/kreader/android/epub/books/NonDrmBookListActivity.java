package jp.galnorex.kreader.android.epub.books;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.SettingsManager;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.EpubBookmarkException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubBookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.widget.CustomDrawerLayout;
import jp.galnorex.kreader.android.epub.widget.DrawerMenuView;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.cdjapan.ebook.android.R;

public class NonDrmBookListActivity extends KreaderActivity {

	public static final String EXTRA_KEY = "";
	public static final String EXTRA_OPEN_BOOK = "openBook";
	public static final String EXTRA_BOOK_ID = "bookId";
	
	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}
	
	public static final int[] sortOrderValues = {SettingsManager.SortKeys.first.getLabelResId(), SettingsManager.SortKeys.second.getLabelResId()};
	private DrawerMenuView drawerMenu;
	/** 書籍一覧ページのドロワーレイアウト */
	private CustomDrawerLayout drawerLayout2;
	/** 書籍一覧ページのアクションバードロワートグル */
	public ActionBarDrawerToggle drawerToggle;
	/**
	 * アラートダイアログクラス
	 */
	public Dialog alertDialog;

	@Override
	public EpubDatabase2 getDataSource() {
		return null;
	}

	@Override
	public void onSetupContent() {
	}

	@Override
	public void onSetupViews() {
	}

	@Override
	public void closeDrawerMenu() {
		try {
			this.drawerLayout2.closeDrawers();
		} catch (final EpubBookmarkException ignore) {
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Pass any configuration change to the drawer toggle
			this.drawerToggle.onConfigurationChanged(newConfig);
		} catch (final EpubBookmarkException ignore) {
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		final boolean openBook;
		final String bookId;
        setContentView(R.layout.non_drm_book_list);
        
        // ドロワーメニューを表示する
		this.drawerLayout2 = (CustomDrawerLayout) this.findViewById(R.id.drawer_layout);
		this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout2, R.drawable.header_drawer_menu, R.string.OK, R.string.CANCEL) {
			@Override
			public void onDrawerClosed(final View view) {
				// 何もしない
			}
			
			@Override
			public void onDrawerOpened(final View drawerView) {
				// 何もしない
			}
		};
		drawerLayout2.setDrawerListener(this.drawerToggle);

		this.drawerMenu = (DrawerMenuView) findViewById(R.id.drawermenu);
		this.drawerMenu.setup(this);
        
    	// ActionBarからホームボタンの表示を消す。
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		HomeDisplayDisabler.disableHomeDisplay(this);
    	}

    	// ActionBarのホームボタンを有効にする。
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		HomeButtonEnabler.enableHomeButton(this);
    	}
        
        // 本棚のタイトルを表示する
        setTitle(R.string.NON_DRM_BOOKLIST_ACTIVITY_TITLE);
        
        final Intent intent = getIntent();
        // 他のアプリから渡された EPUB はライブラリに取り込んでから開く
        final Uri data = intent.getData();
        openBook = data != null ? importBookFromUri(this, data) : intent.getBooleanExtra(StringDecryptor.regionMatches("fznbOa`{", 9), false);
        bookId = data != null ? FileUtils.getFileName(this, data) : intent.getStringExtra(SubstringDecryptor.substring(5, "gihc@n"));
        
        // 利用準備ができているか確認する
        if (AppPreferences.isReady(this)) {
        	openBook(this.getApplicationContext(), openBook, bookId);
        } else {
        	// 準備ができていない場合は確認ダイアログを表示する
 			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.NON_DRM_BOOKLIST_DIALOG_MESSAGE);
            builder.setPositiveButton(R.string.NON_DRM_BOOKLIST_DIALOG_POSITIVE_BUTTON, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					openBook(NonDrmBookListActivity.this.getApplicationContext(), openBook, bookId);
				}
			});
            builder.setNegativeButton(R.string.NON_DRM_BOOKLIST_DIALOG_NEGATIVE_BUTTON, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			});
            builder.setOnKeyListener(new OnKeyListener() {
    			@Override
    			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    				return keyCode == KeyEvent.KEYCODE_BACK;
    			}
    		});
            builder.setCancelable(false);
            this.alertDialog = builder.create();
            this.alertDialog.show();
            return;
        }
}
   
    public static boolean importBookFromUri(final Context context, final Uri uri) {
    	final String scheme = uri.getScheme();
    	
        if (SubstringDecryptor.substring(62, "xv,$").equals(scheme)) {
        	return moveFileToLibrary(context, new File(uri.getPath()));
        	
        } else if (SubstringDecryptor.substring(126, "=0nugmp").equals(scheme)) {
    		final String path = FileUtils.getFilePath(context, uri);
    		
    		if (StringUtils.isEmpty(path) == false) {
    			return moveFileToLibrary(context, new File(path));
    			
    		} else {
    	    	InputStream is = null;
    	    	FileOutputStream fos = null;
    			
    	    	try {
    				final File dir = new File(getBookStorageDir(context));
    				
    				if (dir.exists() == false && dir.mkdirs() == false) {
    					return false; // ディレクトリが無く、無理やり作ることも出来ない
    				}
    				
    				final File file = new File(dir, FileUtils.getFileName(context, uri));
    				
    				if (isInsideDir(dir, file) == false) {
    					return false; // ライブラリのディレクトリ外には書き込まない
    				}
    				
    		        is = context.getContentResolver().openInputStream(uri);
    		        fos = new FileOutputStream(file.getAbsolutePath());
    		        
    		        final byte[] buffer = new byte[1024];
    		        int bytesLength;
    		        
    		        while ((bytesLength = is.read(buffer)) > 0) {
    		            fos.write(buffer, 0, bytesLength);
    		        }
    		        
    		        return true;
    				
    			} catch (IOException e) {
    				// 読み書きに失敗した場合は false を返す
    				
    			} finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignore) {
                        }
                    }
                    
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
    		}
        }
        
    	return false;
    }
    
    // ファイルがディレクトリの中にあるかどうかを判定する
    private static boolean isInsideDir(final File dir, final File file) throws IOException {
    	final String base = dir.getCanonicalPath();
    	final String target = file.getCanonicalPath();
    	final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return target.startsWith(prefix);
    }
    
    /**
     * ファイルをライブラリにコピーする。
     */
    private static boolean moveFileToLibrary(final Context context, final File file) {
    	try {
			if (file.exists() == false) {
				return false; // 移動しようとするファイルが無い
			}
			
			if (isInsideDir(new File(context.getApplicationInfo().dataDir), file)) {
				return false; // アプリ専用の領域のファイルは取り込まない
			}
			
			final File dir = new File(getBookStorageDir(context));
			final File dest = new File(dir, file.getName());
			
			if (dir.exists() == false && dir.mkdirs() == false) {
				return false; // ディレクトリが無く、無理やり作ることも出来ない
			}
			
			if (file.getAbsolutePath().equals(dest.getAbsolutePath()) == false) {
				FileUtils.copyFile(file, dest);
			}
			
			return dest.exists();
			
    	} catch (final EpubBookmarkException e) {
    		return false;
    	} catch (final IOException e) {
    		return false;
    	}
	}
    
    // 保存先の設定が無い場合はアプリ専用の外部ディレクトリを使う
    public static String getBookStorageDir(final Context context) {
    	final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    	
		final String dir = prefs.getString(SubstringDecryptor.substring(75, "\"\"+!\u00099=7\u00035!>"), "");
		
		if (StringUtils.isEmpty(dir)) {
			return context.getExternalFilesDir(null).getAbsolutePath() + StringDecryptor.regionMatches("c(>:2", 108);
			
		} else if (dir.endsWith(SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p, "fhnfw")) == false) {
			return dir + StringDecryptor.regionMatches(",Ekbug`n$hlzn?", 3) + context.getPackageName() + StringDecryptor.regionMatches("x>06>/r;/uc", 1911);
			
		} else {
			return dir + StringDecryptor.regionMatches(")bx|h", 6);
		}
	}
    
    
    private final void openBook(final Context context, final boolean openBook, final String bookId) {
 		// 本を開く指定があり、ファイルIDがある場合のみ開く
 		if (openBook && StringUtils.isEmpty(bookId) == false) {
 			if (new File(getBookStorageDir(context), bookId).exists() == false) {
 				return;
 			}
 			
 			DatabaseHelper helper = null;
 			BookInfo bookInfo = null;
 			
 			try {
 				helper = new DatabaseHelper(context);
 				final SQLiteDatabase db = helper.getWritableDatabase();
 				final EpubBookDatabase database = new EpubBookDatabase(db);
 				
 				bookInfo = database.loadBookById(bookId);
 				
 				// データベースに無い場合は新規でインポート
 				if (bookInfo == null && database.insertBook(bookId)) {
 					bookInfo = database.loadBookById(bookId);
 				}
 				
 			} finally {
 				if (helper != null) {
 					helper.close();
 				}
 			}
 			
 			if (bookInfo == null) {
 				return;
 			}
 			
         	try {
 				bookInfo.startDownload(null, this);
 				
 			} catch (final DownloadException2 e) {
 			}
         }
    }

 	// ファイルIDを指定して本を読む
 	public static void openBookSafely(final NonDrmBookListActivity instance, final Context context, final boolean openBook,
 			final String BID) {
 			try {
 				instance.openBook(context, openBook, BID);
 				
 			} catch (final EpubBookmarkException ignore) {
 			}
 	}

 	public static DrawerMenuView getDrawerMenu(final NonDrmBookListActivity instance) {
 		return instance.drawerMenu;
 	}

 	@Override
 	public boolean onCreateOptionsMenu(final Menu menu) {
 		try {
 			super.onCreateOptionsMenu(menu);
 			
 			final MenuInflater inflater = getMenuInflater();
 			
 			inflater.inflate(R.menu.non_drm_book_list_menu, menu);
 			
 		} catch (final EpubBookmarkException ignore) {
 			return false;
 		}
 		
		return true;
 	}
 	
 	/* (非 Javadoc)
 	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
 	 */
 	@Override
 	public void onPostCreate(final Bundle savedInstanceState) {
 		try {
 			super.onPostCreate(savedInstanceState);
 			
 			// Sync the toggle state after onRestoreInstanceState has occurred.
 			this.drawerToggle.syncState();
 			
 		} catch (final EpubBookmarkException ignore) {
 		}
 	}
 	
 	@Override
 	public boolean onOptionsItemSelected(final MenuItem item) {
 		try {
 			// ActionBarDrawerToggle will take care of this.
 			if (this.drawerToggle.onOptionsItemSelected(item)) {
 				return true;
 			}
 			
 			switch (item.getItemId()) {
 				case R.id.rotate:
 					// 画面回転の設定を適用する
 					SettingsManager.getInstance().applyScreenRotation(this, null);
 					return true;
 					
 				case R.id.save: {
 					final AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(this);
 					cancelBuilder.setTitle(R.string.CUSTOM_STORAGE_TITLE);
 					cancelBuilder.setMessage(R.string.NON_DRM_CUSTOM_STORAGE_MESSAGE);
 					cancelBuilder.setPositiveButton(R.string.CUSTOM_STORAGE_PAGE, new OnClickListener() {
 						@Override
 						public void onClick(final DialogInterface dialog, final int which) {
 							/** 保存先設定ページに行く */
 							final Intent intent2 = new Intent(NonDrmBookListActivity.this,  CustomStorage4Activity.class);
 							startActivity(intent2);
 						}
 					});
 					cancelBuilder.show();
 					
 				} return true;

 				case R.id.sort: {
 					final LayoutInflater inflater = (LayoutInflater) this.getSystemService(StringDecryptor.regionMatches("48#4))\u00016.'.\"0 4", 88));
 					final View parent = inflater.inflate(R.layout.simple_listview, null);
 					
 					final ListView listView = (ListView) parent.findViewById(R.id.listview);
 					final AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(this);
 					sortDialogBuilder.setView(parent);
 					sortDialogBuilder.setTitle(this.getString(R.string.BOOK_LIST_SORT_ORDER_DIALOG_TITLE));
 					
 					// AlertDialogを取得する
 					final AlertDialog dialog = sortDialogBuilder.create();
 					
 					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.select_dialog_singlechoice);

 					for (final int sortOrderValue : sortOrderValues) {
 						adapter.add(this.getString(sortOrderValue));
 					}
 					
 					listView.setAdapter(adapter);

 					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
 					final String sortType = SettingsManager.getInstance().getSortType().toString();
 					int index = 0;
 					
 					for (final int sortOrderValue : sortOrderValues) {
 						final String prefForDialog = SettingsManager.SortKeys.keyFor(sortOrderValue);
 						
 						if (sortType.equals(prefForDialog)) {
 							listView.setItemChecked(index, true);
 						}
 						
 						index++;
 					}
 					
 					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 						@Override
 						public void onItemClick(final AdapterView<?> parentView, final View view, final int position, final long id) {
 							dialog.dismiss();
 						}
 					});
 					dialog.show();
                                 
 				} return true;

 				default:
 					return super.onOptionsItemSelected(item);
 			}
 			
 		} catch (final EpubBookmarkException ignore) {
 			return false;
 		}
 	}
 	
 	@Override
 	public void onResume() {
  		// アクティビティ遷移時のアニメーションを削除する
 		super.onResume();
 		
 		this.overridePendingTransition(0, 0);
 		
 		// 確認ダイアログを表示していない場合は画面回転の設定を適用する
 		if (this.alertDialog == null) {
 			SettingsManager.getInstance().applyScreenRotation(this, null);
 		}
 		
 		// ドロワーメニューの項目作成
 		this.drawerMenu.createMenuItems(this);
 	}
 	
 	static class HomeButtonEnabler {
 		public static void enableHomeButton(final Activity activity) {
 			final ActionBar actionBar = activity.getActionBar();
 			
 			if (actionBar != null) {
 				actionBar.setHomeButtonEnabled(true);
 			}
 		}
 	}
 	
 	static class HomeDisplayDisabler {
 		public static void disableHomeDisplay(final Activity activity) {
 			final ActionBar actionBar = activity.getActionBar();
 			
 			if (actionBar != null) {
 				actionBar.setDisplayShowHomeEnabled(false);
 			}
 		}
 	}

}
