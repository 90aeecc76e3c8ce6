/*
 * Builds list rows just as ListAdapter does, but each row's icon comes from an int resource array
 * or, when that array is null, from a list of bitmaps at the same position. getView picks the
 * source per call by testing imageIcon, and getItem always answers from the bitmap list. The
 * string list sets the row count, so whichever icon source is in use must cover every position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class ListOfCardsApp extends BaseAdapter {

    private Context context;
    private ArrayList<String> arrayList;
    /**
     * Used by getItem in every case and by getView only when imageIcon is null.
     */
    ArrayList<Bitmap> arrayBitmap;
    /**
     * A null array selects the bitmap list as the icon source.
     */
    int[] imageIcon;
    private LayoutInflater inflater;
    private Typeface tf_bold;

    // Constructor

    public ListOfCardsApp(Context C, ArrayList<String> arrOfApp, int[] intImg,
                          ArrayList<Bitmap> arrImage) {
        context = C;
        arrayList = arrOfApp;
        arrayBitmap = arrImage;
        imageIcon = intImg;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tf_bold = Typeface.createFromAsset(C.getAssets(), "616.ttf");
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bitmap, not the row's text: getItem(2) yields the third bitmap even when row
        // 2 shows imageIcon[2], and it throws if arrayBitmap is null or shorter than the string
        // list.
        return arrayBitmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Inflate new view or getting holder view for reuse
        if (convertView == null) {
            holder = new ViewHolder();
            // A row is inflated and wired to its holder only when no recycled view is passed in.
            convertView = inflater.inflate(R.layout.list_view_item, null);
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
        // use the bitmaps when no resource icons are given
        if (imageIcon == null) {
            // On this path arrayBitmap needs at least getCount() entries, or get throws
            // IndexOutOfBoundsException.
            holder.images.setImageBitmap(arrayBitmap.get(position));
        } else {
            // A non-null resource array wins even when bitmaps are also supplied.
            holder.images.setImageResource(imageIcon[position]);
        }
        return convertView;
    }

    // Here is the holder
    private static class ViewHolder {
        ImageView images;
        TextView app_name;
    }
}
