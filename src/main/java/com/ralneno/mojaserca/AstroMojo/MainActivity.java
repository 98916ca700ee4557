/*
 * Swaps one container among four fragment screens: onCreate inflates the layout and wires the
 * buttons, and every tap builds a fresh fragment, so returning to a screen starts it over with
 * nothing kept from its last visit.
 */
package com.ralneno.mojaserca.AstroMojo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralneno.mojaserca.AstroMojo.Fragments.AsteroidFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.MercuryFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.MweatherFragment;
import com.ralneno.mojaserca.AstroMojo.Fragments.RoverPhotoFragment;

/**
 * Hosts the four screens: opens on the Mars weather, and each button shows a new fragment of its
 * screen in the container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a restore the fragment manager brings the shown fragment back itself.
        if (savedInstanceState == null)
            show(new MweatherFragment());

        findViewById(R.id.weatherButton).setOnClickListener(v -> show(new MweatherFragment()));
        findViewById(R.id.roverButton).setOnClickListener(v -> show(new RoverPhotoFragment()));
        findViewById(R.id.asteroidButton).setOnClickListener(v -> show(new AsteroidFragment()));
        findViewById(R.id.mercuryButton).setOnClickListener(v -> show(new MercuryFragment()));
    }

    private void show(Fragment fragment) {
        // commit only schedules the replace, which runs on a later pass of the main loop, so
        // callers that need the new screen at once must run pending transactions or let the looper
        // idle.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
