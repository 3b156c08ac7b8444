/*
 * Runs the app's real start against a CloudServer on port 8080, building each activity with
 * Robolectric and moving time on by hand with settle. The splash is built from its launcher class;
 * the Intent it starts after its delay is taken from its shadow and used to build the login
 * screen, so the login gets whatever extras the splash gave it. After each settle the window's
 * view tree is drawn into a fixed-size bitmap and written out as a PNG.
 */
package com.obletia.share.oem.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import cloud.CloudServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as its users run it here (README): the cloud stand-in on this machine's
 * port 8080 (the app's default server, the first of R.array.server_list), then the app from its
 * launcher, the splash and, after 3 s, the login screen, then a second start, whose splash shows
 * the ad picture the login screen fetched. Each screen it shows is saved as a picture
 * to target/screens/. Not a test: run it with `mvn -B test -Dtest=ProgramStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void run() throws Exception {
        CloudServer cloud = CloudServer.start(8080);
        // The server is stopped in finally, so port 8080 is freed even when a screen fails.
        try {
            Activity splash = Robolectric.buildActivity(CueADViewActivity.class).setup().get();
            settle(500);
            save(splash, "1-splash");
            // Covers the splash's 3 s delay, so its next activity has been started by the time the
            // shadow is asked.
            settle(3000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
            settle(1500);
            save(login, "2-login");
            // The login screen fetched the splash ad (50005); the next start shows it.
            Activity again = Robolectric.buildActivity(CueADViewActivity.class).setup().get();
            settle(1000);
            save(again, "3-next-start");
        } finally {
            cloud.stop();
        }
    }

    /** Lets the app's worker threads answer and its timers run for about this long. */
    private static void settle(long millis) throws InterruptedException {
        // Each pass gives worker threads 20 ms of real time, then runs 100 ms of main-looper time;
        // settle(3000) is 30 passes, about 0.6 s of wall time for 3 s of app time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void save(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // Measured and laid out at an exact size, so every picture is 480 by 800 whatever the
        // emulated display is.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and the write below still works.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + a.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
