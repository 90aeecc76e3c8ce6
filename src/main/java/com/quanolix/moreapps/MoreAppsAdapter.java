/*
 * Supplies rows of app name and icon for a ListView, keeping its own list of MoreAppsView items
 * alongside the ArrayAdapter's storage and reusing recycled rows through a view holder.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends ArrayAdapter<MoreAppsView> {
	/**
	 * getCount and getItem read only this list, so items must go through add to be seen; other
	 * ArrayAdapter mutators leave it unchanged.
	 */
	private List<MoreAppsView> cardList = new ArrayList<MoreAppsView>();

	static class CardViewHolder {
		TextView line1;
		ImageView appIcon;
	}

	public MoreAppsAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public void add(MoreAppsView object) {
		cardList.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.cardList.size();
	}

	@Override
	public MoreAppsView getItem(int index) {
		return this.cardList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CardViewHolder viewHolder;
		// A new row is inflated and its child views cached in the tag once; recycled rows reuse
		// the cached views.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_more_apps, parent, false);
			viewHolder = new CardViewHolder();
			viewHolder.line1 = (TextView) row.findViewById(R.id.app_name);
			viewHolder.appIcon = (ImageView) row.findViewById(R.id.appIcon);
			row.setTag(viewHolder);
		}
		else
			viewHolder = (CardViewHolder) row.getTag();
		MoreAppsView stat = getItem(position);
		viewHolder.line1.setText(stat.getAppName());
		viewHolder.appIcon.setImageBitmap(stat.getBitmapImg());
		return row;
	}
}
