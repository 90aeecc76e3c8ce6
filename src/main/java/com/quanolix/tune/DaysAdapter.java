/*
 * Feeds a ListView with one row per string in the given list, in one of two modes fixed at
 * construction. In the all-tune mode each row's checkbox mirrors and edits arrayTempPlan, a
 * separate list copied from planList that callers read back through the public field. In the other
 * mode each entry is parsed into a title and a numeric id that becomes the row view's id. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.quanolix.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class DaysAdapter extends BaseAdapter {

    private String TAG;
    private ArrayList<String> arrayList;
    private LayoutInflater inflater;
    private boolean mIsAllTuneScreen;
    /**
     * Holds one plan value per list position: selectedTune when that row is ticked, -1 after it is
     * unticked. In the all-tune mode it needs at least getCount() entries, since getView reads it
     * by position.
     */
    public ArrayList<Integer> arrayTempPlan;
    private int selectedTune;
    /**
     * Used only to turn a tapped checkbox back into its row's current position.
     */
    private ListView mListView;

    public DaysAdapter(LayoutInflater in, ListView listView, ArrayList<String> list,
                       boolean isAllTuneScreen, ArrayList<Integer> planList, int currSelectedTune) {
        TAG =  getClass().getName();
        arrayList = new ArrayList<String>();
        arrayTempPlan = new ArrayList<Integer>();
        this.arrayList = list;
        this.inflater = in;
        mListView = listView;
        mIsAllTuneScreen = isAllTuneScreen;
        selectedTune = currSelectedTune;
        // Copies element by element into a new list, so ticks never change the caller's list;
        // planList must not be null.
        for(int i = 0; i< planList.size(); i++) {
            arrayTempPlan.add(planList.get(i));
        }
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.tune_day_names, null);

            // find the ui controls
            holder.tuneTitle = (TextView) view.findViewById(R.id.tuneTitle);
            holder.checkbox = (CheckBox)view.findViewById(R.id.checkbox);

            // save our references
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        view.setId(position);
        if(mIsAllTuneScreen){
            holder.checkbox.setVisibility(View.VISIBLE);
            // A recycled row gets a new listener here, so only the current list position is ever
            // written. The tick is first set from arrayTempPlan, with no listener, so the row
            // shows this position's plan and not the tick of the item it showed before.
            holder.checkbox.setOnCheckedChangeListener(null);
            // The entries are Integer objects, so == against the int selectedTune unboxes and
            // compares values: entry 3 with selectedTune 3 gives a ticked box.
            holder.checkbox.setChecked(arrayTempPlan.get(position) == selectedTune);
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    // The row is taken as the checkbox's direct parent; -1 means that row is not
                    // currently mapped in the list, and then nothing is written.
                    int positionFromList = mListView.getPositionForView((View) view.getParent());
                    if(positionFromList != -1) {
                        arrayTempPlan.set(positionFromList, isChecked ? selectedTune : -1);
                    }
                }
            });
            holder.tuneTitle.setText(arrayList.get(position));
        } else {
            holder.checkbox.setVisibility(View.GONE);
            // entries are "title|id"
            String [] title = arrayList.get(position).split("\\|");
            holder.tuneTitle.setText(title[0]);
            view.setId(Integer.parseInt(title[1]));
        }
        return view;
    }

    private static class ViewHolder {
        TextView tuneTitle;
        CheckBox checkbox;
    }

}
