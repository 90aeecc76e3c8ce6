package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanolix.MyApplication;
import com.quanolix.dbFileDownload.PopulateDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the quotes database named by MyApplication.getDataBaseName() from the assets into the
 * app's database folder and reads its quotes into MyApplication.
 */
public class DataBaseHelper {
    private static DataBaseHelper instance;
    private final String TAG = getClass().getName();
    private Context mContext;
    private PopulateDataInterface mPopulateData;

    /**
     * One helper is shared. Each call replaces its context and listener, so the latest caller is
     * the one told when a copy finishes. Only the application context is kept, so no activity is
     * held.
     */
    public static DataBaseHelper getInstance(Context context, PopulateDataInterface populateData) {
        if (instance == null)
            instance = new DataBaseHelper();
        instance.mContext = context.getApplicationContext();
        instance.mPopulateData = populateData;
        return instance;
    }

    private File getDataBaseFile() {
        return mContext.getDatabasePath(MyApplication.getInstance().getDataBaseName());
    }

    /**
     * True when the database is already in place. Otherwise it is copied off the main thread,
     * populateQuotes is called once the copy is done, and false is returned.
     */
    public boolean isLoadDBFile() {
        final File dbFile = getDataBaseFile();
        if (dbFile.exists())
            return true;
        // The listener is captured here, so a later getInstance call does not change who this copy
        // reports to.
        final PopulateDataInterface populateData = mPopulateData;
        new Thread(new Runnable() {
            public void run() {
                try {
                    copyDataBase(dbFile);
                    populateData.populateQuotes();
                } catch (IOException e) {
                    Log.e(TAG, "copyDataBase: " + e);
                    e.printStackTrace();
                }
            }
        }).start();
        return false;
    }

    // Copies through a temporary file, so a partly copied database is never taken as present.
    private void copyDataBase(File dbFile) throws IOException {
        dbFile.getParentFile().mkdirs();
        File tmpFile = new File(dbFile.getPath() + ".tmp");
        // The asset has the same file name as the database file.
        InputStream input = mContext.getAssets().open(dbFile.getName());
        OutputStream output = new FileOutputStream(tmpFile);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.close();
        input.close();
        // The streams are closed before the rename. If the rename or the copy throws, the error is
        // only logged and populateQuotes is not called.
        if (!tmpFile.renameTo(dbFile))
            throw new IOException("rename failed: " + dbFile);
    }

    /**
     * Fills MyApplication.item_details with the quotes and item_cats with their categories, in
     * order, and sets total_record.
     */
    public void openDataBase() {
        MyApplication myApplication = MyApplication.getInstance();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getDataBaseFile().getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            // Rows come in id order and both lists are filled in the same pass, so
            // item_cats.get(i) is the category of item_details.get(i).
            Cursor cursor = db.rawQuery("SELECT quote, category FROM quotes ORDER BY id", null);
            // The lists are cleared only after the database has opened and the query has run. If
            // either throws, the lists keep their earlier contents.
            MyApplication.item_details.clear();
            myApplication.item_cats.clear();
            while (cursor.moveToNext()) {
                MyApplication.item_details.add(cursor.getString(0));
                myApplication.item_cats.add(cursor.getString(1));
            }
            // Counts the rows read: 250 rows give 250.
            myApplication.total_record = MyApplication.item_details.size();
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "openDataBase: " + e);
            e.printStackTrace();
        }
    }
}
