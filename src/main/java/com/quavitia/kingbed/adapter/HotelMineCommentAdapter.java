/*
 * Shows a list of CommentContent entries as comment rows with a title, post time, author, body and
 * a rating bar whose visibility depends on flag. Rows are recycled through a ViewHolder stored as
 * the view's tag. setItems swaps in the caller's list before refreshing.
 */
package com.quavitia.kingbed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.CommentContent;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class HotelMineCommentAdapter extends BaseAdapter {

	private TheApplication mApplication;
	private LayoutInflater mInflater;
	private List<CommentContent> commentList;
	/**
	 * Compared in getView on every bind, so a subclass can set it after this constructor runs.
	 */
	protected String flag;

	public HotelMineCommentAdapter(TheApplication mApplication) {
		this.mApplication = mApplication;
		mInflater = LayoutInflater.from(this.mApplication);
		commentList = new ArrayList<CommentContent>();
		// "flag_mine" hides the rating bar; HotelDaodaoCommentAdapter sets "flag_daodao" to show it.
		flag = "flag_mine";
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// On a row's first use, inflate it and cache its child views in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hotel_comment_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleText = (TextView) convertView
					.findViewById(R.id.title_comment);
			mViewHolder.mCommentRating = (RatingBar) convertView
					.findViewById(R.id.rating_comment);
			mViewHolder.mTimeText = (TextView) convertView
					.findViewById(R.id.time_comment);
			mViewHolder.mAuthorText = (TextView) convertView
					.findViewById(R.id.author_comment);
			mViewHolder.mContentText = (TextView) convertView
					.findViewById(R.id.content_comment);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Each empty field is set to "" explicitly so a recycled row does not keep the previous
		// comment's text. A non-empty title is wrapped in double quotes.
		if (!SclTools.isEmpty(commentList.get(position).getTitle())) {
			mViewHolder.mTitleText.setText("\""
					+ commentList.get(position).getTitle() + "\"");
		} else {
			mViewHolder.mTitleText.setText("");
		}
		if (!SclTools.isEmpty(commentList.get(position).getPostTime())) {
			mViewHolder.mTimeText.setText(commentList.get(position)
					.getPostTime());
		} else {
			mViewHolder.mTimeText.setText("");
		}

		// The rating bar shows the comment's score only in "flag_daodao" mode, and "flag_mine"
		// hides it.
		if (!SclTools.isEmpty(flag) && flag.equals("flag_daodao")) {
			mViewHolder.mCommentRating.setVisibility(View.VISIBLE);
			mViewHolder.mCommentRating.setRating(commentList.get(position)
					.getScore());
		} else if (!SclTools.isEmpty(flag) && flag.equals("flag_mine")) {
			mViewHolder.mCommentRating.setVisibility(View.GONE);
		}

		if (!SclTools.isEmpty(commentList.get(position).getAuthor())) {
			mViewHolder.mAuthorText.setText(commentList.get(position)
					.getAuthor());
		} else {
			mViewHolder.mAuthorText.setText("");
		}
		if (!SclTools.isEmpty(commentList.get(position).getContent())) {
			mViewHolder.mContentText.setText(commentList.get(position)
					.getContent());
		} else {
			mViewHolder.mContentText.setText("");
		}

		return convertView;
	}

	/**
	 * A null list is ignored without a refresh; otherwise the caller's list itself is kept, not
	 * copied.
	 */
	public void setItems(List<CommentContent> mineCommentList) {
		if (mineCommentList != null) {
			if (commentList != mineCommentList)
				commentList = mineCommentList;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Holder of one comment row's child views.
	 */
	static class ViewHolder {
		public TextView mTitleText;
		public RatingBar mCommentRating;
		public TextView mTimeText;
		public TextView mAuthorText;
		public TextView mContentText;
	}

}
