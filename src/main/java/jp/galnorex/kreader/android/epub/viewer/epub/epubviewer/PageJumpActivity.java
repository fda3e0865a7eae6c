package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;

import java.util.List;

import jp.cdjapan.ebook.android.R;

/**
 * Tab 0 of the viewer's menu: the table of contents and a jump to any page of the open book.
 */
public class PageJumpActivity extends Activity {
    private BookView bookView;
    private int minPageNo;
    private int pageCount;
    private SeekBar seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_jump_tab);
        // The reader is found through its static current field. With no reader, or a reader whose
        // book failed to open and so has no book view, this tab closes at once.
        bookView = PageViewActivity.current == null ? null : PageViewActivity.current.getBookView();
        if (bookView == null) {
            finish();
            return;
        }
        PageNoManager pages = bookView.getPageNoManager();
        minPageNo = pages.getMinPageNo();
        pageCount = pages.getPageCount();
        seekBar = (SeekBar) findViewById(R.id.pageJumpSeekBar);
        // The bar's progress is a zero-based offset from the first page number. With minPageNo 1
        // and 120 pages, it runs 0 to 119. An empty book gives a max of 0.
        seekBar.setMax(Math.max(0, pageCount - 1));
        // A current page below minPageNo is clamped to offset 0.
        seekBar.setProgress(Math.max(0, bookView.getCurrentPageNo() - minPageNo));
        showPosition(seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        final List<Index> contents = bookView.getIndexList();
        String[] captions = new String[contents.size()];
        for (int i = 0; i < captions.length; i++) {
            Index index = contents.get(i);
            StringBuilder caption = new StringBuilder();
            // Each nesting level indents the entry by two spaces.
            for (int level = 0; level < index.mNestLevel; level++) {
                caption.append("  ");
            }
            // An entry without a caption still gets a row, shown blank.
            captions[i] = caption.append(index.mCaption == null ? "" : index.mCaption).toString();
        }
        ListView list = (ListView) findViewById(R.id.contentsList);
        list.setEmptyView(findViewById(R.id.contentsEmpty));
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.contents_item, R.id.contentsCaption, captions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built in the same order as contents, so the position indexes it
                // directly.
                bookView.openPageReference(contents.get(position).mPageReference);
                closeMenu();
            }
        });
    }

    /**
     * Shown one-based, so progress 0 of 120 pages reads "1 / 120".
     */
    private void showPosition(int progress) {
        ((TextView) findViewById(R.id.pageJumpPosition)).setText((progress + 1) + " / " + pageCount);
    }

    public void onJumpButton(View view) {
        // Adding minPageNo turns the offset back into the engine's page number.
        bookView.goSpecificPage(minPageNo + seekBar.getProgress());
        closeMenu();
    }

    // closes the whole menu (the tab host) and goes back to the book
    private void closeMenu() {
        (getParent() != null ? getParent() : this).finish();
    }
}
