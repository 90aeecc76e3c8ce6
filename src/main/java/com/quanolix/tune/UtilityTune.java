/*
 * Keeps app-wide state for a catalog of numbered tunes in one eagerly created singleton that
 * screens reach through getInstance. Each tune N lives in its own external-storage folder as N.png
 * (icon), N.txt (pipe-separated info) and N.mp3; save writes the first two and readDataFromStorage
 * reads them back into parallel lists indexed by tune number. Those lists then drive playback
 * through one shared MediaPlayer, ringtone and alarm assignment through MediaStore, and
 * notifications. Small ints and a list of alarm strings are kept in SharedPreferences, which
 * sharedpreferences(Context) must open before any read or write.
 */
package com.quanolix.tune;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.quanolix.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class UtilityTune {

    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    public static final String APP_ID = "ca-app-pub-3940256099942544~3347511713";


    private static final UtilityTune ourInstance = new UtilityTune();
    /**
     * Relative to the external storage root; tune N's files sit in folderName + "/N/", e.g. tune 3
     * gives .../Android/data/quanolix/3/3.png, 3.txt and 3.mp3.
     */
    public String folderName = "/Android/data/quanolix";
    public String notifyImage = "notifyimg.png";
    public String notifyTxt = "notifytxt.txt";
    public long toChechUpdates = 2;
    public int indexTuneCount = -1;


    /**
     * mTuneIcon, mTuneInfo and isUnLocked grow together, one entry per tune loaded by readTxtFile,
     * so index i in each refers to the same tune.
     */
    public ArrayList<Bitmap> mTuneIcon = new ArrayList<>();
    public ArrayList<String> mTuneInfo = new ArrayList<>();
    /**
     * True when the tune's mp3 exists on storage.
     */
    public ArrayList<Boolean> isUnLocked = new ArrayList<Boolean>();
    public ArrayList<String> arrayAlarmData = new ArrayList<String>();
    public Hashtable<Integer, Integer> weekDayMaping = new Hashtable<>();
    /**
     * Holds a drawable id per list position (play or stop icon) that startMediaPlayer, stopPlayer
     * and playAndPause update.
     */
    public ArrayList<Integer> mediaPlayerStatus = new ArrayList<>();//for mediaplayer controller
    public ArrayList<Integer> mp3Status = new ArrayList<>();// for download mp3
    public final int PLAY = 0x00;
    public final int STOP = 0x00;
    public final int LOADING = 0x00;
    public MediaPlayer mediaPlayer;
    /**
     * -1 means no tune is selected; playAndPause sets it back to -1 when there is no player.
     */
    public int playerPosition = -1;
    private String TAG = this.getClass().getName();
    /**
     * The tune started last by startMediaPlayer, used by stopPlayer to reset that row's icon.
     */
    private int tonePosition;
    /**
     * Created lazily by whichever preferences method runs first, then reused for every later
     * write.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedpreferences;
    /**
     * Serves as the Context for the dialog, toasts and content resolver in displayInfo and
     * setRingtone, so it must be set before they run.
     */
    private TuneActivity mainActivity;
    private boolean rt;

    private UtilityTune() {
        // Calendar day of week (Sunday = 1) to a Monday-based index (Monday = 0)
        weekDayMaping.put(1, 6);
        weekDayMaping.put(2, 0);
        weekDayMaping.put(3, 1);
        weekDayMaping.put(4, 2);
        weekDayMaping.put(5, 3);
        weekDayMaping.put(6, 4);
        weekDayMaping.put(7, 5);

    }

    public static UtilityTune getInstance() {
        return ourInstance;
    }

    public TuneActivity getMainActInstance() {
        return mainActivity;
    }

    public void setMainActivity(TuneActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Does not create the tune folder, so it relies on save having made it first; an IOException
     * is only printed.
     */
    private void writeTxtFile(String name, String data) {
        try {
            File txtFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + name, name + ".txt");
            txtFile.createNewFile();
            BufferedWriter buf = new BufferedWriter(new FileWriter(txtFile));
            buf.write(data);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the tune folder if needed, writes the bitmap as a full-quality PNG, then writes the
     * text only when data is non-empty. A failure writing the image is printed and the text is
     * still attempted.
     */
    public void save(Bitmap bitmap, String imageName, String data) {

        FileOutputStream out = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory() + folderName + "/" + imageName, imageName + ".png");
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data.length() > 0) {
            writeTxtFile(imageName, data);
        }
    }

    /**
     * Returns false when the PNG is missing or unreadable. Otherwise the decoded bitmap, which may
     * be null, is passed to readTxtFile, and that method's result is returned.
     */
    public boolean readDataFromStorage(String directory) {

        Bitmap b = null;
        try {
            String path = Environment.getExternalStorageDirectory() + folderName + '/' + directory;
            File f = new File(path, directory + ".png");
            if (!f.exists()) {
                return false;
            }
            try (FileInputStream in = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(in);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return this.readTxtFile(directory, b);
    }

    /**
     * Lines are joined with no separator, so a two-line file "a" and "b" is stored as "ab". Info
     * and icon are appended before the unlock flag is set.
     */
    public boolean readTxtFile(String directory, Bitmap bitmap) {
        try {
            String path = Environment.getExternalStorageDirectory() + folderName + '/' + directory;
            File file = new File(path, directory + ".txt");
            if (file.exists() == false || bitmap == null) {
                return false;
            }
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = "";
            StringBuilder builder = new StringBuilder(line);
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            mTuneInfo.add(builder.toString());
            mTuneIcon.add(bitmap);
            br.close();
            // The flag is appended first and then set at the index parsed from the folder name.
            // This assumes tunes load in order 0, 1, 2, and so on, so that the number equals the
            // new last index. An out-of-range index is caught below and the method still returns
            // true.
            isUnLocked.add(false);
            File mpTuneFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + directory, directory + ".mp3");
            if (mpTuneFile.exists() == true) {
                isUnLocked.set(Integer.parseInt(directory), true);
            } else {
                isUnLocked.set(Integer.parseInt(directory), false);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Plays the tune's mp3 in a loop from the start, preparing synchronously. Returns false if the
     * file is missing or setup throws. On success it records the position for stopPlayer.
     */
    public boolean startMediaPlayer(int position) {
        File songFile = new File(Environment.getExternalStorageDirectory() + getInstance().folderName + "/" + position, position + ".mp3");
        if (songFile.exists() == true) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(songFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                tonePosition = position;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stops and frees the shared player and sets the last started tune's icon back to play. It
     * does nothing when no player exists.
     */
    public void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                UtilityTune.getInstance().mediaPlayerStatus.set(this.tonePosition, R.drawable.play);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // mediaPlayer is set to null right after release in the try block, so this cleanup
            // only runs when the failure happened before that point. stop() is not called again:
            // it is what throws in the idle or error state, where reset and release are valid.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Toggles between pausing and resuming the shared player, and sets the row icon to stop while
     * playing and to play while paused. A position of -1 skips the icon update.
     */
    public void playAndPause(int currentPlayerPosition) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() == false) {
                mediaPlayer.start();
                if (currentPlayerPosition != -1) {
                    mediaPlayerStatus.set(currentPlayerPosition, R.drawable.stop);
                }
            } else {
                mediaPlayer.pause();
                if (currentPlayerPosition != -1) {
                    mediaPlayerStatus.set(currentPlayerPosition, R.drawable.play);
                }
            }
        } else {
            // With no player nothing can play, so the row shows play and the selection is cleared.
            if (currentPlayerPosition != -1) {
                mediaPlayerStatus.set(currentPlayerPosition, R.drawable.play);
            }
            playerPosition = -1;
        }
    }

    /**
     * Opens the private "DailyTune" file only once. Every read and write method below uses
     * sharedpreferences without a null check, so this call has to come first.
     */
    public void sharedpreferences(Context context) {

        if (sharedpreferences == null) {
            sharedpreferences = context.getSharedPreferences("DailyTune", Context.MODE_PRIVATE);
        }
    }

    public int readSharePreData(String key) {

        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        // Returns -1 when the key has never been written.
        return sharedpreferences.getInt(key, -1);
    }

    public void writeSharePreData(String key, int data) {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        editor.putInt(key, data);
        editor.apply();
    }

    /**
     * A ringtone is applied at once without asking; any other type first asks for confirmation in
     * a dialog on mainActivity.
     */
    public void displayInfo(int selectedTune, final int type) {
        // Ringtones skip the confirmation dialog and are set at once.
        if (type == RingtoneManager.TYPE_RINGTONE) {
            setRingtone(selectedTune, type);//Set Ringtone 1
            return;
        }

        try {
            AlertDialog alertBox = new AlertDialog.Builder(mainActivity)
                    .setTitle("Alert")
                    .setMessage("This tone will be your default Alarm Ringtone, Do you want to continue?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setRingtone(selectedTune, type);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            // The dialog is newly created, so this check is false and show always runs.
            if (alertBox.isShowing() == false) {
                alertBox.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the tune's mp3 in MediaStore and makes it the system default for the given type.
     * Any failure while registering shows a toast instead of crashing.
     */
    private void setRingtone(int selectedTune, int ringtoneType) {
        Context context = mainActivity;
        String folderName = "/" + selectedTune + "/" + selectedTune + ".mp3";
        File tuneFile = new File(Environment.getExternalStorageDirectory() + getInstance().folderName + folderName);
        if (!tuneFile.exists()) {
            Toast.makeText(context, "MP3 file is not exits !", Toast.LENGTH_SHORT).show();
            return;
        }

        // The info string must contain "|"; the title is the text before the first one, e.g.
        // "Morning | ..." gives "Morning".
        String song = getInstance().mTuneInfo.get(selectedTune);
        int index = song.indexOf("|");
        String fileName = song.substring(0, index);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, tuneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName.trim());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, tuneFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(tuneFile.getAbsolutePath());
            // Removes any existing MediaStore row for the same file path, so repeated assignments
            // do not pile up duplicate entries.
            context.getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=\"" + tuneFile.getAbsolutePath() + "\"",
                    null);

            Uri newUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(tuneFile.getAbsolutePath()), values);
            // newUri comes from the insert just above and is set as the system default for the
            // given type.
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);

            String divideInfo[] = getInstance().mTuneInfo.get(selectedTune).split("\\|");
            // Only TYPE_ALARM is labelled "Alarm"; every other type is reported as "Ringtone".
            Toast.makeText(context,
                    divideInfo[0] + " Set Successfully As " + (ringtoneType == RingtoneManager.TYPE_ALARM ? "Alarm" : "Ringtone"),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(context, "Ringtone feature is not working", Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    public void setNotification(Context context, Bitmap bitmap, String info) {
        try {
            // Expected layout is "field0|title|text|url". An empty url field opens the app's own
            // launch intent, otherwise the url is opened with ACTION_VIEW. The limit -1 keeps an
            // empty last field. A missing field throws and is caught, so no notification is shown.
            String divideInfo[] = info.split("\\|", -1);
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            Intent intent;
            if (divideInfo[3].length() <= 0) {
                intent = packageManager.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(divideInfo[3].trim()));
            }

            // Request code 0 with the same intent target means a later call can reuse the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bitmap)
                    .setTicker(divideInfo[1].trim())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(divideInfo[2].trim()))
                    .setContentTitle(divideInfo[1].trim())
                    .setContentText(divideInfo[2].trim());

            Notification notifications = builder.build();
            // Adds the default sound, vibration and lights to the notification.
            notifications.defaults |= Notification.DEFAULT_ALL;
            if (notification != null) {
                // A fixed id of 0 makes each new notification replace the previous one instead of
                // stacking.
                notification.notify(0, notifications);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new list and leaves the arrayAlarmData field unchanged. Nothing saved gives an
     * empty list.
     */
    public ArrayList<String> readAlarmData() {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        ArrayList<String> arrayAlarmData = new ArrayList<String>();
        String savedString = sharedpreferences.getString("AlarmData", null);
        if (savedString != null) {
            // Pattern.quote is needed because split takes a regex and a bare "|" would mean
            // alternation. An entry that itself contains "||" would come back as two entries.
            String StringArray[] = savedString.split(Pattern.quote("||"));
            for (String s : StringArray) {
                arrayAlarmData.add(s);
            }
        }
        return arrayAlarmData;
    }

    /**
     * Joins the field's entries with "||" and drops the trailing separator, e.g. ["a", "b"] builds
     * "a||b||" and stores "a||b". With an empty list nothing is written, so the previously saved
     * string stays.
     */
    public void saveAlarmData() {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        int size = this.arrayAlarmData.size();
        if (size > 0) {
            String values = "";
            for (int i = 0; i < size; i++) {
                values += this.arrayAlarmData.get(i) + "||";
            }
            editor.putString("AlarmData", values.substring(0, values.lastIndexOf("||")));
            editor.apply();
        }
    }

}
