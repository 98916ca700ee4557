package com.ralneno.mojaserca.AstroMojo;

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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnWeatherAndEachButtonShowsItsScreen() throws Exception {
        // Each screen is left only once its requests have ended (none answers here).
        Class<?>[] fragments = {MweatherFragment.class, RoverPhotoFragment.class, AsteroidFragment.class,
                MercuryFragment.class};
        MainActivity activity = null;
        for (int i = 0; i < fragments.length; i++) {
            activity = StartApp.open(StartApp.SCREENS.get(i));
            assertTrue(fragments[i].isInstance(shown(activity)));
        }
        activity.findViewById(R.id.weatherButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MweatherFragment);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
