/*
 * Backs an expandable list of titled groups, each holding named children, and highlights in red
 * the characters of each child name that match typed input. Callers build the data with the add
 * overloads, which merge children into any group whose title already exists.
 * changeColorByInputString stores an HTML version of each name in the child's show field, and
 * getChildView renders that in place of the plain name. Group headers with an empty title collapse
 * to zero height.
 */
package com.quavitia.kingbed.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.util.Tools;

import java.util.ArrayList;

public class InputListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mLif;
	private ArrayList<Item> mItems;
	/**
	 * Row holders are shared fields that are overwritten on every bind.
	 */
	private GroupView mGroupView;
	private ChildView mChildView;
	private String mInputString;

	public InputListAdapter(Context context) {
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mItems = new ArrayList<Item>();
	}

	/**
	 * Matching ignores case and keeps order: each input character matches the first equal,
	 * non-space name character after the previous match. Input characters with no such match are
	 * skipped. For example, input "bj" against "Beijing" marks index 0 for B and index 3 for J.
	 */
	public void changeColorByInputString(String str) {
		mInputString = str;

		boolean empty = Tools.isEmpty(mInputString);
		try {
			// An empty or null string leaves each child's show text as it was.
			if (!empty) {
				char[] strchars = mInputString.toUpperCase().toCharArray();

				for (int g = 0; g < getGroupCount(); ++g) {
					for (int c = 0; c < getChildrenCount(g); ++c) {
						ChildItem ci = getChild(g, c);
						int nowindex = -1;
						char[] namechars = ci.name.toUpperCase().toCharArray();
						StringBuffer sb = new StringBuffer();
						ArrayList<Integer> redindex = new ArrayList<Integer>();
						ArrayList<String> redstring = new ArrayList<String>();
						for (int sci = 0; sci < strchars.length; ++sci) {
							char sc = strchars[sci];
							for (int nci = 0; nci < namechars.length; ++nci) {
								char nc = namechars[nci];

								if (nc == sc && nc != ' ' && nci > nowindex) {
									nowindex = nci;
									redindex.add(nci);
									redstring
											.add(new StringBuilder()
													.append("<font color='#FF0000'>")
													.append(ci.name.charAt(nci))
													.append("</font>")
													.toString());
									break;
								}
							}
						}

						// The buffer starts as the plain name, and each matched character is
						// swapped for its red font tag.
						sb.append(ci.name);
						// each replaced char grows the buffer by this many chars
						int l = redstring.isEmpty() ? 0 : redstring.get(0).length() - 1;
						for (int i = 0; i < redindex.size(); ++i) {
							// Earlier insertions shift later indices. Each tag is 30 characters,
							// so l is 29; for "Beijing", after B at 0 is replaced, J at index 3
							// sits at 3 + 29 = 32.
							int red = redindex.get(i) + i * l;
							sb.deleteCharAt(red);
							sb.insert(red, redstring.get(i));
						}

						ci.show = sb.toString();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a group with an empty child list unless a group with an equal title is already present.
	 * A null group is ignored.
	 */
	public void add(GroupItem group) {
		if (group != null) {
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); ++i) {
				if (group.equals(mItems.get(i).group)) {
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1) {
				mItems.add(new Item(group, new ArrayList<ChildItem>()));
			}
		}
	}

	/**
	 * A new group takes the given list itself as its children. An existing group gets the list's
	 * entries appended to its children.
	 */
	public void add(GroupItem group, ArrayList<ChildItem> children) {
		if (group != null || children != null) {
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); ++i) {
				if (group.equals(mItems.get(i).group)) {
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1) {
				mItems.add(new Item(group, children));
			} else {
				mItems.get(hasIndex).children.addAll(children);
			}
		}
	}

	/**
	 * Works like the list form for a single child, which is wrapped in a new list when the group
	 * is new.
	 */
	public void add(GroupItem group, ChildItem children) {
		if (group != null || children != null) {
			int hasIndex = -1;
			for (int i = 0; i < mItems.size(); ++i) {
				if (group.equals(mItems.get(i).group)) {
					hasIndex = i;
					break;
				}
			}
			if (hasIndex == -1) {
				mItems.add(new Item(group, children));
			} else {
				mItems.get(hasIndex).children.add(children);
			}
		}
	}

	public void clear() {
		mItems.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public ChildItem getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, and hasStableIds reports true for them.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).children.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mChildView = new ChildView();
			convertView = mLif.inflate(R.layout.input_child_item, null);
			mChildView.name = (TextView) convertView
					.findViewById(R.id.TextViewName);
			convertView.setTag(mChildView);
		} else {
			mChildView = (ChildView) convertView.getTag();
		}

		ChildItem ci = getChild(groupPosition, childPosition);
		// Rendered as HTML so the font tags from changeColorByInputString show as colour. With no
		// show text, the plain name is used.
		mChildView.name.setText(Html.fromHtml(Tools.isEmpty(ci.show) ? ci.name
				: ci.show));

		return convertView;
	}

	@Override
	public GroupItem getGroup(int groupPosition) {
		return mItems.get(groupPosition).group;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mGroupView = new GroupView();
			convertView = mLif.inflate(R.layout.input_group_item, null);
			mGroupView.title = (TextView) convertView
					.findViewById(R.id.TextViewTitle);
			convertView.setTag(mGroupView);
		} else {
			mGroupView = (GroupView) convertView.getTag();
		}

		GroupItem gi = getGroup(groupPosition);
		mGroupView.title.setText(gi.title);

		// The header is 30 dp tall, or 0 when the title is empty, so that group shows no header.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.dp2px(mContext, 30));
		lp.height = Tools.isEmpty(gi.title) ? 0 : Tools.dp2px(mContext, 30);
		mGroupView.title.setLayoutParams(lp);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One group with its list of children, the unit stored in mItems.
	 */
	public static class Item {
		public GroupItem group;
		public ArrayList<ChildItem> children;

		public Item() {
			group = new GroupItem();
			children = new ArrayList<InputListAdapter.ChildItem>();
		}

		public Item(GroupItem group, ArrayList<ChildItem> children) {
			this.group = group;
			this.children = children;
		}

		public Item(GroupItem group, ChildItem children) {
			this.group = group;
			this.children = new ArrayList<InputListAdapter.ChildItem>();
			this.children.add(children);
		}
	}

	/**
	 * A group identified by its title. equals and hashCode use only the title, which is how the
	 * add methods find an existing group.
	 */
	public static class GroupItem {
		public String title;

		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if (o != null && o instanceof GroupItem) {
				GroupItem gi = (GroupItem) o;
				ret = title.equals(gi.title);
			}
			return ret;
		}

		@Override
		public int hashCode() {
			int ret = 17;
			ret = 37 * ret + title.hashCode();
			return ret;
		}
	}

	/**
	 * A child entry whose equality and hash use type and name. show holds the highlighted HTML of
	 * name set by changeColorByInputString.
	 */
	public static class ChildItem {
		public String type;
		public String name;
		public String show;

		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if (o != null && o instanceof ChildItem) {
				ChildItem ci = (ChildItem) o;
				ret = type.equals(ci.type) && name.equals(ci.name);
			}
			return ret;
		}

		@Override
		public int hashCode() {
			int ret = 17;
			ret = 37 * ret + type.hashCode();
			ret = 37 * ret + name.hashCode();
			return ret;
		}
	}

	/**
	 * Holder for a group row's title view.
	 */
	public static class GroupView {
		public TextView title;
	}

	public static class ChildView {
		public TextView name;
	}
}
