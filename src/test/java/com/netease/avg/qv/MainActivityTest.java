/*
 * Starts MainActivity against StandInServer and waits for the game list to fill from the server's
 * answer. It then writes the screen's text and a PNG of the decor view under target. Last, it
 * checks that the terms and privacy links start H5Activity with types 1 and 2.
 */
package com.netease.avg.qv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The launcher as a user starts it; start() is also the README's way to start the app: it leaves the
 * screen's text in target/screen.txt and a screenshot in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Depth-first in child order. TextView is tested before ViewGroup, so buttons and other
     * TextView subclasses add their text and nothing below them is visited.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // visible() attaches the window, so the decor view gets a laid-out size for the bitmap
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        LinearLayout games = activity.findViewById(R.id.game_list);
        // The list fills from work posted to the main looper. Each round runs the queued
        // main-thread work, then waits 50 ms, for up to about five seconds.
        for (int i = 0; i < 100 && games.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(games.getChildCount() > 0);
        View screen = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        Files.write(new File("target/screen.txt").toPath(), text.toString().getBytes("UTF-8"));
        // Width and height come from layout; a zero size would make createBitmap throw, which is
        // why the activity was made visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.terms).performClick();
        // getNextStartedActivity removes the intent it returns, so the privacy click below is read
        // from a fresh entry.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), terms.getComponent().getClassName());
        assertEquals(1, terms.getIntExtra("PROTOCOL_TYPE", 0));
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("PROTOCOL_TYPE", 0));
    }
}
