/*
 * Parses a comment response into two sources, daodao and mine, each with a review list and a
 * summary. The constructor does all parsing after the envelope is read. Lists start empty and stay
 * empty when a source is absent, while an absent summary stays null. setMineCommentList lets
 * callers replace the own list after parsing.
 */
package com.quavitia.kingbed.bean.client;

import com.quavitia.kingbed.bean.CommentContent;
import com.quavitia.kingbed.bean.HotelComment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店点评的结果: 到到网的点评(daodao)与自有点评(mine), 各有列表与汇总.
 */
public class QueryHotelCommentResult extends BaseQueryResult {
    private List<CommentContent> mDaodaoCommentList = new ArrayList<CommentContent>();
    private List<CommentContent> mMineCommentList = new ArrayList<CommentContent>();
    private HotelComment mDaodaoHotelComment;
    private HotelComment mMineHotelComment;

    public QueryHotelCommentResult(String json) {
        super(json);
        // Without data, both lists stay empty and both summaries stay null.
        if (mData == null) {
            return;
        }
        JSONObject daodao = mData.optJSONObject("daodao");
        if (daodao != null) {
            mDaodaoCommentList = parseList(daodao.optJSONArray("list"));
            mDaodaoHotelComment = parseSummary(daodao.optJSONObject("summary"));
        }
        JSONObject mine = mData.optJSONObject("mine");
        if (mine != null) {
            mMineCommentList = parseList(mine.optJSONArray("list"));
            mMineHotelComment = parseSummary(mine.optJSONObject("summary"));
        }
        // A successful response always gets a mine summary, an empty one with zero counts if the
        // server sent none. Callers can therefore read it without a null check, but the daodao
        // summary gets no such default.
        if (mMineHotelComment == null && requestIs10000()) {
            mMineHotelComment = new HotelComment();
        }
    }

    private static List<CommentContent> parseList(JSONArray array) {
        List<CommentContent> list = new ArrayList<CommentContent>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                CommentContent c = new CommentContent();
                c.mTitle = o.optString("title");
                c.mPostTime = o.optString("posttime");
                c.mAuthor = o.optString("author");
                c.mContent = o.optString("content");
                // The explicit default makes a missing or non-numeric score 0 instead of the NaN
                // that optDouble gives without one.
                c.mScore = (float) o.optDouble("score", 0);
                list.add(c);
            }
        }
        return list;
    }

    private static HotelComment parseSummary(JSONObject o) {
        if (o == null) {
            return null;
        }
        HotelComment c = new HotelComment();
        c.mScore = (float) o.optDouble("score", 0);
        // optInt gives 0 for any missing count.
        c.mAllCount = o.optInt("allcount");
        c.mGoodCommenCount = o.optInt("good");
        c.mModerateCommentCount = o.optInt("moderate");
        c.mBadCommentCount = o.optInt("bad");
        // A missing moreurl becomes "" rather than null.
        c.mMoreCommentUrl = o.optString("moreurl");
        return c;
    }

    public List<CommentContent> getDaodaoCommentList() {
        return mDaodaoCommentList;
    }

    public List<CommentContent> getMineCommentList() {
        return mMineCommentList;
    }

    public void setMineCommentList(List<CommentContent> list) {
        mMineCommentList = list;
    }

    public HotelComment getDaodaoHotelComment() {
        return mDaodaoHotelComment;
    }

    public HotelComment getMineHotelComment() {
        return mMineHotelComment;
    }
}
