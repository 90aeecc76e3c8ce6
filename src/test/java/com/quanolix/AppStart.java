/*
 * Starts a MediaServer before the test and stops it after it. The test launches the app under
 * Robolectric on a fixed 360 by 640 dp xhdpi screen and prints the texts of the first screen's
 * view tree. It then draws that tree into a PNG file, and the native graphics mode gives that
 * drawing real pixels.
 */
package com.quanolix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.MediaServer;

/**
 * The README's start: opens the app from its launcher with the stand-in media server running,
 * prints the texts of the first screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private MediaServer server;

    @Before
    public void startServer() throws Exception {
        server = MediaServer.start(new File(System.getProperty("media.data")),
                new File(System.getProperty("media.dir"), "keystore.jks"), "changeit".toCharArray(), 443);
    }

    @After
    public void stopServer() {
        // Each test's setup starts a new server on port 443, so it is stopped after every test.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        AppRunner.allowMedia();
        DailyActivity daily = AppRunner.startApp();
        AppRunner.runStartedServices();
        View screen = daily.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        AppRunner.collectTexts(screen, texts);
        System.out.println("First screen:\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // getCanonicalFile resolves the "..", so the printed path has no parent segment left in
        // it.
        File png = new File(System.getProperty("media.dir"), "../screenshot.png").getCanonicalFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
