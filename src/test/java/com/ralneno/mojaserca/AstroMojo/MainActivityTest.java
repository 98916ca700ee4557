/*
 * Checks the switching between screens under Robolectric. The first test opens each screen through
 * StartApp.open, which waits until it settles, and checks the container's fragment type. The
 * second holds every AsyncTask request in a paused executor while all the buttons are tapped, then
 * lets the requests run and fail together, and counts toasts to show that only the screen still
 * shown reports its failure.
 */
package com.ralneno.mojaserca.AstroMojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralneno.mojaserca.AstroMojo.Fragments.AsteroidFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.MercuryFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.MweatherFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.RoverPhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnWeatherAndEachButtonShowsItsScreen() throws Exception {
        // Each screen is left only once its requests have ended (none answers here).
        Class<?>[] fragments = {MweatherFragment.class, RoverPhotoFragment.class, AsteroidFragment.class,
                MercuryFragment.class};
        MainActivity activity = null;
        // The fragments array must follow StartApp.SCREENS, since index i picks both the screen
        // name and the expected type.
        for (int i = 0; i < fragments.length; i++) {
            activity = StartApp.open(StartApp.SCREENS.get(i));
            assertTrue(fragments[i].isInstance(shown(activity)));
        }
        activity.findViewById(R.id.weatherButton).performClick();
        // The tap only schedules the replace; idling the main looper runs it before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MweatherFragment);
    }

    @Test
    public void aScreenLeftBeforeItsAnswerIgnoresIt() {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // each screen in turn, then the weather again; the requests fail once they run
        for (int button : StartApp.BUTTONS) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.weatherButton).performClick();
        // Each round runs the queued requests and then their results on the main looper; since
        // these can queue more work, it repeats until runAll has nothing left.
        do
            shadowOf(Looper.getMainLooper()).idle();
        while (requests.runAll() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
