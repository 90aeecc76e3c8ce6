/*
 * Downloads one tune's mp3 on a background thread and records the result in the shared UtilityTune
 * lists. execute takes two strings: the tune index, which also forms the URL, and the destination
 * file path. Success marks the index unlocked; any failure removes the file and resets the mp3
 * icon. Afterwards, on the main thread, the owning activity's all-tunes adapter is told to
 * refresh.
 */
package com.quanolix.tune;

import android.os.AsyncTask;
import android.util.Log;

import com.quanolix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTune extends AsyncTask<String, Integer, String > {

    /**
     * Kept as a field so the catch block can index the shared lists with the parsed value.
     */
    private int position;
    private TuneActivity mActivity;

    public DownloadTune(TuneActivity activity) {
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        try {
            position = Integer.parseInt(sUrl[0]);
            URL url = new URL("https://media.example/tunes/"+position+ "/" +
                    ""+position+".mp3");
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(sUrl[1])) {

                // Copies in 1 KB chunks; read may return fewer bytes, so only count bytes are
                // written each pass.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            }
            // Reached only after the whole stream is written; set needs an existing entry at this
            // index.
            UtilityTune.getInstance().isUnLocked.set(position,true);
        } catch (Exception e){
            // Any failure resets the tune's mp3 icon to the unlock state and drops a partly
            // written file, which would otherwise count as downloaded; the lists must already
            // hold an entry at this index.
            new File(sUrl[1]).delete();
            UtilityTune.getInstance().mp3Status.set(position,R.drawable.unlock);
            Log.d("", "Exception: " + e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer ...number) {
        super.onProgressUpdate(number);
    }

    @Override
    protected void onPostExecute(String unused) {
        super.onPostExecute(unused);
        // Runs after success and failure alike.
        mActivity.mTuneAllAdapter.notifyDataSetChange();
    }
}
