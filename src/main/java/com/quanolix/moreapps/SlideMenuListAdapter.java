/*
 * Feeds a short menu list with at most three apps, read from the end of an index list backwards.
 * Each position maps through mAppIndex to an entry of the shared name and icon lists.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class SlideMenuListAdapter extends BaseAdapter {
	private ArrayList<String> arrayList;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Integer> mAppIndex;
	private int mLength;
	private ArrayList<Bitmap> imageIcon;
	private final String TAG = getClass().getName();

	public SlideMenuListAdapter(Context context, ArrayList<String> apps, ArrayList<Bitmap> appIcons,
			ArrayList<Integer> mAppIndex, int length) {
		this.context = context;
		this.arrayList = apps;
		this.mAppIndex = mAppIndex;
		this.imageIcon = appIcons;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLength = mAppIndex.size();
	}

	// Shows at most three entries
	@Override
	public int getCount() {
		return (mLength <= 3) ? mLength : 3;
	}

	@Override
	public Object getItem(int position) {
		// With mAppIndex [4, 7, 2, 9], positions 0, 1, 2 return the names at 9, 2 and 7.
		return arrayList.get(mAppIndex.get(mLength - 1 - position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Errors while binding are logged, and the row is returned as far as it was set up.
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_view_slidemenu, null);
				holder.images = (ImageView) convertView.findViewById(R.id.image);
				holder.app_name = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position is reused to hold the list index, so the name and icon below come from the
			// same entry.
			position = mAppIndex.get(mLength - 1 - position);
			// The padding is in pixels and set on every bind, so recycled rows keep the same
			// spacing.
			holder.images.setPadding(20, 20, 0, 20);
			holder.app_name.setText(arrayList.get(position));
			holder.images.setImageBitmap(imageIcon.get(position));
		} catch (Exception e) {
			Log.e(TAG, "Exception" + e);
		}
		return convertView;
	}

	static private class ViewHolder {
		TextView app_name;
		ImageView images;
	}
}
