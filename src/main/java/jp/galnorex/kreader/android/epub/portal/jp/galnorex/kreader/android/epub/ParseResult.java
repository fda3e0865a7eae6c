package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;

/**
 * What a book list request brought back: the books of the page and the paging
 * counts, or the server's error code and message.
 */
public class ParseResult {

    /**
     * Starts as an empty list, so getItems().isEmpty() works before any page is set. Passing null
     * to setItems removes that guarantee.
     */
    private List<BookEntry2> items = new ArrayList<BookEntry2>();
    private int totalCount;
    private int loadedCount;
    private int offset;
    private int limit;
    private String errorCode;
    private String errorMessage;

    public List<BookEntry2> getItems() {
        return items;
    }

    public void setItems(List<BookEntry2> items) {
        this.items = items;
    }

    /**
     * setBooks and setEntries are other names for setItems. All three replace the same list.
     */
    public void setBooks(List<BookEntry2> books) {
        setItems(books);
    }

    public void setEntries(List<BookEntry2> entries) {
        setItems(entries);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * setCode and setMessage write the same fields as setErrorCode and setErrorMessage.
     */
    public void setCode(String code) {
        setErrorCode(code);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setMessage(String message) {
        setErrorMessage(message);
    }
}
