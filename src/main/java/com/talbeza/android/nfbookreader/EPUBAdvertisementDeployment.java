package com.talbeza.android.nfbookreader;

/**
 * EPUB广告放映结构体
 *
 */
public class EPUBAdvertisementDeployment {
    /**
     * ePub广告ID
     */
    public String id;

    /**
     * 广告被映入的页面
     */
    public int afterPage;

}
