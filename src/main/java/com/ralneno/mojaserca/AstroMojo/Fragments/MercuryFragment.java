/*
 * Asks a public web API whether Mercury is in retrograde and shows the answer under an image.
 * onViewCreated binds the views and starts a Mytask. The task hides the content and shows the
 * spinner, reads the response in the background and pulls the is_retrograde value into a list.
 * Back on the main thread it either reveals animated status text plus an explanatory toast or, for
 * an empty list, a short error toast.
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
import com.ralneno.mojaserca.AstroMojo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MercuryFragment extends Fragment  {

    ProgressBar progress;
    ImageView mercuryImg;
    TextView mercuryStatus;
    /**
     * Created in onViewCreated and cancelled in onDestroyView, which relies on onViewCreated
     * having run first.
     */
    Mytask task = null;
    /**
     * anim1 animates the image, anim2 the status text.
     */
    Animation anim1, anim2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mercury, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mercuryImg = view.findViewById(R.id.mercury_img);
        mercuryStatus = view.findViewById(R.id.statusText);
        progress = view.findViewById(R.id.progress4);
        anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim5);
        anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim6);
        task = new Mytask();
        task.execute("https://mercuryretrogradeapi.com/");
        AdView mAdMobAdView = view.findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled task skips onPostExecute, which needs the views and the activity.
        task.cancel(true);
    }


    /**
     * The result list carries at most one string, the is_retrograde value as text.
     */
    private class Mytask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mercuryImg.setVisibility(View.INVISIBLE);
            mercuryStatus.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // A failed request yields an empty string, the JSON parse throws, and the list comes
            // back empty.
            String json = request(params[0]);
            List<String> mercuryData = new ArrayList<>();
            getDataFromJson(json, mercuryData);
            return mercuryData;
        }

        @Override
        protected void onPostExecute(List<String> dataList) {
            super.onPostExecute(dataList);
            // Nothing was parsed, e.g. the request failed
            if (dataList.isEmpty()) {
                // Returning here skips the reveal, so the spinner stays up and the image and text
                // stay hidden.
                Toast.makeText(getActivity(), "Data Not Available, Try later !", Toast.LENGTH_SHORT).show();
                return;
            }
            progress.setVisibility(View.INVISIBLE);
            mercuryImg.setVisibility(View.VISIBLE);
            mercuryStatus.setVisibility(View.VISIBLE);
            mercuryImg.setAnimation(anim1);

            // The value is compared as text: a JSON boolean true becomes "true" via toString, and
            // any other value, including "false", selects the not-retrograde message.
            if (dataList.get(0).equals("true"))
                mercuryStatus.setText(getContext().getResources().getString(R.string.is_retrograde));

            else
                mercuryStatus.setText(getContext().getResources().getString(R.string.is_not_retrograde));

            mercuryStatus.setAnimation(anim2);
            // The long explanation toast appears on every successful load.
            Toast.makeText(getActivity(), "When Mercury is in retrograde it appears to be moving backwards in the sky" +
                    " relative to Earth due to orbital differences", Toast.LENGTH_LONG).show();
        }

        /**
         * Reads the whole response body; on an IOException the part read so far, possibly empty,
         * is returned after trimming.
         */
        private String request(String URLstring) {
            StringBuilder response = new StringBuilder("");
            try {
                URL url = new URL(URLstring);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String jsonString;
                while ((jsonString = reader.readLine()) != null) {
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

        /**
         * Adds at most one element; on failure the list is left unchanged.
         */
        private void getDataFromJson(String json, List<String> dataList) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // get throws if the key is absent, so nothing is added and the caller shows the
                // error toast.
                String isRetrograde = jsonObject.get("is_retrograde").toString();
                dataList.add(isRetrograde);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
