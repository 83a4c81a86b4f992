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

/**
 * 到到网点评列表的Adapter，与HotelMineCommentAdapter同一行布局，另外显示每条点评的评分
 */
public class HotelDaodaoCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentContent> commentList;

	public HotelDaodaoCommentAdapter(TheApplication mApplication) {
		mInflater = LayoutInflater.from(mApplication);
		commentList = new ArrayList<CommentContent>();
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
		HotelMineCommentAdapter.ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hotel_comment_item, null);
			mViewHolder = new HotelMineCommentAdapter.ViewHolder();
			mViewHolder.mTitleText = (TextView) convertView.findViewById(R.id.title_comment);
			mViewHolder.mCommentRating = (RatingBar) convertView.findViewById(R.id.rating_comment);
			mViewHolder.mTimeText = (TextView) convertView.findViewById(R.id.time_comment);
			mViewHolder.mAuthorText = (TextView) convertView.findViewById(R.id.author_comment);
			mViewHolder.mContentText = (TextView) convertView.findViewById(R.id.content_comment);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (HotelMineCommentAdapter.ViewHolder) convertView.getTag();
		}
		CommentContent comment = commentList.get(position);
		// 行会被复用，所以每个字段都重新设置，空值显示为空
		mViewHolder.mTitleText.setText(SclTools.isEmpty(comment.getTitle()) ? "" : "\"" + comment.getTitle() + "\"");
		mViewHolder.mTimeText.setText(SclTools.isEmpty(comment.getPostTime()) ? "" : comment.getPostTime());
		mViewHolder.mCommentRating.setVisibility(View.VISIBLE);
		mViewHolder.mCommentRating.setRating(comment.getScore());
		mViewHolder.mAuthorText.setText(SclTools.isEmpty(comment.getAuthor()) ? "" : comment.getAuthor());
		mViewHolder.mContentText.setText(SclTools.isEmpty(comment.getContent()) ? "" : comment.getContent());
		return convertView;
	}

	/**
	 * 保存调用者的列表引用，为null时忽略
	 */
	public void setItems(List<CommentContent> daodaoCommentList) {
		if (daodaoCommentList != null) {
			commentList = daodaoCommentList;
			notifyDataSetChanged();
		}
	}
}
