/*
 * SCREENS, BUTTONS and PROGRESS are indexed alike, so a screen's name gives its button and its
 * progress bar. open relies on that, and the static toasts list carries what it saw back to its
 * caller until the next open clears it. start adds the printing and the drawing on top of open.
 */
package com.ralneno.mojaserca.AstroMojo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric on one screen, as a device would, and shows what it shows:
 * {@code mvn -q test -Dtest=StartApp -Dscreen=asteroid} (weather, rover, asteroid or mercury) prints
 * the screen's visible texts and its toasts, and writes target/screens/SCREEN.png. The tests open
 * their screens through {@link #open}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {

    static final List<String> SCREENS = List.of("weather", "rover", "asteroid", "mercury");
    static final int[] BUTTONS = {R.id.weatherButton, R.id.roverButton, R.id.asteroidButton, R.id.mercuryButton};
    /**
     * An unknown screen name gives index -1, and PROGRESS[-1] then throws, so only the four names
     * in SCREENS work.
     */
    static final int[] PROGRESS = {R.id.progress2, R.id.progress5, R.id.progress3, R.id.progress4};

    /** The toasts shown while the screen settled. */
    static final List<String> toasts = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "weather");
        View window = open(screen).getWindow().getDecorView();
        System.out.println("Screen " + screen + ":");
        print(window);
        for (String toast : toasts)
            System.out.println("Toast: " + toast);

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png);
    }

    /**
     * Starts MainActivity, taps the screen's button (none for weather, which it opens on) and waits,
     * 30 s at the most, until the screen has settled: its progress bar hidden or a toast shown, and
     * any rover photo set.
     */
    static MainActivity open(String screen) throws InterruptedException {
        int index = SCREENS.indexOf(screen);
        toasts.clear();
        // Starts from the count already shown, so toasts from earlier opens in the same test are
        // not taken again.
        int shown = ShadowToast.shownToastCount();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (index > 0) {
            activity.findViewById(BUTTONS[index]).performClick();
            // Runs the replace at once, so the new screen's views exist before the loop looks for
            // its progress bar.
            activity.getSupportFragmentManager().executePendingTransactions();
            // Only the asked screen's toasts count, not one from the weather that the app opened on.
            shown = ShadowToast.shownToastCount();
        }
        // A wall-clock limit, since the answers come from background threads that the looper's
        // fake clock does not drive.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Picasso hands its result over after short delays, so the clock has to move too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // One entry per new toast, each holding the newest toast's text.
            for (; shown < ShadowToast.shownToastCount(); shown++)
                toasts.add(ShadowToast.getTextOfLatestToast());
            View progress = activity.findViewById(PROGRESS[index]);
            ImageView photo = activity.findViewById(R.id.marsPhotoId);
            // Settled means any toast, or the bar found and not VISIBLE (GONE and INVISIBLE both
            // count) with the photo view absent or holding a drawable; && binds tighter than ||,
            // so a toast ends the wait even while the bar still shows.
            if (!toasts.isEmpty() || progress != null && progress.getVisibility() != View.VISIBLE
                    && (photo == null || photo.getDrawable() != null))
                break;
            Thread.sleep(50);
        }
        // After 30 s the activity comes back as it is, with no failure raised here.
        return activity;
    }

    /**
     * Prints the visible texts below the view. It also ends their animations, as a device does after
     * they ran: Robolectric draws no frames, so they would stay at their first frame.
     */
    private static void print(View view) {
        view.clearAnimation();
        // isShown is true only when the view and all its ancestors are visible, so texts inside
        // hidden parts are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
