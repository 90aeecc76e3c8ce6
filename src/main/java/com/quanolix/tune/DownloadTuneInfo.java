/*
 * Runs as a started service that, on one worker thread, walks tune indices upward from
 * UtilityTune.indexTuneCount and fills that singleton's parallel lists. For each index
 * downloadImage gets the png from external storage or the server, then httpConnection gets its
 * text, appends list entries, saves and broadcasts to TuneActivity's receiver. onCreate builds the
 * thread and onStartCommand starts it. The loop ends when no image comes back, when an error
 * clears isDownloadingTunes, or once onDestroy nulls the thread, and the service then stops
 * itself. Both download methods share a lazily built TLS context and one timeout counter.
 */
package com.quanolix.tune;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quanolix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTuneInfo extends Service {
    private final String TAG = getClass().getName();
    private String mTune_url = "https://media.example/tunes/";
    /**
     * volatile so the null written by onDestroy on the main thread is seen by the worker's check
     * at the end of each pass.
     */
    private volatile Thread thread;
    private UtilityTune mUtilityTune;
    private boolean isDownloadingTunes = true;
    private SSLContext ctx = null;
    /**
     * Reset once per run, not per index, and shared by both download methods: failures raise it to
     * 1, 2, 3, so a run retries at most twice in total.
     */
    private int countTimeoutException;
    private Toast toast;
    private Handler mHandler;

    public void onCreate() {
        super.onCreate();
        try {
            mUtilityTune = UtilityTune.getInstance();
            startDownLoadThread();
            mHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // isAlive is false both before start and after the thread has ended; starting an ended
            // Thread throws, which is caught here. START_STICKY asks the system to recreate the
            // service if it is killed.
            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    public void onDestroy() {
        Log.d(TAG,"DownloadAppInfo onDestroy called");
        // Only flags the loop; a download in progress runs on, and the loop stops at its next
        // check.
        thread = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownLoadThread() {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    isDownloadingTunes = true;
                    countTimeoutException = 0;
                    // Each pass handles one index; a null image is taken as the end of the list,
                    // which broadcasts a planner refresh and ends the loop.
                    while(isDownloadingTunes) {

                        Bitmap bitmap = downloadImage(mUtilityTune.indexTuneCount);
                        if (null != bitmap) {
                            httpConnection(bitmap, "" + mUtilityTune.indexTuneCount);
                            Log.d(TAG, "Tune isDownloadingTune: "+mUtilityTune.indexTuneCount);
                            // A failed httpConnection clears the flag, so the index is not
                            // advanced: if index 5 fails, indexTuneCount stays 5 for the next run.
                            if (isDownloadingTunes)
                                mUtilityTune.indexTuneCount++;
                            sleep(1000L);
                        } else {
                            sendBroadCast(true);
                            isDownloadingTunes = false;
                            Log.d(TAG,"Stop Self is called");
                        }

                        if(null == thread)
                            isDownloadingTunes = false;
                    }
                } catch (Exception e) {
                    ctx = null;
                    e.printStackTrace();
                }
                // However the loop ended, the service stops with it, so the next start creates
                // the service again with a new thread.
                stopSelf();
            }
        });
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure as well as for a missing tune, and the loop treats both as the
     * end of the list.
     */
    private Bitmap downloadImage(int index) {
        Bitmap bitmap = null;
        String URL_TuneImg = "";
        try {
            if (null == ctx) {
                try {
                    ctx = SSLContext.getInstance("TLS");
                    // default trust managers validate the server certificate
                    ctx.init(null, null, null);
                } catch (NoSuchAlgorithmException ne) {
                    isDownloadingTunes = false;
                    ne.printStackTrace();
                } catch (KeyManagementException ke) {
                    isDownloadingTunes = false;
                    ke.printStackTrace();
                }
            }

            // Local copy first: for index 7 this is the external storage root plus folderName plus
            // /7/7.png, the same layout as the server path.
            File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName + "/"+index,""+index+".png");
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                URL_TuneImg = mTune_url + index + "/" + index + ".png";
                Log.d(TAG, "DailyTune URL_TuneImg : " + URL_TuneImg);
                URL url = new URL(URL_TuneImg);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setSSLSocketFactory(ctx.getSocketFactory());
                // 30 s timeouts; a timeout lands in the SocketTimeoutException catch, which
                // retries this index.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                byte[] img;
                try (InputStream iStream = conn.getInputStream()) {
                    img = getBytes(iStream);
                }
                Log.d(TAG, "iStream byte: " + img.length);
                // A body that is not a decodable image yields null here, which ends the run.
                bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            }
        } catch (SocketTimeoutException et) {
            Log.d(TAG, "SocketTimeoutException image downloading: " + URL_TuneImg);
            countTimeoutException++;
            if (countTimeoutException < 3)
                bitmap = downloadImage(index);
            else
                bitmap = null;
        } catch (MalformedURLException m) {
            isDownloadingTunes = false;
            Log.e(TAG, "MalformedURLException downloadImage:" + m);
            m.printStackTrace();
        } catch (IOException i) {
            isDownloadingTunes = false;
            Log.e(TAG, "IOException downloadImage:" + i);
            i.printStackTrace();
        } catch (OutOfMemoryError e) {
            isDownloadingTunes = false;
            Log.e(TAG, "OutOfMemoryError downloadImage:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            isDownloadingTunes = false;
            Log.e(TAG, "Exception downloadImage:" + e);
            ctx = null;
            e.printStackTrace();
        } catch (Throwable tr) {
            Log.d(TAG, "Throwable downloadImage:" + tr);
            tr.printStackTrace();
            countTimeoutException++;
            if(countTimeoutException < 3)
                bitmap = downloadImage(index);
            else
                bitmap = null;
        }
        return bitmap;
    }

    /**
     * Buffers the whole stream in memory, 1 KB per read, and returns exactly the bytes read.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.flush();
        byte[] byteArray = byteBuffer.toByteArray();
        return byteArray;
    }

    /**
     * tuneId is the current index as text; the text is fetched from the server only when
     * readTxtFile returns false.
     */
    private void httpConnection(Bitmap bitmap, String tuneId) {
        URL url = null;
        HttpsURLConnection con = null;
        InputStream is = null;
        String str = "";
        if (null == ctx) {
            try {
                ctx = SSLContext.getInstance("TLS");
                // default trust managers validate the server certificate
                ctx.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                isDownloadingTunes = false;
                e.printStackTrace();
            } catch (KeyManagementException e2) {
                isDownloadingTunes = false;
                e2.printStackTrace();
            }

        }
        try {
            if(!mUtilityTune.readTxtFile(tuneId, bitmap)){
                url = new URL(mTune_url + tuneId + "/" + tuneId + ".txt");
                con = (HttpsURLConnection) url.openConnection();
                con.setSSLSocketFactory(ctx.getSocketFactory());

                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);

                con.connect();
                is = con.getInputStream();
                int ch;
                StringBuilder sb = new StringBuilder();
                while ((ch = is.read()) != -1) {
                    sb.append((char) ch);
                }
                str = sb.toString();
                // mTuneInfo, mTuneIcon and isUnLocked grow together so one index names one tune;
                // the set below hits the entry just added only if the lists held exactly tuneId
                // entries before, e.g. 4 entries for tuneId 4.
                mUtilityTune.mTuneInfo.add(str.trim());
                mUtilityTune.mTuneIcon.add(bitmap);
                File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName + "/"+tuneId,""+tuneId+".mp3");
                mUtilityTune.isUnLocked.add(false);
                if (file.exists()) {
                    mUtilityTune.isUnLocked.set(Integer.parseInt(tuneId), true);
                }
                mUtilityTune.save(bitmap, tuneId, str.trim());

            } else
                mUtilityTune.save(bitmap, tuneId, str.trim());

            // These two lists grow on both branches, one entry per tune; DownloadTune later writes
            // mp3Status by index.
            mUtilityTune.mediaPlayerStatus.add(R.drawable.play);
            mUtilityTune.mp3Status.add(R.drawable.unlock);
            // indexTuneCount is not yet advanced, so this is the current index: 0, 10, 20 ask for
            // a planner refresh, others do not.
            boolean isPlannerRefresh = mUtilityTune.indexTuneCount % 10 == 0;
            sendBroadCast(isPlannerRefresh);
            Log.e(TAG, str);
        } catch (SocketTimeoutException et) {
            Log.d(TAG, "TimeoutException AppData downloading: "+tuneId);
            countTimeoutException++;
            // The retry passes indexTuneCount, which equals tuneId here, so the same tune is
            // fetched again.
            if(countTimeoutException < 3)
                httpConnection(bitmap, ""+mUtilityTune.indexTuneCount);
        } catch (MalformedURLException m) {
            isDownloadingTunes = false;
            m.printStackTrace();
        } catch (IOException i) {
            isDownloadingTunes = false;
            i.printStackTrace();
        } catch (Exception e) {
            isDownloadingTunes = false;
            ctx = null;
            e.printStackTrace();
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * isRefreshPlanner is true at the end of the list and for every tenth index.
     */
    private void sendBroadCast(boolean isDownloaded) {
        Intent intent = new Intent();
        intent.putExtra("isRefreshPlanner", isDownloaded);
        intent.setAction(TuneActivity.UpdateTunesReceiver.PROCESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /*
     * Show the toast on the screen
     */
    public void showToastMSG(final String msg) {
        // Toasts need a thread with a looper, so the work is posted to the main looper and this
        // can be called from the worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 500);
                toast.show();
            }
        });
    }
}
