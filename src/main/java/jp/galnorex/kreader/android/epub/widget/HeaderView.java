package jp.galnorex.kreader.android.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.cdjapan.ebook.android.R;

/**
 * A screen's title bar: title, back and bookshelf buttons, an optional account button and
 * rearrange-done button, and the action buttons (edit, link, sync) of the bookmark screens.
 * While editing, the header is "busy": taps on list items edit them instead of opening them.
 */
public class HeaderView extends LinearLayout {

    /**
     * Callbacks for the back, link and progress buttons; a header may have no listener.
     */
    public interface HeaderListener {
        void onLinkButton();

        void onProgressButton();

        void onBackButton();
    }

    private HeaderListener listener;
    private View.OnClickListener backListener;
    private boolean editing;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
        // Back uses the first of: the back listener, the header listener, finishing the hosting
        // activity. A header whose context is not an activity then does nothing.
        findViewById(R.id.headerBackButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (backListener != null) {
                    backListener.onClick(view);
                } else if (listener != null) {
                    listener.onBackButton();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        findViewById(R.id.headerBookshelfButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // CLEAR_TOP returns to the bookshelf already in the task and closes the screens
                // above it.
                getContext().startActivity(new Intent(getContext(), BookshelfViewPagerActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        findViewById(R.id.headerEditButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selected state mirrors editing, so the button shows whether edit mode is on.
                editing = !editing;
                view.setSelected(editing);
            }
        });
        findViewById(R.id.headerLinkButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLinkButton();
                }
            }
        });
        findViewById(R.id.headerProgressButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProgressButton();
                }
            }
        });
        // Starts with the optional buttons hidden and edit mode off.
        resetButtons();
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.headerTitle)).setText(resId);
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    /**
     * Setting the listener also shows the button; resetButtons hides it again.
     */
    public void setAccountListener(View.OnClickListener listener) {
        View button = findViewById(R.id.headerAccountButton);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }

    public void showRearrangeButton() {
        findViewById(R.id.book_finish_rearrange_button).setVisibility(VISIBLE);
    }

    public void hideBookshelfButton() {
        findViewById(R.id.headerBookshelfButton).setVisibility(GONE);
    }

    public void showActionButtons() {
        setActionButtonsVisibility(VISIBLE);
    }

    public void hideActionButtons() {
        setActionButtonsVisibility(GONE);
    }

    private void setActionButtonsVisibility(int visibility) {
        findViewById(R.id.headerEditButton).setVisibility(visibility);
        findViewById(R.id.headerLinkButton).setVisibility(visibility);
        findViewById(R.id.headerProgressButton).setVisibility(visibility);
    }

    /** Hides the optional buttons and leaves edit mode. */
    public void resetButtons() {
        hideActionButtons();
        findViewById(R.id.headerAccountButton).setVisibility(GONE);
        findViewById(R.id.book_finish_rearrange_button).setVisibility(GONE);
        reset();
    }

    /** Leaves edit mode. */
    public void reset() {
        editing = false;
        // The button's look is cleared too, so it always matches editing.
        findViewById(R.id.headerEditButton).setSelected(false);
    }

    public boolean isBusy() {
        return editing;
    }

    /** Enables the action buttons when loading has ended (true), disables them while it runs. */
    public void setLoading(boolean done) {
        // Edit mode itself is left as it is; only the buttons change.
        findViewById(R.id.headerEditButton).setEnabled(done);
        findViewById(R.id.headerLinkButton).setEnabled(done);
        findViewById(R.id.headerProgressButton).setEnabled(done);
    }
}
