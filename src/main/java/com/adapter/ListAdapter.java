/*
 * Feeds a list view with one row per string, pairing each string with the icon resource at the
 * same index and drawing the text in a font loaded from assets once in the constructor. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, so the child views are looked
 * up only when a row is first inflated.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> arrayList;
    private LayoutInflater inflater;
    private int[] mAppsIcon;
    private Typeface tf_bold;
    // Constructor

    public ListAdapter(Context C, ArrayList<String> arrOfApps, int[] appsIcon) {
        context = C;
        arrayList = arrOfApps;
        this.mAppsIcon = appsIcon;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once per adapter and shared by every row, rather than read from assets for each
        // row.
        tf_bold = Typeface.createFromAsset(C.getAssets(), "616.ttf");
    }

    @Override
    public int getCount() {
        // The row count follows the string list alone, so mAppsIcon must have at least as many
        // entries or getView throws ArrayIndexOutOfBoundsException.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Inflate new view or getting holder view for reuse
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_view_item, null);
            // The typeface is applied only here because a recycled row keeps the one it already
            // has.
            holder.images = (ImageView) convertView.findViewById(R.id.image);
            holder.app_name = (TextView) convertView.findViewById(R.id.text);

            // adding the custom font to the FONT control
            holder.app_name.setTypeface(tf_bold);

            // saving
            convertView.setTag(holder);
        } else {
            // getting view
            holder = (ViewHolder) convertView.getTag();
        }

        // handling image padding
        holder.images.setPadding(20, 20, 0, 20);

        // Placing the text and image of the ROW
        holder.app_name.setText(arrayList.get(position));
        // Icon and text come from the same index, so both arrays must stay in step.
        holder.images.setImageResource(mAppsIcon[position]);
        return convertView;
    }

    // Here is the holder
    private static class ViewHolder {
        ImageView images;
        TextView app_name;
    }
}
