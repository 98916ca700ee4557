/*
 * Shows the latest Mars weather report in a fragment. onViewCreated binds the views and
 * animations, then starts MyTask with a JSON endpoint. MyTask hides every section behind a spinner
 * and downloads the body on a background thread. It copies the report fields into a
 * DataMarsWeather, then on the main thread either fills and animates the sections or shows a
 * toast. The task is kept in a field so onDestroyView can cancel it, and an ad banner loads
 * independently of the report.
 */
package com.ralneno.mojaserca.AstroMojo.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.ralneno.mojaserca.AstroMojo.Objects.DataMarsWeather;
import com.ralneno.mojaserca.AstroMojo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MweatherFragment extends Fragment {


    /**
     * The report download for the current view, created in onViewCreated and cancelled in
     * onDestroyView.
     */
    MyTask task = null;

    /**
     * anim plays on the planet image; anim2 plays on every data section once a report arrives.
     */
    Animation anim , anim2;
    TextView tdValue, mdValue, weatherStatusValue, seasonValue, pressureValue, sunSetValue,
    sunRisevalue, minTempValue, maxtempvalue, degreeValue;

    ProgressBar progress;

    ImageView marsPlanet;

    ViewGroup degreeLayout, degreeValuesLayout, terrestrialDateLayout,
    marsDateLayout, weatherStatusLayout, seasonLayout, pressureLayout,
    sunRiseLyout, sunSetLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mweather, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups must finish before task.execute below, because AsyncTask runs onPreExecute
        // on the calling thread inside execute, and it sets visibility on these views.
        tdValue = view.findViewById(R.id.terrestrialDateValue);
        mdValue = view.findViewById(R.id.marsDateValue);
        weatherStatusValue = view.findViewById(R.id.marsWeatherValue);
        seasonValue = view.findViewById(R.id.marsSeasonValue);
        pressureValue = view.findViewById(R.id.marsPressureValue);
        sunSetValue = view.findViewById(R.id.sunSetValue);
        sunRisevalue = view.findViewById(R.id.sunRiseValue);
        minTempValue = view.findViewById(R.id.degreeValueMin);
        maxtempvalue = view.findViewById(R.id.degreeValueMax);
        degreeValue = view.findViewById(R.id.degreeValue);
        progress = view.findViewById(R.id.progress2);
        marsPlanet = view.findViewById(R.id.marsPlanet);

        degreeLayout = view.findViewById(R.id.degree);
        degreeValuesLayout = view.findViewById(R.id.degreeValuesLayout);
        terrestrialDateLayout = view.findViewById(R.id.terrestrialDateLayout);
        marsDateLayout = view.findViewById(R.id.marsDateLayout);
        weatherStatusLayout = view.findViewById(R.id.weatherStatusLayout);
        seasonLayout = view.findViewById(R.id.seasonLayout);
        pressureLayout = view.findViewById(R.id.pressureLayout);
        sunRiseLyout = view.findViewById(R.id.sunRiseLayout);
        sunSetLayout = view.findViewById(R.id.sunSetLayout);


        // Loaded once per view and reused by onPostExecute.
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim5);
        anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim6);
        // The fragment's own toolbar becomes the action bar; the cast requires the host activity
        // to be an AppCompatActivity.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // A fresh task is needed each time the view is created, because an AsyncTask instance can
        // be executed only once.
        task = new MyTask();
        task.execute("http://marsweather.ingenology.com/v1/latest/?format=json");




        //Admob
        AdView mAdMobAdView = view.findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) interrupts a request in progress. A cancelled task gets onCancelled instead
        // of onPostExecute, so the views are not touched after they are destroyed.
        task.cancel(true);
    }


    /**
     * Does the download and parsing off the main thread. Its callbacks read and write the outer
     * fragment's view fields, so they are valid only while the view exists.
     */
    private class MyTask extends AsyncTask<String, Void, DataMarsWeather > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every section stays hidden while the spinner shows; onPostExecute makes exactly this
            // set visible again once a report is parsed.
            marsPlanet.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            degreeLayout.setVisibility(View.INVISIBLE);
            degreeValuesLayout.setVisibility(View.INVISIBLE);
            terrestrialDateLayout.setVisibility(View.INVISIBLE);
            marsDateLayout.setVisibility(View.INVISIBLE);
            weatherStatusLayout.setVisibility(View.INVISIBLE);
            seasonLayout.setVisibility(View.INVISIBLE);
            pressureLayout.setVisibility(View.INVISIBLE);
            sunRiseLyout.setVisibility(View.INVISIBLE);
            sunSetLayout.setVisibility(View.INVISIBLE);

        }

        @Override
        protected DataMarsWeather doInBackground(String... strings) {
            // If the network fails, request returns an empty or partial string, which then fails
            // parsing and leaves data with no fields set.
            String str = request(strings[0]);
            // doInBackground always returns an object, never null, so onPostExecute tests a field
            // instead of the reference.
            DataMarsWeather data = new DataMarsWeather();
            getDataFromJson(str , data);
            return data;
        }

        @Override
        protected void onPostExecute(DataMarsWeather dataMarsWeather) {
            super.onPostExecute(dataMarsWeather);
            // Parsing sets every field or none. After a failure the spinner stays, as on the other
            // screens.
            if (dataMarsWeather.getTerrestrialDate() == null) {
                Toast.makeText(getActivity(), "Data Not Available, Try later !", Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs on the main thread.
            progress.setVisibility(View.INVISIBLE);
            degreeValuesLayout.setVisibility(View.VISIBLE);
            terrestrialDateLayout.setVisibility(View.VISIBLE);
            marsDateLayout.setVisibility(View.VISIBLE);
            weatherStatusLayout.setVisibility(View.VISIBLE);
            seasonLayout.setVisibility(View.VISIBLE);
            pressureLayout.setVisibility(View.VISIBLE);
            sunRiseLyout.setVisibility(View.VISIBLE);
            sunSetLayout.setVisibility(View.VISIBLE);
            marsPlanet.setVisibility(View.VISIBLE);
            degreeLayout.setVisibility(View.VISIBLE);

            marsPlanet.setAnimation(anim);
            tdValue.setText(dataMarsWeather.getTerrestrialDate());
            mdValue.setText(dataMarsWeather.getMarsDate());
            weatherStatusValue.setText(dataMarsWeather.getWethaerStatus());
            seasonValue.setText(dataMarsWeather.getSeason());
            // Pressure is a double, so it shows in Java's default form, for example 750.0.
            pressureValue.setText(String.valueOf(dataMarsWeather.getPressure()));
            sunRisevalue.setText(dataMarsWeather.getSunRise());
            sunSetValue.setText(dataMarsWeather.getSunSet());
            minTempValue.setText(String.valueOf(dataMarsWeather.getMinTemp()));
            maxtempvalue.setText(String.valueOf(dataMarsWeather.getMaxTemp()));
            // The large degree readout shows the same maximum temperature as maxtempvalue.
            degreeValue.setText(String.valueOf(dataMarsWeather.getMaxTemp()));

            // One anim2 instance is attached to all nine sections, so they animate in step.
            degreeLayout.setAnimation(anim2);
            degreeValuesLayout.setAnimation(anim2);
            terrestrialDateLayout.setAnimation(anim2);
            marsDateLayout.setAnimation(anim2);
            weatherStatusLayout.setAnimation(anim2);
            seasonLayout.setAnimation(anim2);
            pressureLayout.setAnimation(anim2);
            sunRiseLyout.setAnimation(anim2);
            sunSetLayout.setAnimation(anim2);

        }

        /**
         * Reads the whole response line by line, joining the lines with newlines and trimming the
         * result. Any IOException, including one thrown by getInputStream for an HTTP error
         * status, is printed, and whatever was read so far is returned, possibly an empty string.
         */
        private String request(String urlstring){
            StringBuilder str = new StringBuilder("");
            try {
                URL url = new URL(urlstring);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while (true){
                    String jsonString = reader.readLine();
                    if (jsonString == null)
                        break;
                    else {
                        str.append(jsonString + "\n");
                    }
                }
                reader.close();
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return str.toString().trim();
        }


        /**
         * Fills data in place. Every value is read into a local before any setter runs, so a
         * missing key or wrong type throws JSONException before data is touched.
         */
        private void getDataFromJson(String str , DataMarsWeather data ){
            try {
                JSONObject jsonObject = new JSONObject(str);
                // All fields sit under the top-level report object; get(...).toString() turns
                // numeric values such as sol into text.
                JSONObject reportJson = jsonObject.getJSONObject("report");
                String terretrialDate = reportJson.get("terrestrial_date").toString();
                String marsDate = reportJson.get("sol").toString();
                String weatherStatus = reportJson.get("atmo_opacity").toString();
                String season = reportJson.get("season").toString();
                // getDouble also accepts numeric strings; a null or non-numeric value throws
                // JSONException.
                double pressure = reportJson.getDouble("pressure");
                // keep only the time part (hh:mm:ss) of the timestamp
                String sunRise = reportJson.get("sunrise").toString().substring(11,19);
                // For a timestamp shaped yyyy-mm-ddThh:mm:ssZ, indexes 11 through 18 are hh:mm:ss;
                // a shorter string throws StringIndexOutOfBoundsException, which this catch does
                // not handle.
                String sunSet = reportJson.get("sunset").toString().substring(11,19);
                double minTemp = reportJson.getDouble("min_temp");
                double maxTemp = reportJson.getDouble("max_temp");

                data.setTerrestrialDate( terretrialDate );
                data.setMarsDate( marsDate );
                data.setWethaerStatus( weatherStatus );
                data.setSeason( season );
                data.setPressure( pressure );
                data.setSunRise( sunRise );
                data.setSunSet( sunSet );
                data.setMinTemp( minTemp );
                data.setMaxTemp( maxTemp );

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
