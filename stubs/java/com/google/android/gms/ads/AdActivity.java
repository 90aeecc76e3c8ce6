// Stand-in for the mobile ads SDK's AdActivity: the full-screen ad, a plain dark-grey screen
// with a "Close" button. A tap anywhere on it finishes it; when it is destroyed, the listener
// of the InterstitialAd that opened it gets onAdClosed().
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class AdActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View.OnClickListener finishOnTap = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        };

        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.DKGRAY);
        screen.setOnClickListener(finishOnTap);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(finishOnTap);
        screen.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(screen);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        InterstitialAd ad = InterstitialAd.showing;
        InterstitialAd.showing = null;
        if (ad != null)
            ad.onClosed();
    }
}
