/*
 * Drives the All tab's tune list, showing tunes in reverse index order and wiring each row's
 * buttons to playback, download, sharing, app tune, ringtone and alarm setting. Row data comes
 * from the shared UtilityTune singleton lists (icons, info strings, player and mp3 status
 * drawables, unlock flags), all indexed by tune index. Each click handler turns the tapped button
 * back into a list position, reverses it into a tune index through totalTunes, acts on the
 * singleton or the activity, and most then show an interstitial. After a state change,
 * notifyDataSetChange reloads the icon list and totalTunes so the list redraws with current icons.
 */
package com.quanolix.tune;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for Tune's All Tab
 */
public class TuneAllAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ListView mListView;
    /**
     * Highest tune index (size minus one), used to reverse list positions into tune indexes; it is
     * set only when getView inflates a new row or notifyDataSetChange runs, and stays 0 before
     * either.
     */
    private int totalTunes;
    private TuneActivity mActivity;
    /**
     * Only its size is read, for the row count and totalTunes; row contents come from the
     * singleton's lists.
     */
    private ArrayList<Bitmap> arrayList;
    private String TAG = getClass().getName();
    private DownloadTune downloadAudioFile;
    /**
     * Remembers the last tune index sent for download, so a second tap on the same row only shows
     * a toast while it is still downloading. Only one index is held, so tapping another row
     * replaces it.
     */
    private int positionToDownloadTune = -1;

    public TuneAllAdapter(LayoutInflater inflater, ArrayList<Bitmap> arrayList, ListView mListView, TuneActivity mActivity) {
        this.arrayList = arrayList;

        this.inflater = inflater;
        this.mListView = mListView;
        this.mActivity = mActivity;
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
     * Swaps in the singleton's current icon list and recomputes totalTunes before redrawing, so 12
     * icons give totalTunes 11 and reversed indexes stay in step.
     */
    public void notifyDataSetChange() {
        arrayList = UtilityTune.getInstance().mTuneIcon;
        totalTunes = arrayList.size() - 1;
        notifyDataSetChanged();
    }

    /**
     * Whole rows are not selectable; only the buttons inside them react, through the listeners set
     * in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.tunes_all_format, null);
            holder.playImage = (ImageView) vi.findViewById(R.id.playImage);
            holder.setAppTuneImg = (ImageView) vi.findViewById(R.id.setAppTuneImg);
            holder.tuneTitle = (TextView) vi.findViewById(R.id.tuneTitle);
            holder.tuneAbout = (TextView) vi.findViewById(R.id.tuneAbout);
            holder.tuneTime = (TextView) vi.findViewById(R.id.tuneTime);
            holder.tuneUnlockImg = (ImageView) vi.findViewById(R.id.tuneUnlockImg);
            holder.tuneShareImg = (ImageView) vi.findViewById(R.id.tuneShareImg);
            holder.setRingtoneImg = (ImageView) vi.findViewById(R.id.setRingtoneImg);
            holder.setAlarmImg = (ImageView) vi.findViewById(R.id.setAlarmImg);
            holder.bottomLayoutImg = (LinearLayout) vi.findViewById(R.id.bottomLayoutImg);
            holder.lineHorizontal = (ImageView) vi.findViewById(R.id.lineHorizontal);
            vi.setTag(holder);
            totalTunes = arrayList.size() - 1;
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        try {
            vi.setId(position);
            // Rows run in reverse tune order: with 10 tunes totalTunes is 9, so row 0 shows tune 9
            // and row 9 shows tune 0.
            int currentPosition = totalTunes - position;
            Bitmap img = UtilityTune.getInstance().mTuneIcon.get(currentPosition);
            // When the reported screen width is 750 or less, the icon is scaled to 200 by 200
            // before becoming the play button background.
            if (MyApplication.getInstance().getWidthScreen() <= 750) {
                img = Bitmap.createScaledBitmap(UtilityTune.getInstance().mTuneIcon.get(currentPosition), 200, 200, true);
            }
            BitmapDrawable background = new BitmapDrawable(mActivity.getResources(), img);
            holder.playImage.setBackground(background);
            holder.playImage.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), UtilityTune.getInstance().mediaPlayerStatus.get(currentPosition)));
            // Info strings hold pipe-separated fields, title then description then time, so A|B|C
            // fills the three text views in that order; with fewer fields the index error is
            // caught below and the row stays partly bound.
            String[] tuneInfo = UtilityTune.getInstance().mTuneInfo.get(currentPosition).split("\\|");
            holder.tuneTitle.setText(tuneInfo[0]);
            holder.tuneAbout.setText(tuneInfo[1]);
            holder.tuneTime.setText(tuneInfo[2]);
            // The same listener objects serve every row; each finds its tune index at tap time
            // from the row's list position.
            holder.playImage.setOnClickListener(onTunePlayImage);
            holder.setAppTuneImg.setOnClickListener(onSetAppTune);
            holder.tuneShareImg.setOnClickListener(onTuneShare);
            holder.tuneUnlockImg.setOnClickListener(onTuneUnlock);
            holder.setRingtoneImg.setOnClickListener(onSetRingtone);
            holder.setAlarmImg.setOnClickListener(onSetAlarm);
            // Locked tunes show only the unlock button, imaged from mp3Status, and hide sharing
            // and the bottom actions; unlocked tunes show the reverse.
            if (!UtilityTune.getInstance().isUnLocked.get(currentPosition)) {
                holder.tuneUnlockImg.setVisibility(View.VISIBLE);
                holder.tuneUnlockImg.setBackgroundResource(UtilityTune.getInstance().mp3Status.get(currentPosition));
                holder.tuneShareImg.setVisibility(View.GONE);
                holder.bottomLayoutImg.setVisibility(View.GONE);
                holder.lineHorizontal.setVisibility(View.GONE);
            } else {
                holder.tuneUnlockImg.setVisibility(View.GONE);
                holder.tuneShareImg.setVisibility(View.VISIBLE);
                holder.bottomLayoutImg.setVisibility(View.VISIBLE);
                holder.lineHorizontal.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    private View.OnClickListener onTunePlayImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            // getPositionForView gives the list row holding the tapped button, and reversing it
            // with totalTunes yields the tune index the singleton uses.
            int newPositionIndex = mListView.getPositionForView(parentView);
            int position = totalTunes - newPositionIndex;

            if (position != UtilityTune.getInstance().playerPosition) {
                // Before switching tunes, the previous tune's icon is reset to play;
                // playerPosition -1 means nothing was playing, so there is no icon to reset.
                if (UtilityTune.getInstance().playerPosition != -1)
                    UtilityTune.getInstance().mediaPlayerStatus.set(UtilityTune.getInstance().playerPosition, R.drawable.play);
                UtilityTune.getInstance().stopPlayer();
                UtilityTune.getInstance().playerPosition = position;
                boolean toCall = UtilityTune.getInstance().startMediaPlayer(position);
                // When startMediaPlayer returns false the tune is streamed instead: its icon turns
                // to loading and TuneStreaming later switches it to stop once prepared.
                if (!toCall) {
                    if (MyApplication.getInstance().isNetworkAvailable()) {
                        UtilityTune.getInstance().mediaPlayerStatus.set(position, R.drawable.loading);
                        TuneStreaming stream = new TuneStreaming();
                        stream.execute("" + position);
                    } else {
                        MyApplication.getInstance().displayNoNetworkDialog(mActivity);
                        // With no network, playerPosition returns to -1 so the next tap on this
                        // tune starts it again rather than toggling pause.
                        UtilityTune.getInstance().playerPosition = -1;
                    }
                } else {
                    UtilityTune.getInstance().mediaPlayerStatus.set(position, R.drawable.stop);
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                }
            } else {
                // Tapping the tune already held in playerPosition toggles pause instead of
                // restarting it.
                UtilityTune.getInstance().playAndPause(position);
            }
            notifyDataSetChange();
            Log.d(TAG, "" + UtilityTune.getInstance().mediaPlayerStatus.size());
        }
    };
    private View.OnClickListener onTuneUnlock = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (MyApplication.getInstance().isNetworkAvailable()) {
                    View parentView = (View) v.getParent();
                    int newPositionIndex = mListView.getPositionForView(parentView);
                    int position = totalTunes - newPositionIndex;
                    // A download starts for a different tune than the last one sent, or for the
                    // same tune once its status is no longer the downloading drawable.
                    if (position != positionToDownloadTune
                            || UtilityTune.getInstance().mp3Status.get(position) != R.drawable.downloading) {
                        positionToDownloadTune = position;
                        DownloadTune downloadAudioFile = new DownloadTune(TuneAllAdapter.this.mActivity);
                        // The status is marked only if mp3Status has this index, so a shorter list
                        // does not throw.
                        if (UtilityTune.getInstance().mp3Status.size() > position)
                            UtilityTune.getInstance().mp3Status.set(position, R.drawable.downloading);
                        // The target is external storage plus folderName, then a folder named by
                        // tune index, so tune 5 is saved as 5/5.mp3 there; the share handler
                        // checks the same path.
                        downloadAudioFile.execute("" + position, Environment.getExternalStorageDirectory() +
                                UtilityTune.getInstance().folderName + "/" + position + "/" + position + ".mp3");
                        notifyDataSetChange();
                    } else {
                        Toast.makeText(mActivity, "It's downloading...", Toast.LENGTH_SHORT).show();
                    }
                    ShowInterstitialAds.getInstance().showInterstitial(false);
                } else {
                    MyApplication.getInstance().displayNoNetworkDialog(mActivity);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Opens the activity dialog for a tune index with true; the planner adapter passes a weekday
     * position with false.
     */
    private View.OnClickListener onSetAppTune = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int newPositionIndex = mListView.getPositionForView(parentView);
            int position = totalTunes - newPositionIndex;
            mActivity.showDialog("" + position, true);
            ShowInterstitialAds.getInstance().showInterstitial(false);
        }
    };
    private View.OnClickListener onSetRingtone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int newPositionIndex = mListView.getPositionForView(parentView);
            int position = totalTunes - newPositionIndex;
            Log.d(TAG, "OnClickListener: " + position);
            // The alarm handler below differs only in passing TYPE_ALARM instead of TYPE_RINGTONE.
            mActivity.setDeviceRingeTone(position, RingtoneManager.TYPE_RINGTONE);
            ShowInterstitialAds.getInstance().showInterstitial(false);
        }
    };
    private View.OnClickListener onSetAlarm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int newPositionIndex = mListView.getPositionForView(parentView);
            int position = totalTunes - newPositionIndex;
            mActivity.setDeviceRingeTone(position, RingtoneManager.TYPE_ALARM);
            ShowInterstitialAds.getInstance().showInterstitial(false);
        }
    };
    private View.OnClickListener onTuneShare = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View parentView = (View) v.getParent();
            int newPositionIndex = mListView.getPositionForView(parentView);
            int position = totalTunes - newPositionIndex;
            // Only a file already downloaded by the unlock handler can be shared; if it is absent
            // nothing opens, though the interstitial still shows.
            File root = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + position, position + ".mp3");
            if (root.exists()) {
                Uri fileUri = null;
                // From Android N, exposing file URIs to other apps throws, so a FileProvider
                // content URI with authority package name plus .provider is used; older versions
                // send a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    fileUri = FileProvider.getUriForFile(mActivity,
                            mActivity.getPackageName()
                                    + ".provider", root);
                else
                    fileUri = Uri.fromFile(new File(root.getAbsolutePath()));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.setType("audio/*");
                // The read grant lets the app picked in the chooser open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.startActivity(Intent.createChooser(share,
                        "Share audio File"));
            }
            ShowInterstitialAds.getInstance().showInterstitial(false);
        }
    };

    private static class ViewHolder {
        ImageView playImage;
        TextView tuneTitle, tuneAbout, tuneTime;
        ImageView setAppTuneImg, tuneUnlockImg, tuneShareImg, setRingtoneImg, setAlarmImg, lineHorizontal;
        LinearLayout bottomLayoutImg;

    }
}
