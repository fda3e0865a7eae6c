package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both builders are meant to be reused: call create(), then initialize() before starting the next
 * list or item.
 */
public class NavigationBuilder {
    /**
     * NavigationList builder. This class is to be used as a helper for building an EPUB's navigation list
     * by first setting basic information about the navigation list and then adding each navigation item.
     */
    protected static final class NavigationListBuilder {
        private final StringBuilder mHeading;
        private final List<EPUBPublication.NavigationItem> mItems;
        private List<String> mTypes;

        public NavigationListBuilder() {
            mHeading = new StringBuilder();
            mItems = new ArrayList<EPUBPublication.NavigationItem>();
            mTypes = null;
        }

        /**
         * Adds the given NavigationItem to the item list managed by this NavigationList.
         */
        public void addItem(EPUBPublication.NavigationItem item) {
            mItems.add(item);
        }

        /**
         * Appends the given character sequence to the end of the heading of this NavigationList.
         */
        public void appendHeadingText(CharSequence text) {
            mHeading.append(text);
        }

        /**
         * Appends the given characters to the end of the heading of this NavigationList.
         */
        public void appendHeadingText(char ch[], int start, int length) {
            mHeading.append(ch, start, length);
        }

        /**
         * Creates a new NavigationList from the information given so far.
         */
        public EPUBPublication.NavigationList create() {
            // An empty heading gives null, not "". A whitespace-only heading is non-empty, so "  "
            // trims to "".
            String heading = mHeading.length() == 0 ? null : mHeading.toString().trim();
            return new EPUBPublicationImpl.NavigationListImpl(heading, mItems, mTypes);
        }

        /**
         * Initializes this NavigationList, so that it can be reused.
         */
        public void initialize() {
            // setLength(0) keeps the buffer's capacity for the next reuse.
            mHeading.setLength(0);
            mItems.clear();
            mTypes = null;
        }

        /**
         * Sets the types of this navigation list. Corresponds to epub:type.
         */
        public void setTypes(String... types) {
            if (types == null) {
                mTypes = null;
            } else {
                // Arrays.asList wraps the caller's array, so later writes to that array show
                // through in the types.
                mTypes = Arrays.asList(types);
            }
        }
    }

    /**
     * NavigationItem builder. This class is to be used as a helper for building an EPUB's navigation list.
     */
    protected static final class NavigationItemBuilder {
        private final StringBuilder mCaption;
        private URI mUri;
        private List<String> mTypes;
        private int mNestLevel;
        private boolean mIsHidden;

        public NavigationItemBuilder() {
            mNestLevel = 0;
            mUri = null;
            mCaption = new StringBuilder();
            mTypes = null;
            mIsHidden = false;
        }

        /**
         * Appends the given character sequence to the end of the caption of this NavigationItem.
         */
        public void appendCaption(CharSequence text) {
            mCaption.append(text);
        }

        /**
         * Appends the given characters to the end of the caption of this NavigationItem.
         */
        public void appendCaption(char ch[], int start, int length) {
            mCaption.append(ch, start, length);
        }

        /**
         * Creates a new NavigationItem from the information given so far.
         */
        public EPUBPublication.NavigationItem create() {
            // Unlike the list heading, the caption is not trimmed, and an empty caption gives ""
            // rather than null.
            String text = mCaption.toString();
            return new EPUBPublicationImpl.NavigationItemImpl(text, mUri, mNestLevel, mTypes, mIsHidden);
        }

        /**
         * Initializes this NavigationItem, so that it can be reused.
         */
        public void initialize() {
            mCaption.setLength(0);
            // Resets go through the setters. setNestLevel(0) always passes the range check.
            setURI(null);
            setNestLevel(0);
            mTypes = null;
            mIsHidden = false;
        }

        /**
         * Checks and returns if the URI has been set by {@link #setURI}.
         *
         * @return true if the URI has been set already, false otherwise.
         */
        public boolean isURISet() {
            // Because setURI(null) clears the value, setting a null URI counts as unset.
            return mUri != null;
        }

        /**
         * Sets whether this NavigationItem is hidden.
         */
        public void setHidden(boolean hidden) {
            mIsHidden = hidden;
        }

        /**
         * Sets the nesting level of this NavigationItem. The smallest value, 0, means that the navigation item is at
         * the highest hierarchical level.
         */
        public void setNestLevel(int level) {
            // Negative levels are rejected. There is no upper bound.
            if (level < 0) {
                throw new IllegalArgumentException();
            }
            mNestLevel = level;
        }

        /**
         * Sets the types of this navigation item. Corresponds to epub:type.
         */
        public void setTypes(String... types) {
            if (types == null) {
                mTypes = null;
            } else {
                mTypes = Arrays.asList(types);
            }
        }

        /**
         * Sets the URI of the content pointed by this NavigationItem.
         */
        public void setURI(URI uri) {
            mUri = uri;
        }
    }
}
