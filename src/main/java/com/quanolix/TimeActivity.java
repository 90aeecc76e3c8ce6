package com.quanolix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

/**
 * Picks the time of the daily reminder. Set stores it, turns notifications on and sets the
 * alarm; Cancel leaves everything as it was.
 */
public class TimeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time);
        final MyApplication myApplication = MyApplication.getInstance();
        final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
        // The stored form is "hour:minute:AM|PM" with the hour of the day (0-23), which is how
        // setAlarm reads it.
        String[] time = myApplication.getAlaramTime_str().split(":");
        // The hour part is 0-23 and goes to the picker as is. The AM/PM part is not read here.
        timePicker.setCurrentHour(Integer.parseInt(time[0]));
        timePicker.setCurrentMinute(Integer.parseInt(time[1]));

        findViewById(R.id.setBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = timePicker.getCurrentHour();
                myApplication.setAlaramTime_str(hour + ":" + timePicker.getCurrentMinute() + ":"
                        + (hour < 12 ? "AM" : "PM"));
                // Choosing a time turns notifications on even if they were off.
                myApplication.setNotification(true);
                myApplication.setAlarm(myApplication);
                finish();
            }
        });
        // Cancel stores nothing and leaves the alarm as it was.
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
