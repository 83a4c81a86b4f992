/*
 * Holds one source's review summary as parseSummary fills it: a score, the total count, the good,
 * moderate and bad counts, and a link to all reviews. An instance made with new HotelComment()
 * keeps zero counts and a null link.
 */
package com.quavitia.kingbed.bean;

/**
 * 一个来源的点评汇总: 评分(满分5), 点评总数, 好/中/差评数, 全部点评页面地址.
 */
public class HotelComment {
    public float mScore;
    public int mAllCount;
    public int mGoodCommenCount;
    public int mModerateCommentCount;
    public int mBadCommentCount;
    public String mMoreCommentUrl;

    public float getScore() {
        return mScore;
    }

    public int getAllCount() {
        return mAllCount;
    }

    public int getGoodCommenCount() {
        return mGoodCommenCount;
    }

    public int getModerateCommentCount() {
        return mModerateCommentCount;
    }

    public int getBadCommentCount() {
        return mBadCommentCount;
    }

    public String getMoreCommentUrl() {
        return mMoreCommentUrl;
    }
}
