/*
 * Mutable holder for a bookmark's title, chapter, memo and integer progress, set and read through
 * plain accessors. The strings stay null until set, and progress starts at 0.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

public class BookmarkDraft
{
    private String title;

    private String chapter;
    private String memo;


    private int progress;

    /**
     * Accumulates rather than replaces: starting from 0, addProgress(5) then addProgress(3) leaves
     * 8, while setProgress overwrites.
     */
    public void addProgress(int progress)
    {
        this.progress += progress;
    }

    public void setChapter(String spine)
    {
        this.chapter = spine;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public String getMemo()
    {
        return memo;
    }

    public String getChapter()
    {
        return chapter;
    }

    public String getTitle()
    {
        return title;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }
}
