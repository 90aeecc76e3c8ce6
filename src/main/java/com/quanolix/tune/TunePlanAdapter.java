/*
 * Shows a weekly planner, one row per weekday, each naming the tune chosen for that day, and opens
 * the activity's dialog when a row's select button is tapped. The list given holds one tune index
 * per row, looked up in the shared UtilityTune icon and info lists. Row positions double as
 * weekday indexes, MON at 0 through SUN at 6, and an entry of -1 or an index those lists lack
 * hides its row.
 */
package com.quanolix.tune;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.util.ArrayList;

/**
 * Adapter for Tune's Planner
 */
public class TunePlanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ListView mListView;
    private TuneActivity mActivity;
    private String TAG = getClass().getName();
    private ArrayList<Integer> arrayList;
    private ArrayList<String> arrayWeekDays = new ArrayList<>();

    public TunePlanAdapter(LayoutInflater inflater, ArrayList<Integer> arrayList, ListView mListView, TuneActivity mActivity) {
        this.arrayList = arrayList;
        this.inflater = inflater;
        this.mListView = mListView;
        this.mActivity = mActivity;

        arrayWeekDays.add("MON");
        arrayWeekDays.add("TUE");
        arrayWeekDays.add("WED");
        arrayWeekDays.add("THU");
        arrayWeekDays.add("FRI");
        arrayWeekDays.add("SAT");
        arrayWeekDays.add("SUN");
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the whole tune index list before redrawing, so later getView calls read the new
     * choices.
     */
    public void notifyDataSetChanged(ArrayList<Integer> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.tune_planner_format, null);
            holder.tuneSelect = (ImageView) vi.findViewById(R.id.tuneSelect);
            holder.dayTitle = (TextView) vi.findViewById(R.id.dayTitle);
            holder.tuneTitle = (TextView) vi.findViewById(R.id.tuneTitle);
            holder.playImage = (ImageView) vi.findViewById(R.id.playImage);
            holder.tuneTime = (TextView) vi.findViewById(R.id.tuneTime);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        vi.setId(position);
        int id = arrayList.get(position);
        // Both lists are checked because icon and info are read by the same index; a short list of
        // either hides the row rather than throwing.
        if (UtilityTune.getInstance().mTuneIcon.size() > id && UtilityTune.getInstance().mTuneInfo.size() > id && id != -1) {
            Bitmap img = UtilityTune.getInstance().mTuneIcon.get(id);
            // Icons are shown at half size: 400 by 300 becomes 200 by 150.
            Bitmap resized = Bitmap.createScaledBitmap(img, img.getWidth() / 2, img.getHeight() / 2, true);
            holder.playImage.setImageBitmap(resized);
            // Of the pipe-separated info fields, only the first (title) and third (time) are shown
            // here.
            String str_array[] = UtilityTune.getInstance().mTuneInfo.get(id).split("\\|");
            holder.tuneTitle.setText(str_array[0]);
            holder.tuneTime.setText(str_array[2]);
            holder.dayTitle.setText(arrayWeekDays.get(position));
            vi.setVisibility(View.VISIBLE);
        } else {
            // A hidden row still counts in getCount and keeps its slot, so later positions stay
            // aligned with their weekdays.
            vi.setVisibility(View.GONE);
        }
        holder.tuneSelect.setOnClickListener(mOnTitleClickListener);
        return vi;
    }

    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int newPositionIndex = mListView.getPositionForView(parentView);
            // Passes the row position, which is the weekday index, with false, where the All tab
            // passes a tune index with true.
            mActivity.showDialog("" + newPositionIndex, false);
            ShowInterstitialAds.getInstance().showInterstitial(false);
        }
    };
    private static class ViewHolder {
        ImageView tuneSelect;
        TextView dayTitle;
        TextView tuneTitle;
        ImageView playImage;
        TextView tuneTime;
    }
}
