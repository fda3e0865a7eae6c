package com.talbeza.android.nfbookreader.rendering;

/**
 * Scaling limits of a sheet, as a viewport meta tag gives them (only the maximum and
 * user-scalable are used by the views).
 */
public class ScaleSetting {
    private final float mMaximumScale;
    /**
     * A Boolean so that the content saying nothing can be kept as null.
     */
    private final Boolean mUserScalable;

    /**
     * initialScale and minimumScale are taken but not kept.
     */
    public ScaleSetting(float initialScale, float minimumScale, float maximumScale, Boolean userScalable) {
        mMaximumScale = maximumScale;
        mUserScalable = userScalable;
    }

    public float getMaximumScale() {
        return mMaximumScale;
    }

    /** null when the content does not say. */
    public Boolean getUserScalable() {
        return mUserScalable;
    }
}
