/*
 * Shows the first near-Earth object listed for today in a NASA feed, fetched off the main thread.
 * onViewCreated binds the views, stores today's date in currentDate and starts a MyTask. The task
 * hides the content and shows the spinner, downloads and parses the JSON in the background into a
 * DataAsteroid, then on the main thread either reveals and animates the filled rows or shows a
 * toast. currentDate is shared by the URL and the JSON lookup, so it must be set before execute is
 * called, and onDestroyView cancels the task.
 */
package com.ralneno.mojaserca.AstroMojo.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralneno.mojaserca.AstroMojo.Objects.DataAsteroid;
import com.ralneno.mojaserca.AstroMojo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsteroidFragment extends Fragment {

    /**
     * Value views filled from the DataAsteroid getters in onPostExecute.
     */
    TextView asteroidName, diameterValue, velocityValue, approchDateValue,
            missDistanceValue, orbitingBodyValue;
    /**
     * anim1 animates only the image; anim2 is shared by the name and every row.
     */
    Animation anim1, anim2;
    ProgressBar progress;
    /**
     * The one download per view; it is created in onViewCreated and cancelled in onDestroyView,
     * which relies on onViewCreated having run first.
     */
    MyTask task = null;
    ImageView asteroid_img;
    /**
     * Row containers, label plus value, whose visibility and animation are switched as a unit
     * rather than per TextView.
     */
    ViewGroup diameter, velocity, approchDate, missDiastance, orbitingBody;
    /**
     * Read on the background thread by getDataFromJson as the key into near_earth_objects, so it
     * must not change while a task runs.
     */
    String currentDate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asteroid, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        asteroid_img = view.findViewById(R.id.asteroidImg);
        asteroidName = view.findViewById(R.id.asteroidNameValue);
        diameterValue = view.findViewById(R.id.diameterValue);
        velocityValue = view.findViewById(R.id.velocityValue);
        approchDateValue = view.findViewById(R.id.dateApprochValue);
        missDistanceValue = view.findViewById(R.id.missDistanceValue);
        orbitingBodyValue = view.findViewById(R.id.orbitingValue);
        diameter = view.findViewById(R.id.diameterLayout);
        velocity = view.findViewById(R.id.velocityLayout);
        approchDate = view.findViewById(R.id.ApprochDateLayout);
        missDiastance = view.findViewById(R.id.MissDistanceLayout);
        orbitingBody = view.findViewById(R.id.OrbitingBodyLayout);

        progress = view.findViewById(R.id.progress3);
        anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.anim5);
        anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim6);
        task = new MyTask();
        // getDataFromJson looks up this same date, so a request made just before midnight still
        // reads the day it asked for.
        currentDate = getDate();
        // Only end_date is sent; the response groups objects by date, and the parser reads nothing
        // but the currentDate entry.
        task.execute("https://api.nasa.gov/neo/rest/v1/feed?end_date=" + currentDate
                + "&api_key=YOUR_API_KEY");

        // Ad loading runs independently of the data task and does not wait for it.
        AdView mAdMobAdView = view.findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may also interrupt the worker thread while it is blocked reading the
        // response in request.
        task.cancel(true);
    }

    private String getDate() {
        Date date = new Date();
        // The pattern yields only numeric fields; with the fixed locale the digits match the
        // feed's date keys whatever the device language, while the day itself follows the device
        // time zone.
        SimpleDateFormat check = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        return check.format(date);
    }


    private class MyTask extends AsyncTask<String, Void, DataAsteroid> {

        /**
         * Runs on the main thread before doInBackground, so the spinner is showing for the whole
         * download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asteroid_img.setVisibility(View.INVISIBLE);
            asteroidName.setVisibility(View.INVISIBLE);
            diameter.setVisibility(View.INVISIBLE);
            velocity.setVisibility(View.INVISIBLE);
            approchDate.setVisibility(View.INVISIBLE);
            missDiastance.setVisibility(View.INVISIBLE);
            orbitingBody.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataAsteroid doInBackground(String... params) {
            // On any network error request returns an empty string, new JSONObject then throws,
            // and the DataAsteroid comes back with no fields set.
            String json = request(params[0]);
            DataAsteroid dataAsteroid = new DataAsteroid();
            getDataFromJson(json, dataAsteroid);
            return dataAsteroid;
        }

        @Override
        protected void onPostExecute(DataAsteroid dataAsteroid) {
            super.onPostExecute(dataAsteroid);
            // Only the name is checked; it is the first field set, so a parse that fails after it
            // still reaches this branch with later fields unset. In the else branch the spinner
            // stays visible and the rows stay hidden.
            if (dataAsteroid.getAsteroidName() != null) {
                progress.setVisibility(View.INVISIBLE);
                asteroid_img.setVisibility(View.VISIBLE);
                asteroidName.setVisibility(View.VISIBLE);
                diameter.setVisibility(View.VISIBLE);
                velocity.setVisibility(View.VISIBLE);
                approchDate.setVisibility(View.VISIBLE);
                missDiastance.setVisibility(View.VISIBLE);
                orbitingBody.setVisibility(View.VISIBLE);
                // The image and the rows start their animations here, right after being made
                // visible.
                asteroid_img.setAnimation(anim1);
                asteroidName.setText(dataAsteroid.getAsteroidName());
                diameterValue.setText(dataAsteroid.getDiameter());
                velocityValue.setText(dataAsteroid.getVelocity());
                approchDateValue.setText(dataAsteroid.getCloseApprocheDate());
                missDistanceValue.setText(dataAsteroid.getMissDistance());
                orbitingBodyValue.setText(dataAsteroid.getOrbitingBody());
                asteroidName.setAnimation(anim2);
                diameter.setAnimation(anim2);
                velocity.setAnimation(anim2);
                approchDate.setAnimation(anim2);
                missDiastance.setAnimation(anim2);
                orbitingBody.setAnimation(anim2);
            } else
                Toast.makeText(getActivity(), "Data Not Available, Try later !", Toast.LENGTH_SHORT).show();

        }

        private String request(String URLstring) {
            // Lines accumulate here; if an IOException stops reading, whatever was read so far,
            // possibly nothing, is returned.
            StringBuilder response = new StringBuilder("");
            try {
                URL url = new URL(URLstring);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String jsonString;
                while ((jsonString = reader.readLine()) != null) {
                    // Each line gets a newline, and the final trim drops the trailing one.
                    response.append(jsonString + "\n");
                }
                reader.close();
                inputStream.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response.toString().trim();
        }

        private void getDataFromJson(String json, DataAsteroid dataAsteroid) {
            try {
                // Any missing key or wrong type throws JSONException and skips the remaining
                // fields; fields already stored stay set.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject object = jsonObject.getJSONObject("near_earth_objects");
                // Throws if the feed has no entry for that day, which leaves every field unset.
                JSONArray nearEarthObjects = object.getJSONArray(currentDate);
                // Always the first object in that day's list; an empty list throws, leaving the
                // name unset.
                String name = nearEarthObjects.getJSONObject(0).get("name").toString();
                dataAsteroid.setAsteroidName(name);
                String estiamted_diameter = nearEarthObjects.getJSONObject(0)
                        .getJSONObject("estimated_diameter")
                        .getJSONObject("meters")
                        .get("estimated_diameter_max").toString();
                // Truncated, not rounded, to at most six characters: "123.456789" becomes
                // "123.45", and a shorter value such as "12.5" is kept whole through Math.min.
                dataAsteroid.setDiameter(estiamted_diameter.substring(0, Math.min(6, estiamted_diameter.length())));
                // The first close_approach_data element supplies the date, velocity, miss distance
                // and orbiting body.
                String approch_date = nearEarthObjects.getJSONObject(0)
                        .getJSONArray("close_approach_data").getJSONObject(0).get("close_approach_date").toString();
                dataAsteroid.setCloseApprocheDate(approch_date);
                String velocity = nearEarthObjects.getJSONObject(0)
                        .getJSONArray("close_approach_data").getJSONObject(0)
                        .getJSONObject("relative_velocity").get("kilometers_per_second").toString();
                // Same six-character cut as the diameter, applied to the km/s value.
                dataAsteroid.setVelocity(velocity.substring(0, Math.min(6, velocity.length())));
                String miss_distance = nearEarthObjects.getJSONObject(0)
                        .getJSONArray("close_approach_data").getJSONObject(0)
                        .getJSONObject("miss_distance").get("kilometers").toString();
                // Kept as the full string, with no truncation.
                dataAsteroid.setMissDistance(miss_distance);
                String orbiting_body = nearEarthObjects.getJSONObject(0)
                        .getJSONArray("close_approach_data").getJSONObject(0).get("orbiting_body").toString();
                dataAsteroid.setOrbitingBody(orbiting_body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
