/*
 * Streams a tune from a remote address into the shared UtilityTune media player in the background
 * and updates the shared status icons when playback starts and ends. onPreExecute must fetch the
 * singleton first, since doInBackground uses it to create, configure and asynchronously prepare a
 * new player. The boolean result only reports whether setup threw; playback begins later in the
 * prepared callback.
 */
package com.quanolix.tune;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

public class TuneStreaming extends AsyncTask<String,Void,Boolean> {

    private boolean initialStage = true;
    private UtilityTune mUtility;
    private TuneAllAdapter mTuneAllAdapter;
    private String position = "1";

    @Override
    protected Boolean doInBackground(String... params) {
        boolean prepared = false;
        try {
            position = params[0];
            // The stream address embeds the tune index twice, as folder and file name, the same
            // shape as the on-device download path.
            String tuneUrl = "https://audio.example/tunes/" + position + "/" + position + ".mp3";
            mUtility.mediaPlayer = new MediaPlayer();
            mUtility.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mUtility.mediaPlayer.setDataSource(tuneUrl);
            mUtility.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the track ends the player is stopped and reset, the tune's icon returns
                    // to play and playerPosition to -1, so the next tap starts it afresh rather
                    // than toggling.
                    mp.stop();
                    mp.reset();
                    mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.drawable.play);
                    mUtility.playerPosition = -1;
                    mUtility.getMainActInstance().mTuneAllAdapter.notifyDataSetChanged();
                }
            });
            mUtility.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The shared player may have been cleared or replaced while preparing, so
                    // playback starts only if it is still this task's player.
                    if (mUtility.mediaPlayer == mediaPlayer) {
                        mediaPlayer.start();
                        mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.drawable.stop);
                        mUtility.getMainActInstance().mTuneAllAdapter.notifyDataSetChanged();
                    }
                }
            });
            mUtility.mediaPlayer.prepareAsync();
            // True means only that preparation was requested; errors during asynchronous
            // preparation are not reflected in this result.
            prepared = true;
        } catch (Exception e) {
            Log.e("MyAudioStreamingApp", "" + e.getMessage());
            prepared = false;
        }
        return prepared;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        initialStage = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mUtility = UtilityTune.getInstance();
    }
}
