/*
 * Holds one parsed review as public fields with plain getters for display.
 * QueryHotelCommentResult.parseList fills it and reads mScore with a default of 0.
 */
package com.quavitia.kingbed.bean;

/**
 * 一条点评.
 */
public class CommentContent {
    public String mTitle;
    public String mPostTime;
    public String mAuthor;
    public String mContent;
    public float mScore; // 0-5

    public String getTitle() {
        return mTitle;
    }

    public String getPostTime() {
        return mPostTime;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getContent() {
        return mContent;
    }

    public float getScore() {
        return mScore;
    }
}
