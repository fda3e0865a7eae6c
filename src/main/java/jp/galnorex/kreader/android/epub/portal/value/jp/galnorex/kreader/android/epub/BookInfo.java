package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.galnorex.kreader.android.epub.books.NonDrmBookListActivity;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.BookException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;
    public static final int TYPE_FIFTH = 5;
    public static final int TYPE_SIXTH = 6;

    public static final String DEFAULT_VERSION = "";
    public static final String DEFAULT_SERIES = "";
    public static final String DEFAULT_PREVIEW = "";
    public static final String DEFAULT_FORMAT = "";
    public static final String DEFAULT_LANGUAGE = "";

    private String title;
    private String author;
    private String coverUrl;
    private String path;
    private String bookId;
    private Date publishDate;
    private int totalPages;
    private String series;
    private int volume;
    private String isbn;
    private String publisher;
    private int startIndex;
    private String fileName;
    private String version;
    private String copyright;
    private String format;
    private int type;
    private String description;
    private String language;
    private int rating;
    private double price;
    private String summary;
    private boolean free;
    private boolean restricted;
    private Date expiryDate;
    private boolean sample;
    private int direction;
    private String baseUrl;
    private String downloadUrl;
    private String storeUrl;
    private String readerUrl;
    private String previewUrl;
    private String category;
    private String subtitle;
    private String thumbnailUrl;
    private String contentId;
    private Date lastUpdated;
    private final List<String> tags = new ArrayList<>();
    private final List<StringTable> pages = new ArrayList<>();
    private final List<BaseRequest> chapters = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFileName(String fileName) {

        this.fileName = fileName;

    }

    public String getSeries() {
        return series;
    }

    public String getDownloadUrl() {

        return downloadUrl;

    }

    public String getAuthor() {
        return author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BaseRequest getFirstChapter() {

        try {
            for (BaseRequest chapter : getChapters()) {
                if (chapter.getKind() != null && chapter.getKind().equals("")) {
                    return chapter;
                }
            }
            return new BaseRequest.EmptyLink();
        } catch (BookException e) {
            return null;
        }
    }

    public double getPrice() {
        return price;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setIsbn(String isbn) {

        this.isbn = isbn;

    }

    public String getIsbn() {

        return isbn;

    }

    public void setPath(String path) {

        this.path = path;

    }

    public void setExpiryDate(Date expiryDate) {

        this.expiryDate = expiryDate;

    }

    public void addChapter(BaseRequest chapter) {

        chapters.add(chapter);

    }

    public String getContentId() {
        return contentId;
    }

    public void setFormat(String format) {

        this.format = format;

    }

    public Date getExpiryDate() {

        return expiryDate;

    }

    public String getFileName() {

        return fileName;

    }

    public void addTag(String tag) {

        tags.add(tag);

    }

    public void addPage(StringTable page) {

        pages.add(page);

    }

    public String getTitle() {
        return title;
    }

    public void setDirection(int direction) {

        this.direction = direction;

    }

    public void setDownloadUrl(String downloadUrl) {

        this.downloadUrl = downloadUrl;

    }

    public void setRestricted(boolean restricted) {

        this.restricted = restricted;

    }

    public int getDirection() {
        return direction;
    }

    public String getPath() {

        return path;

    }

    public void setStartIndex(int startIndex) {

        this.startIndex = startIndex;

    }

    public void setCopyright(String copyright) {

        this.copyright = copyright;

    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isRestricted() {

        return restricted;

    }

    public boolean hasMatchingDescription() {

        try {
            return StringDecryptor.regionMatches("", 65).equals(getDescription());
        } catch (BookException e) {
            return false;
        }

    }

    public String getPagesText() {

        try {
            return Formatter.formatPages(getPages());
        } catch (BookException e) {
            return null;
        }

    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setPublisher(String publisher) {

        this.publisher = publisher;

    }

    public void setFree(boolean free) {

        this.free = free;

    }

    public String getPublisher() {

        return publisher;

    }

    public void setDescription(String description) {

        this.description = description;

    }

    public boolean isSample() {
        return sample;
    }

    public String getSummary() {

        return summary;

    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getBaseUrl() {

        return baseUrl;

    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isStartPageZero() {

        try {
            if (getFirstChapter().getNumber() == 0) {
                return true;
            }
        } catch (BookException e) {
            return false;
        }
        return false;

    }

    public String getPreviewUrl() {

        return previewUrl;

    }

    public String getCopyright() {

        return copyright;

    }

    public List<String> getTags() {

        return tags;

    }

    public int getVolume() {

        return volume;

    }

    public String formatPageLabel(Context context) {

        try {
            return Formatter.formatLabel(getType(), getFirstChapter().getNumber(), getStartIndex(), context);
        } catch (BookException e) {
            return null;
        }

    }

    public void setTotalPages(int totalPages) {

        this.totalPages = totalPages;

    }

    public void setReaderUrl(String readerUrl) {

        this.readerUrl = readerUrl;

    }

    public String getCategory() {

        return category;

    }

    public void setStoreUrl(String storeUrl) {

        this.storeUrl = storeUrl;

    }

    public List<BaseRequest> getChapters() {
        return chapters;
    }

    public String getCoverUrl() {

        return coverUrl;

    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getFormat() {

        return format;

    }

    public void setLanguage(String language) {

        this.language = language;

    }

    public int getType() {
        return type;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setCategory(String category) {

        this.category = category;

    }

    public String getLanguage() {

        return language;

    }

    public void setType(int type) {

        switch (type) {
            case TYPE_FIRST:
            case TYPE_SECOND:
            case TYPE_THIRD:
            case TYPE_FOURTH:
            case TYPE_FIFTH:
            case TYPE_SIXTH:
                this.type = type;
                break;
            default:
                throw new IllegalArgumentException(SubstringDecryptor.substring(6, "") + type);
        }

    }

    public void setTitle(String title) {

        this.title = title;

    }

    public void setLastUpdated(Date lastUpdated) {

        this.lastUpdated = lastUpdated;

    }

    public String getReaderUrl() {

        return readerUrl;

    }

    public String getStoreUrl() {

        return storeUrl;

    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setSubtitle(String subtitle) {

        this.subtitle = subtitle;

    }

    public void setSample(boolean sample) {

        this.sample = sample;

    }

    public String getThumbnailUrl() {

        return thumbnailUrl;

    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setBaseUrl(String baseUrl) {

        this.baseUrl = baseUrl;

    }

    public void setPublishDate(Date publishDate) {

        this.publishDate = publishDate;

    }

    public String getBookId() {

        return bookId;

    }

    public void setSummary(String summary) {

        this.summary = summary;

    }

    public List<StringTable> getPages() {
        return pages;
    }

    public int getRating() {

        return rating;

    }

    public void setRating(int rating) {

        this.rating = rating;

    }

    public void setPreviewUrl(String previewUrl) {

        this.previewUrl = previewUrl;

    }

    public BookInfo() {

    }

    public BookInfo(final JSONObject jsonObject) {

        try {

            title = JsonHelper.optString(SubstringDecryptor.substring(5, "qosdl"), jsonObject);
            author = JsonHelper.optString(SubstringDecryptor.substring(-118, "k~xea}"), jsonObject);
            coverUrl = JsonHelper.optString(StringDecryptor.regionMatches("zumyoKm,", 57), jsonObject);
            path = JsonHelper.optString(StringDecryptor.regionMatches("gymr", 55), jsonObject);
            bookId = JsonHelper.optString(StringDecryptor.regionMatches("bnmhMa", 32), jsonObject);
            publishDate = JsonHelper.optDate(StringDecryptor.regionMatches("62*%#8$\u0009/;5", 70), jsonObject);
            totalPages = JsonHelper.optInt(SubstringDecryptor.substring(4, "pjrfdYkli~"), 0, jsonObject);
            series = JsonHelper.optString(StringDecryptor.regionMatches("erjp\u007fh", 182), jsonObject);
            volume = JsonHelper.optInt(SubstringDecryptor.substring(94, "(0,4/&"), 0, jsonObject);
            isbn = JsonHelper.optString(StringDecryptor.regionMatches("jwgh", 3), jsonObject);
            publisher = JsonHelper.optString(StringDecryptor.regionMatches("53%$ 9#)?", 741), jsonObject);
            startIndex = JsonHelper.optInt(SubstringDecryptor.substring(275, "``tdcQw~~d"), 0, jsonObject);
            fileName = JsonHelper.optString(SubstringDecryptor.substring(6, "`ndlDjah"), jsonObject);
            version = JsonHelper.optString(StringDecryptor.regionMatches(")esqjkk", -1), jsonObject);
            format = JsonHelper.optString(StringDecryptor.regionMatches("ekwkf|", 3), jsonObject);
            type = JsonHelper.optInt(StringDecryptor.regionMatches("aog}", -107), 0, jsonObject);
            description = JsonHelper.optString(SubstringDecryptor.substring(3355, "\u007fyn}miqvjkk"), jsonObject);
            language = JsonHelper.optString(StringDecryptor.regionMatches(">2:2#6?<", 114), jsonObject);
            subtitle = JsonHelper.optString(SubstringDecryptor.substring(5, "vse|`~gi"), jsonObject);
            thumbnailUrl = JsonHelper.optString(StringDecryptor.regionMatches(")6*mclbmiSud", 765), jsonObject);
            contentId = JsonHelper.optString(StringDecryptor.regionMatches("&))<,$?\u0005)", 69), jsonObject);
            lastUpdated = JsonHelper.optDate(StringDecryptor.regionMatches("u{hhHn{!5''", 441), jsonObject);
            rating = JsonHelper.optInt(StringDecryptor.regionMatches(",>thld", -2), 0, jsonObject);
            price = JsonHelper.optDouble(StringDecryptor.regionMatches("knt}z", 27), 0.0, jsonObject);
            summary = JsonHelper.optString(SubstringDecryptor.substring(4, "wpkji{s"), jsonObject);
            copyright = JsonHelper.optString(StringDecryptor.regionMatches("94,$,6')6", 90), jsonObject);
            category = JsonHelper.optString(StringDecryptor.regionMatches("di}olc\u007fw", 7), jsonObject);
            free = JsonHelper.optBoolean(SubstringDecryptor.substring(54, "pe}|"), false, jsonObject);
            restricted = JsonHelper.optBoolean(StringDecryptor.regionMatches("m%261-&2\",", -65), false, jsonObject);
            expiryDate = JsonHelper.optDate(SubstringDecryptor.substring(135, "bpycyuIo{u"), jsonObject);
            sample = JsonHelper.optBoolean(SubstringDecryptor.substring(27, "h}pnse"), false, jsonObject);
            direction = JsonHelper.optInt(StringDecryptor.regionMatches("6:&05#164", -14), 0, jsonObject);
            baseUrl = JsonHelper.optString(SubstringDecryptor.substring(567, "uyj\u007fNnq"), jsonObject);
            downloadUrl = JsonHelper.optString(SubstringDecryptor.substring(3, "gkrhkghn^~a"), jsonObject);
            storeUrl = JsonHelper.optString(SubstringDecryptor.substring(15, "|d~`vAgz"), jsonObject);
            previewUrl = JsonHelper.optString(StringDecryptor.regionMatches("&%=/3>+\u0008,3", 86), jsonObject);
            readerUrl = JsonHelper.optString(SubstringDecryptor.substring(41, "{ojhh|Zb}"), jsonObject);

            JSONArray tagArray = jsonObject.has(StringDecryptor.regionMatches("6\"#6", -62)) ? jsonObject.getJSONArray(SubstringDecryptor.substring(5, "qg`{")) : new JSONArray();
            for (int i = 0, max = tagArray.length(); i < max; i++) {
                tags.add(tagArray.getString(i));
            }

            JSONArray pageArray = jsonObject.has(StringDecryptor.regionMatches("2\"# 5", 66)) ? jsonObject.getJSONArray(SubstringDecryptor.substring(1815, "gy~\u007fh")) : new JSONArray();
            for (int i = 0, max = pageArray.length(); i < max; i++) {
                pages.add(new StringTable(pageArray.getJSONObject(i)));
            }

            JSONArray chapterArray = jsonObject.has(StringDecryptor.regionMatches("`ldvsm{y", 3)) ? jsonObject.getJSONArray(SubstringDecryptor.substring(11, "hdl~{uca")) : new JSONArray();
            for (int i = 0, max = chapterArray.length(); i < max; i++) {
                chapters.add(new BaseRequest(chapterArray.getJSONObject(i)));
            }

        } catch (JSONException e) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches("", 4), e);
            }
            throw new RuntimeException(e);
        }

    }

    // ---- values the store's answer gives no key for: they keep their defaults

    private String titleKana;
    private String authorKana;
    private String seriesId;
    private String labelId;
    private String buyTime;
    private String extraInfo;
    private String licenseUnitUrl;
    private String code;
    private String mediaId;
    private String data;
    private String groupId;
    private Date catchcopy;
    private Date openedAt;
    private int latestVersion;
    private int status;
    private int versionupLimitTime;
    private int mode;
    private int level;
    private double interval;
    private boolean rented;
    private boolean allowTwitter;
    private boolean shared;
    private boolean marked;
    private boolean deleted;
    private boolean flagged;
    private boolean preorder;
    private boolean downloaded;
    private boolean pinned;
    private Integer progress;
    private String pageViewType;
    private final List<StringTable> creators = new ArrayList<>();
    private final List<StringTable> attributes = new ArrayList<>();
    private final List<StringTable> productExplanation = new ArrayList<>();

    /** The books of an array of store book objects. */
    public static List<BookInfo> fromJsonArray(JSONArray array) {
        List<BookInfo> books = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            books.add(new BookInfo(array.optJSONObject(i)));
        }
        return books;
    }

    /** Opens the (non-DRM) book in the viewer: the given file or, when null, its file in the library folder. */
    public void startDownload(String filePath, Activity activity) {
        File file = filePath != null ? new File(filePath) : new File(NonDrmBookListActivity.getBookStorageDir(activity), fileName);
        activity.startActivity(new Intent(activity, PageViewActivity.class).setData(Uri.fromFile(file))
                .putExtra(PageViewActivity.EXTRA_BOOK_ID, bookId));
    }

    public String getId() {
        return bookId;
    }

    public String getKey() {
        return bookId;
    }

    public String getEntryKey() {
        return bookId;
    }

    public int getSortOrder() {
        return volume;
    }

    public String getAttribution() {
        return copyright;
    }

    /** The book's file in the library folder of the imported books. */
    public File getCacheFile(Context context) {
        return new File(NonDrmBookListActivity.getBookStorageDir(context), fileName);
    }

    public String getUuid() {
        return bookId;
    }

    public String getProductId() {
        return contentId;
    }

    public String getName() {
        return title;
    }

    public String getTitleFull() {
        return title;
    }

    public String getTitleKana() {
        return titleKana;
    }

    public String getAuthors() {
        return author;
    }

    public String getContributors() {
        return author;
    }

    public String getAuthorKana() {
        return authorKana;
    }

    public List<StringTable> getCreators() {
        return creators;
    }

    public String getCoverImageUrl() {
        return coverUrl;
    }

    public String getImageUrl() {
        return coverUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailUrl;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeriesTitle() {
        return series;
    }

    public String getLabel() {
        return category;
    }

    public String getGenre() {
        return category;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getCompany() {
        return publisher;
    }

    public String getCompanyName() {
        return publisher;
    }

    public String getBuyTime() {
        return buyTime;
    }

    /** The version as a number; 0 when it is not one. */
    public int getVersionSys() {
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getFileVersion() {
        return getVersionSys();
    }

    public String getVersionDisplay() {
        return version;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public int getVersionupLimitTime() {
        return versionupLimitTime;
    }

    public Date getCatchcopy() {
        return catchcopy;
    }

    public List<StringTable> getProductExplanation() {
        return productExplanation;
    }

    public List<StringTable> getAttributes() {
        return attributes;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Date getDrmTimeLimit() {
        return expiryDate;
    }

    public Date getExpiresAt() {
        return expiryDate;
    }

    public Date getReleasedAt() {
        return publishDate;
    }

    public Date getUpdatedAt() {
        return lastUpdated;
    }

    public Date getOpenedAt() {
        return openedAt;
    }

    public int getStatus() {
        return status;
    }

    public String getLicenseUnitUrl() {
        return licenseUnitUrl;
    }

    public String getCode() {
        return code;
    }

    public int getKind() {
        return type;
    }

    public String getContentType() {
        return format;
    }

    public String getText() {
        return summary;
    }

    public String getNotice() {
        return description;
    }

    public String getInfo() {
        return description;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFilePath() {
        return path;
    }

    public String getData() {
        return data;
    }

    public int getMode() {
        return mode;
    }

    public double getInterval() {
        return interval;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLink() {
        return readerUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getHost() {
        return baseUrl;
    }

    public int getPageCount() {
        return totalPages;
    }

    public int getReadingDirection() {
        return direction;
    }

    public boolean isTrial() {
        return sample;
    }

    public boolean isDownloadable() {
        return downloadUrl != null && downloadUrl.length() > 0;
    }

    public boolean isRented() {
        return rented;
    }

    public boolean isAllowTwitter() {
        return allowTwitter;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isPreorder() {
        return preorder;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setPageViewType(String pageViewType) {
        this.pageViewType = pageViewType;
    }
}
