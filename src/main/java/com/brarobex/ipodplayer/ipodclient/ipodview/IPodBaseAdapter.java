/*
 * Feeds a ListView from a list of PlayListItem rows. Each row's number and name are bound into a
 * reused or newly inflated view, and only the row at the stored position is tinted.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarobex.ipodplayer.ipodclient.ipodbeans.PlayListItem;
import com.ts.ipodplayer.R;

import java.util.List;

/**
 * The track browser's list: one row a record, its number and name. The selected row is marked;
 * a position that matches no row (such as -2) marks none.
 */
public class IPodBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<PlayListItem> mList;
	/**
	 * Starts at -2, which no position can equal, so no row is marked until setSelectItem is
	 * called.
	 */
	private int mSelectItem = -2;

	public IPodBaseAdapter(Context context, List<PlayListItem> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Only stores the position; rows show the change the next time getView binds them.
	 */
	public void setSelectItem(int position) {
		mSelectItem = position;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
		}
		PlayListItem item = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_index)).setText(item.getNumber());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
		// The background is set on every bind, not only on the selected row, so a recycled view
		// that was marked loses its tint.
		convertView.setBackgroundResource(position == mSelectItem
				? R.color.colorAccent : android.R.color.transparent);
		return convertView;
	}
}
