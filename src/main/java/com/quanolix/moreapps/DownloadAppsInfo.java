package com.quanolix.moreapps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Started service that fetches the more-apps catalogue into Utility: first the category list
 * (apps/categories.txt, lines "name|count"), then the apps from index 0 upward (apps/<n>/<n>.png
 * and apps/<n>/<n>.txt holding "name|package|category", 1-based) until an entry is missing.
 * The app's own package is left out of the lists and its 0-based category goes to catTobelong.
 */
public class DownloadAppsInfo extends Service {
    private final String TAG = getClass().getName();
    private String mApps_url = "https://media.example/apps/";
    private Thread thread;
    private Utility mUtility;
    private SSLContext ctx = null;

    /**
     * onCreate only builds the thread; onStartCommand starts it.
     */
    public void onCreate() {
        super.onCreate();
        try {
            mUtility = Utility.getInstance();
            startDownLoadThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A Thread can be started only once, so repeat start commands leave it alone.
            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system restart the service after it is killed. A new instance
        // builds a new thread and fetches everything again.
        return START_STICKY;
    }

    public void onDestroy() {
        Log.d(TAG, "DownloadAppsInfo onDestroy called");
        // Clearing the field is what the loop checks to end after the current app.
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
                    // The context is built on the download thread before any download, and
                    // download uses it.
                    ctx = SSLContext.getInstance("TLS");
                    // default trust managers validate the server certificate
                    ctx.init(null, null, null);

                    // Every list is cleared first, so a run never adds to an older one.
                    // catTobelong stays -1 when the app's own package is not found.
                    mUtility.mCateInfo.clear();
                    mUtility.mCateNoOfApps.clear();
                    mUtility.mAppsNames.clear();
                    mUtility.mAppsIcons.clear();
                    mUtility.mAppsPackage.clear();
                    mUtility.mAppsCateIndex.clear();
                    mUtility.catTobelong = -1;

                    String[] categories = new String(download(mApps_url + "categories.txt"), "UTF-8").split("\n");
                    for (String line : categories) {
                        line = line.trim();
                        if (line.length() == 0)
                            continue;
                        // The declared count includes the app itself when it is in that category.
                        int count = Integer.parseInt(line.substring(line.lastIndexOf("|") + 1).trim());
                        // The whole line is stored, count included.
                        mUtility.mCateInfo.add(line);
                        mUtility.mCateNoOfApps.add(count);
                    }

                    int index = 0;
                    // Ends when onDestroy clears the field or when a download or parse throws.
                    while (null != thread) {
                        byte[] img = download(mApps_url + index + "/" + index + ".png");
                        // decodeByteArray gives null for data it cannot decode, and that null is
                        // stored as the icon.
                        Bitmap icon = BitmapFactory.decodeByteArray(img, 0, img.length);
                        String[] info = new String(download(mApps_url + index + "/" + index + ".txt"), "UTF-8").trim().split("\\|");
                        String name = info[0].trim();
                        String packageName = info[1].trim();
                        // The file holds a 1-based category. mAppsCateIndex keeps it 1-based,
                        // while catTobelong is 0-based: 3 in the file gives 2.
                        int category = Integer.parseInt(info[2].trim());
                        Log.d(TAG, "App " + index + ": " + name + " " + packageName + " " + category);
                        if (packageName.equals(getPackageName())) {
                            mUtility.catTobelong = category - 1;
                        } else {
                            mUtility.mAppsNames.add(name);
                            mUtility.mAppsIcons.add(icon);
                            mUtility.mAppsPackage.add(packageName);
                            mUtility.mAppsCateIndex.add(category);
                        }
                        index++;
                    }
                } catch (Exception e) {
                    // A missing entry (404) ends the catalogue, as does any other failure.
                    Log.d(TAG, "Apps download ended: " + e);
                }
                Log.d(TAG, "Stop Self is called");
                // Reached on every ending, so the service stops itself once the fetch is over.
                stopSelf();
            }
        });
    }

    private byte[] download(String address) throws IOException {
        Log.d(TAG, "DownloadAppsInfo URL: " + address);
        HttpsURLConnection conn = (HttpsURLConnection) new URL(address).openConnection();
        // Every connection uses the TLS context built at the start of the run.
        conn.setSSLSocketFactory(ctx.getSocketFactory());
        // 30 seconds for the connection and 30 seconds for each read.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.connect();
        // An HTTP error status such as 404 makes getInputStream throw, which ends the app loop.
        InputStream iStream = conn.getInputStream();
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = iStream.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } finally {
            iStream.close();
            conn.disconnect();
        }
    }
}
