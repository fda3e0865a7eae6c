/*
 * Backs an expandable list of subscription books grouped under names. groupNames gives one header
 * per group, and children holds the books of each group at the same index. getGroupView fills a
 * header with its name and book count. getChildView inflates or reuses a row and hands it to
 * bindChildView, which resets every widget from three sources: the book's state, the activity's
 * thumbnail and edit-mode flags, and PlaybackQueue's current, queued and pending downloads. Small
 * helpers load the cover, choose status icons and join course names or author parts into text
 * views.
 */
package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.galnorex.kreader.android.epub.books.SubscriptionBookListActivity;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Chapter2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DensityUtil;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ImageLoadListener;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.cdjapan.ebook.android.R;

public class BookListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Source of resources, strings and display flags, and the receiver of checkbox selection
	 * changes in edit mode.
	 */
	private SubscriptionBookListActivity activity;
	private int childLayoutId;
	private int groupLayoutId;
	private List<String> groupNames;
	/**
	 * Outer index matches groupNames; the constructor stores the caller's list itself, so later
	 * changes to it are what the count and lookup methods report.
	 */
	public List<List<EpubBook>> children;
	/**
	 * Passed to bindChildView for every row to decide whether the course name line is shown.
	 */
	private boolean showCourseName;
	
	/**
	 * Cover load with no completion callback.
	 */
	private final void loadBookImage(SubscriptionBookListActivity activity, View baseView, int imageViewId, String isbn, String bookId) {
		loadBookImageWithBitmap(activity, baseView, imageViewId, isbn, bookId, null);
	}
	
	/**
	 * Clears the previous bitmap first so a recycled row never shows another book's cover while
	 * the new one loads. The requested size depends on connectivity: 150x214 when connected,
	 * 326x414 otherwise.
	 */
	private final void loadBookImageWithBitmap(SubscriptionBookListActivity activity, View baseView, int imageViewId, String isbn, String bookId, ImageLoadListener.Callback callback) {
		ImageView imageView = (ImageView) baseView.findViewById(imageViewId);
		imageView.setImageBitmap(null);
		Rect size;
		if(ConnectivityCheck.isConnected(activity)) {
			// 幅150,縦214の画像を表示する
			size = new Rect(0, 0, 150, 214);
		} else {
			// 幅326,縦414の画像を表示する
			size = new Rect(0, 0, 326, 414);
		}
		CoverImageLoader.loadImage(bookId, isbn, imageView, activity, callback, size, false);
	}
	
	/**
	 * Picks one status icon by priority: a download-space flag wins, then the second publish date
	 * (DRM or DRM-out icon by isDrmOut), otherwise the icon is removed. The reading icon is always
	 * made invisible first.
	 */
	private final void setIconImages(SubscriptionBookListActivity activity, View baseView, EpubBook book) {
		ImageView iconImageView = (ImageView) baseView.findViewById(R.id.ReadingIconImage);
		iconImageView.setVisibility(View.INVISIBLE);
		iconImageView = (ImageView) baseView.findViewById(R.id.IconImage);
		// With thumbnails hidden the icon goes to the alternate image view, so this must agree
		// with the thumbnail branch in bindChildView.
		if(!activity.isThumbnailVisible()) {
			iconImageView = (ImageView) baseView.findViewById(R.id.HiddenthumbnailIconImage);
		}
		if(book.hasDownloadSpace()) {
			iconImageView.setVisibility(View.VISIBLE);
			iconImageView.setImageResource(R.drawable.bookshelf_icon_version_up);
		} else if(book.hasPublishDate2()) {
			iconImageView.setVisibility(View.VISIBLE);
			if (book.isDrmOut()) {
				iconImageView.setImageResource(R.drawable.bookshelf_icon_drm_out);
			} else {
				iconImageView.setImageResource(R.drawable.bookshelf_icon_drm);
			}
		} else {
			iconImageView.setVisibility(View.GONE);
			iconImageView.setImageBitmap(null);
		}
	}
	
	private final int getBookshelfNameColor(SubscriptionBookListActivity activity) {
		return activity.getResources().getColor(R.color.book_list_bookshelf_name_text);
	}
	
	private final int getTextColor(SubscriptionBookListActivity activity) {
		return activity.getResources().getColor(R.color.text);
	}
	
	/**
	 * Appends each chapter name followed by the same separator; with an empty array nothing is
	 * appended and the text becomes empty.
	 */
	private final void setTextFromNames(View baseView, int targetViewId, Chapter2[] chapters, int color) {
		StringBuilder str = new StringBuilder();
		for(Chapter2 chapter : chapters) {
			str.append(chapter.getName()).append(SubstringDecryptor.decrypt(4, "(%"));
		}
		// Cuts the last two characters once at least two have been built.
		if(str.length() >= 2) {
			str.delete(str.length() - 2, str.length());
		}
		setTextViewText(baseView, targetViewId, str.toString(), color);
	}
	
	private final void setAuthorsText(SubscriptionBookListActivity activity, View baseView, int targetViewId, String[] keywords) {
		setTextFromParts(baseView, targetViewId, keywords, getTextColor(activity));
	}
	
	/**
	 * Reads parts in groups of three and uses only the middle element of each group, with a
	 * separator between entries. For a length of 7, i takes 0 and 3, giving parts[1] and parts[4];
	 * the incomplete group at 6 is skipped because 6 + 2 is not below 7.
	 */
	private final void setTextFromParts(View baseView, int targetViewId, String[] parts, int color) {
		StringBuilder str = new StringBuilder();
		for(int i = 0; i + 2 < parts.length; i+=3) {
			if(i > 0) {
				str.append(StringDecryptor.decrypt("5:", 697));
			}
			str.append(parts[i + 1]);
		}
		setTextViewText(baseView, targetViewId, str.toString(), color);
	}
	
	private final void setTextWithDefaultColor(SubscriptionBookListActivity activity, View baseView, int targetViewId, String text) {
		setTextViewText(baseView, targetViewId, text, getTextColor(activity));
	}
	
	/**
	 * Color is set on every call because recycled rows keep whatever color the previous book left.
	 */
	private final void setTextViewText(View baseView, int targetViewId, String text, int color) {
		TextView textView = (TextView) baseView.findViewById(targetViewId);
		textView.setTextColor(color);
		textView.setText(text);
	}
	
	public BookListAdapter(SubscriptionBookListActivity activity, int groupLayoutId, int childLayoutId, List<String> groupNames, List<List<EpubBook>> children, boolean showCourseName) {
		this.activity = activity;
		this.groupLayoutId = groupLayoutId;
		this.childLayoutId = childLayoutId;
		this.groupNames = groupNames;
		this.children = children;
		this.showCourseName = showCourseName;
	}
	
	/**
	 * Every branch sets the visibility of each widget it touches, because convertView may be a
	 * recycled row still holding another book's state. Later sections override earlier ones: the
	 * download-progress and pending-item checks run last and can hide the buttons chosen above.
	 */
	private final View bindChildView(SubscriptionBookListActivity activity, EpubBook book, View convertView, boolean courseNameDisplay) {
		View textView;
		setTextWithDefaultColor(activity, convertView, R.id.BookId, book.getBookId());
		
		//////////  既読の場合
		int readingTextId = R.string.SUBSCRIPTION_BOOK_LIST_ITEM_READING;
		// Status is finished when read, unread when not read and the thumbnail URL is empty, and
		// reading otherwise.
		if(book.isRead()) {
			readingTextId = R.string.SUBSCRIPTION_BOOK_LIST_ITEM_FINISHED_READING;
		} else if(StringUtils.isEmpty(book.getThumbnailUrl())) {
			//////////  未読の場合
			readingTextId = R.string.SUBSCRIPTION_BOOK_LIST_ITEM_UNREAD;
		}
		setTextViewText(convertView, R.id.ReadingInfoText, activity.getString(readingTextId), getBookshelfNameColor(activity));
		
		//////////  コース名表示
		if(courseNameDisplay){
			convertView.findViewById(R.id.CourseName).setVisibility(View.VISIBLE);
			Chapter2[] courseNames = book.getCourses();
			setTextFromNames(convertView, R.id.CourseName, courseNames, getBookshelfNameColor(activity));
		} else {
			convertView.findViewById(R.id.CourseName).setVisibility(View.GONE);
		}
		
		//////////  絵のロード
		if (activity.isThumbnailVisible()) {
			convertView.findViewById(R.id.BookImageLayout).setVisibility(View.VISIBLE);
			loadBookImage(activity, convertView, R.id.BookImage, book.getIsbn(), book.getBookId());
			convertView.findViewById(R.id.HiddenthumbnailIcon).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.BookImageLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.HiddenthumbnailIcon).setVisibility(View.VISIBLE);
		}
		
		// Runs after the thumbnail branch and reads the same isThumbnailVisible flag, so the icon
		// view it picks matches the visible layout.
		setIconImages(activity, convertView, book);
		
		//////////  書籍ダウンロードの場合
		if(book.isDownloaded(activity)) {
			setAuthorsText(activity, convertView, R.id.Authors, book.getKeywords());
			setTextWithDefaultColor(activity, convertView, R.id.BookTitle, book.getTitle(activity));
		} else {
			//////////  未ダウンロードの場合
			setTextFromParts(convertView, R.id.Authors, book.getKeywords(), getBookshelfNameColor(activity));
			setTextViewText(convertView, R.id.BookTitle, book.getTitle(activity), getBookshelfNameColor(activity));
		}
		
		//////////  チェックボックス表示の場合
		if (activity.isEditMode()) {
			convertView.findViewById(R.id.CheckBoxLayout).setVisibility(View.VISIBLE);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// The listener is removed before setChecked so restoring the checked state of a
			// recycled row does not fire add or remove calls into the edit set.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(activity.isSelected(book));
			final EpubBook bookInner = book;
			final SubscriptionBookListActivity activityInner = activity;
			// Keeps the activity's edit set in step with the box from now on; the captured book is
			// this row's book, replaced on each rebind.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						activityInner.addToEditSet(bookInner);
					} else {
						activityInner.removeFromEditSet(bookInner);
					}
				}
			});
			convertView.findViewById(R.id.BookshelfListItem_RearrangeMode).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.BookListDownloadButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListStartReadingButton).setVisibility(View.GONE);
			if(book.isDownloaded(activity)){
				convertView.findViewById(R.id.Downloaded).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.UnDownloaded).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.UnDownloaded).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.Downloaded).setVisibility(View.GONE);
			}
		} else {
			//////////  チェックボックス非表示の場合
			convertView.findViewById(R.id.CheckBoxLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookshelfListItem_RearrangeMode).setVisibility(View.GONE);
			convertView.findViewById(R.id.Downloaded).setVisibility(View.GONE);
			convertView.findViewById(R.id.UnDownloaded).setVisibility(View.GONE);
			
			// Outside edit mode exactly one of the read and download buttons is shown. It is 200
			// wide with thumbnails and 88 without, 30 high in both cases, with sizes scaled by
			// DensityUtil.getDensityOffset.
			if(book.isDownloaded(activity)) {
				convertView.findViewById(R.id.BookListDownloadButton).setVisibility(View.GONE);
				LinearLayout.LayoutParams readParam = null;
				textView = convertView.findViewById(R.id.BookListStartReadingButton);
				textView.setVisibility(View.VISIBLE);
				if (activity.isThumbnailVisible()) {
					textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_read_button));
					int width = (int) DensityUtil.getDensityOffset(200, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					readParam = new LinearLayout.LayoutParams(width, height, 17f);
				} else {
					textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_read_small_button));
					int width = (int) DensityUtil.getDensityOffset(88, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					readParam = new LinearLayout.LayoutParams(width, height, 17f);
				}
				textView.setLayoutParams(readParam);
			} else {
				LinearLayout.LayoutParams readParam = null;
				textView = convertView.findViewById(R.id.BookListDownloadButton);
				textView.setVisibility(View.VISIBLE);
				if (activity.isThumbnailVisible()) {
					textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_download_button));
					int width = (int) DensityUtil.getDensityOffset(200, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					readParam = new LinearLayout.LayoutParams(width, height, 17f);
				} else {
					textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_download_small_button));
					int width = (int) DensityUtil.getDensityOffset(88, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					readParam = new LinearLayout.LayoutParams(width, height, 17f);
				}
				textView.setLayoutParams(readParam);
				convertView.findViewById(R.id.BookListStartReadingButton).setVisibility(View.GONE);
			}
		}
		
		//////////  各ボタンの表示状態
		DownloadItem currentItem = PlaybackQueue.getCurrent();
		if(currentItem != null
				&& book.getBookId().equals(currentItem.getBookId())
					&& currentItem.isDownloading()){
			convertView.findViewById(R.id.BookListDownloadButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListStartReadingButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.downloadingLayout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.waitForDownload).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListDownloadingButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListCancelButton).setVisibility(View.GONE);
			
			LinearLayout downloadingLayout = (LinearLayout) convertView.findViewById(R.id.downloadProgress);
			// The progress bar is one shared view from PlaybackQueue. Android refuses to add a
			// view that already has a parent, so the row that held it before is emptied before it
			// is attached here.
			if(PlaybackQueue.ensureProgressBar(activity).getParent() != null) {
				((ViewGroup) PlaybackQueue.ensureProgressBar(activity).getParent()).removeAllViews();
			}
			downloadingLayout.addView(PlaybackQueue.ensureProgressBar(activity), new ViewGroup.LayoutParams(-1, -1));
			
			if (activity.isEditMode()) {
				convertView.findViewById(R.id.BookListCancelButton).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.BookListCancelButton).setVisibility(View.VISIBLE);
			}
			View cancelBtn = convertView.findViewById(R.id.BookListCancelButton);
			View downloadingBtn = null;
			// For a bookmarked book with background download enabled, a downloading button
			// replaces the cancel button, and it is hidden in edit mode.
			if (book.isBookmarked() && AppPreferences.isBackgroundDownloadEnabled(activity)) {
				cancelBtn.setVisibility(View.GONE);
				downloadingBtn = convertView.findViewById(R.id.BookListDownloadingButton);
				if (activity.isEditMode()) {
					downloadingBtn.setVisibility(View.GONE);
				} else {
					downloadingBtn.setVisibility(View.VISIBLE);
				}
			}
			LinearLayout.LayoutParams cancelParam = null;
			if (activity.isThumbnailVisible()) {
				// A null downloadingBtn means the cancel button is the visible control, so that is
				// the one sized and styled.
				if (downloadingBtn == null) {
					cancelBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_cancel_button));
					int width = (int) DensityUtil.getDensityOffset(200, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
					cancelBtn.setLayoutParams(cancelParam);
				} else {
					downloadingBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_downloading_button));
					int width = (int) DensityUtil.getDensityOffset(200, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
					downloadingBtn.setLayoutParams(cancelParam);
				}
			} else {
				if (downloadingBtn == null) {
					cancelBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_cancel_small_button));
					int width = (int) DensityUtil.getDensityOffset(88, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
					cancelBtn.setLayoutParams(cancelParam);
				} else {
					downloadingBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_cancel_small_button));
					int width = (int) DensityUtil.getDensityOffset(88, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
					downloadingBtn.setLayoutParams(cancelParam);
				}
			}
			// INVISIBLE rather than GONE keeps the space the download markers take in edit mode.
			convertView.findViewById(R.id.UnDownloaded).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.Downloaded).setVisibility(View.INVISIBLE);
		} else {
			// A book waiting in the queue as a subscription item shows the waiting text and a
			// cancel button instead of progress.
			if(PlaybackQueue.getQueue() != null && PlaybackQueue.isQueued(book.getBookId(), BookRecord.ContentKind.SUBSCRIPTION)) {
				////////// キューに登録中の場合はダウンロード待ちを表示する
				convertView.findViewById(R.id.BookListDownloadButton).setVisibility(View.GONE);
				convertView.findViewById(R.id.BookListStartReadingButton).setVisibility(View.GONE);
				LinearLayout downloadingLayout = (LinearLayout) convertView.findViewById(R.id.downloadingLayout);
				downloadingLayout.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
				TextView textView1 = (TextView) convertView.findViewById(R.id.waitForDownload);
				textView1.setVisibility(View.VISIBLE);
				View cancelBtn = convertView.findViewById(R.id.BookListCancelButton);
				if (activity.isEditMode()) {
					cancelBtn.setVisibility(View.GONE);
				} else {
					cancelBtn.setVisibility(View.VISIBLE);
				}
				View downloadingBtn = convertView.findViewById(R.id.BookListDownloadingButton);
				downloadingBtn.setVisibility(View.GONE);
				LinearLayout.LayoutParams cancelParam = null;
				if (activity.isThumbnailVisible()) {
					// 17 is the value of Gravity.CENTER, used with thumbnails; the compact row
					// aligns right instead.
					downloadingLayout.setGravity(17);
					textView1.setGravity(17);
					cancelBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_cancel_button));
					int width = (int) DensityUtil.getDensityOffset(200, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
				} else {
					downloadingLayout.setGravity(Gravity.RIGHT);
					textView1.setGravity(Gravity.RIGHT);
					cancelBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_detail_cancel_small_button));
					int width = (int) DensityUtil.getDensityOffset(88, activity);
					int height = (int) DensityUtil.getDensityOffset(30, activity);
					cancelParam = new LinearLayout.LayoutParams(width, height, 17f);
				}
				cancelBtn.setLayoutParams(cancelParam);
				convertView.findViewById(R.id.UnDownloaded).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.Downloaded).setVisibility(View.INVISIBLE);
			} else {
				// Not current and not queued: every download-state widget is hidden so only the
				// read or download button chosen above remains.
				convertView.findViewById(R.id.downloadingLayout).setVisibility(View.GONE);
				convertView.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
				convertView.findViewById(R.id.waitForDownload).setVisibility(View.GONE);
				convertView.findViewById(R.id.BookListCancelButton).setVisibility(View.GONE);
				convertView.findViewById(R.id.BookListDownloadingButton).setVisibility(View.GONE);
			}
		}
		
		// Checked last so it overrides every state above: when the pending item is this book as a
		// subscription item, all buttons and progress are hidden and only the cancel-progress
		// layout shows.
		View cancelProgressLayout = convertView.findViewById(R.id.cancelProgressLayout);
		if(PlaybackQueue.getPendingItem() != null
			&& book.getBookId().equals(PlaybackQueue.getPendingItem().getBookId()) 
				&& BookRecord.ContentKind.SUBSCRIPTION == PlaybackQueue.getPendingItem().getKind()) {
			convertView.findViewById(R.id.BookListDownloadButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListStartReadingButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.downloadingLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListCancelButton).setVisibility(View.GONE);
			convertView.findViewById(R.id.BookListDownloadingButton).setVisibility(View.GONE);
			cancelProgressLayout.setVisibility(View.VISIBLE);
		} else {
			cancelProgressLayout.setVisibility(View.GONE);
		}
		
		// Returns the same view it was given, now fully rebound.
		return convertView;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return getBook(groupPosition, childPosition);
	}
	
	public EpubBook getBook(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}
	
	/**
	 * IDs are child positions, so they are unique only within one group; hasStableIds still
	 * reports true.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Inflates only when no recycled view is offered, without attaching it to the parent; binding
	 * always runs, so every row is reset.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View actual = convertView;
		if (actual == null) {
			actual = LayoutInflater.from(activity).inflate(childLayoutId, parent, false);
		}
		return bindChildView(activity, getBook(groupPosition, childPosition), actual, showCourseName);
	}
	
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
	
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}
	
	public String getGroupName(int groupPosition) {
		return groupNames.get(groupPosition);
	}
	
	public int getGroupCount() {
		return groupNames.size();
	}
	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View actual = convertView;
		if (actual == null) {
			actual = LayoutInflater.from(activity).inflate(groupLayoutId, parent, false);
		}
		((TextView) actual.findViewById(R.id.BookListGroupName)).setText(getGroupName(groupPosition));
		((TextView) actual.findViewById(R.id.BookListGroupAmount)).setText(activity.getString(R.string.SUBSCRIPTION_BOOK_LIST_ITEM_AMOUNT, Integer.valueOf(getChildrenCount(groupPosition))));
		return actual;
	}
	
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Every child is selectable, so taps on book rows reach the list's child click handling.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
