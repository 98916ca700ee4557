/*
 * Shows one Curiosity rover photo with its camera name and earth date, using two chained
 * downloads. DataTask fetches a photo list and takes the rover's max_date from its first entry.
 * Its onPostExecute passes that date to load, which starts Mytask for the photos of that earth
 * date. Mytask stores the first photo's camera name, image address and date in a DataRover, then
 * shows the frame and lets Picasso load the image, or shows a toast when fields are missing. Both
 * tasks share the spinner and frame.
 */
package com.ralneno.mojaserca.AstroMojo.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralneno.mojaserca.AstroMojo.Objects.DataRover;
import com.ralneno.mojaserca.AstroMojo.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RoverPhotoFragment extends Fragment {

    /**
     * Null until DataTask finishes and load runs.
     */
    Mytask task;
    DataTask task0;
    TextView cameraName , mpDate;
    ImageView marsPhoto;
    ViewGroup frame;
    ProgressBar progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mars_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraName = view.findViewById(R.id.cameraNameValue);
        marsPhoto = view.findViewById(R.id.marsPhotoId);
        mpDate = view.findViewById(R.id.mpDateValue);
        frame = view.findViewById(R.id.myFrame);
        progress = view.findViewById(R.id.progress5);

        // first fetch the rover's latest photo date, then load the photos of that date
        task0 = new DataTask();
        // onPreExecute runs inside execute, so the views above must already be bound.
        task0.execute("https://api.nasa.gov/mars-photos/api/v1/rovers/curiosity/photos?sol=1000&page=2&api_key=YOUR_NASA_API_KEY");



        AdView mAdMobAdView = view.findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled task skips onPostExecute, which needs the views and the activity. Mytask
        // exists only once DataTask has finished.
        task0.cancel(true);
        if (task != null)
            task.cancel(true);
    }


    /**
     * Its only result is a date string; an empty string means the request or the parse failed.
     */
    public class DataTask extends AsyncTask<String, Void , String > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            frame.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String requestStr = request(strings[0]);
            return getDataFromJson(requestStr);
        }

        @Override
        protected void onPostExecute(String date) {
            super.onPostExecute(date);
            // Runs on the main thread. The date is passed on unchecked, so an empty one still
            // starts Mytask with an empty earth_date parameter.
            load(date);
        }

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


        private String getDataFromJson(String str){
            String date = "";
            try {
                JSONObject JSON = new JSONObject(str);
                // Walks photos[0].rover.max_date. An empty photos array or a missing key throws
                // JSONException, and date stays the empty string.
                date = JSON.getJSONArray("photos").getJSONObject(0).getJSONObject("rover").get("max_date").toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return date;
        }
    }



    /**
     * Each call replaces task with a new Mytask, since a task runs only once; onDestroyView
     * cancels the one held here.
     */
    public void load(String date){
        task = new Mytask();
        task.execute("https://api.nasa.gov/mars-photos/api/v1/rovers/curiosity/photos?earth_date="+date+"&api_key=YOUR_NASA_API_KEY");
    }



   /**
    * Starts after DataTask and shows the spinner again in its own onPreExecute.
    */
   public class Mytask extends AsyncTask<String, Void , DataRover> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            frame.setVisibility(View.INVISIBLE);
        }

        @Override
        protected DataRover doInBackground(String... strings) {
            String requestStr = request(strings[0]);
            DataRover dataRover = new DataRover();
            getDataFromJson(requestStr , dataRover);
            return dataRover;
        }

        @Override
        protected void onPostExecute(DataRover dataRover) {
            super.onPostExecute(dataRover);
            // The spinner is hidden on both outcomes.
            progress.setVisibility(View.INVISIBLE);
            // The setters run only after all three reads succeed, so after a failed parse these
            // are null and the toast branch runs.
            if ( dataRover.getImgUrl() != null && dataRover.getCameraName() != null) {
                frame.setVisibility(View.VISIBLE);
                cameraName.setText(dataRover.getCameraName());
                mpDate.setText(dataRover.getEarthDate());

                // Both cache policies are off, so the image is downloaded again each time. fit()
                // scales it to the ImageView's size, and error_logo shows if loading fails.
                Picasso.with(getActivity()).load(dataRover.getImgUrl()).error(R.drawable.error_logo).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).fit().into(marsPhoto);
            }else {

                Toast.makeText(getActivity() , "Data Not Available, Try later !" , Toast.LENGTH_SHORT ).show();

            }



        }

        /**
         * Reads the response the same way as DataTask.request: lines joined with newlines and
         * trimmed, with an empty or partial string after an IOException.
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
         * Reads only the first photo in the list. An empty list makes getJSONObject(0) throw,
         * which leaves dataRover unset.
         */
        private void getDataFromJson(String str , DataRover dataRover){

            try {
                JSONObject JSON = new JSONObject(str);
                String cameraName = JSON.getJSONArray("photos").getJSONObject(0).getJSONObject("camera").get("name").toString();
                String imgUrl = JSON.getJSONArray("photos").getJSONObject(0).get("img_src").toString();
                String earthDate = JSON.getJSONArray("photos").getJSONObject(0).get("earth_date").toString();
                dataRover.setCameraName(cameraName);
                dataRover.setImgUrl(imgUrl);
                dataRover.setEarthDate(earthDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }






}
