/*
 * Runs each screen end to end against a separate server process that answers from tab-separated
 * files in a temporary folder. startServer launches it before each test and returns once it
 * reports listening, and stopServer ends it afterwards. Each test writes its files, opens a screen
 * through StartApp.open and compares the texts shown or the toasts StartApp collected. Files can
 * be rewritten between two openings in one test, because the server reads them again on every
 * request.
 */
package com.ralneno.mojaserca.AstroMojo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Each screen through MainActivity, fed by the web APIs' stand-in (stubs/WebApis.java) on data written here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    static final String NO_DATA = "Data Not Available, Try later !";
    static final String TODAY = LocalDate.now().toString();

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Process server;

    @Before
    public void startServer() throws IOException {
        // Runs the server as its own JVM, taken from java.home, in source-file mode with paths
        // relative to the working directory; merged stderr lets one reader drain all its output.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/WebApis.java", data.getRoot().getPath()).redirectErrorStream(true).start();
        // it prints "Serving ..." once it listens
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the ready line, echoing earlier lines; if the process ends first, readLine
        // gives null and the test goes on with no server.
        for (String line = output.readLine(); line != null && !line.startsWith("Serving"); line = output.readLine())
            System.out.println(line);
    }

    @After
    public void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    private void write(String file, String... records) throws IOException {
        // One record per line; with no records the file is truncated to empty, which the server
        // reads as no data.
        Files.write(new File(data.getRoot(), file).toPath(), Arrays.asList(records));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherShowsTheReportWithTheHighestSol() throws Exception {
        // Sol 2320 beats 2319, so the first record is shown; its numbers reach the screen as
        // doubles, hence 745.0, and the expected list shows the sun times cut to their clock part
        // and the last view repeating the maximum.
        write("weather.tsv",
                "2019-02-25\t2320\tMonth 1\t-73\t-12\t745\tSunny\t2019-02-25T05:31:00Z\t2019-02-25T17:22:00Z",
                "2019-02-24\t2319\tMonth 2\t-80\t-20\t700\tDusty\t2019-02-24T06:00:00Z\t2019-02-24T18:00:00Z");
        MainActivity activity = StartApp.open("weather");
        assertEquals(Arrays.asList("2019-02-25", "2320", "Sunny", "Month 1", "745.0", "05:31:00", "17:22:00",
                "-73.0", "-12.0", "-12.0"), Arrays.asList(text(activity, R.id.terrestrialDateValue),
                text(activity, R.id.marsDateValue), text(activity, R.id.marsWeatherValue),
                text(activity, R.id.marsSeasonValue), text(activity, R.id.marsPressureValue),
                text(activity, R.id.sunRiseValue), text(activity, R.id.sunSetValue),
                text(activity, R.id.degreeValueMin), text(activity, R.id.degreeValueMax),
                text(activity, R.id.degreeValue)));

        // The user leaves the app while the report loads, and comes back.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // With the request held, the activity goes through pause, stop and restart back to resume;
        // only then do the request and its result run, and the sol must still reach the view.
        app.pause().stop().restart().start().resume();
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2320", text(app.get(), R.id.marsDateValue));
    }

    @Test
    public void asteroidShowsTodaysFirstRecordOrTheToast() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        write("neo.tsv", yesterday + "\t(2019 AA)\t123.456789\t9.87654321\t1000.5\tEarth",
                TODAY + "\t(2024 PT5)\t11.02837\t3.4\t2107033.9\tMars",
                TODAY + "\t(2019 YB4)\t212.58071\t8.901443\t38211045.1\tEarth");
        MainActivity activity = StartApp.open("asteroid");
        // Of today's two records the first wins; its diameter appears with three decimals as
        // 11.028, while velocity and distance appear as written.
        assertEquals(Arrays.asList("(2024 PT5)", "11.028", "3.4", TODAY, "2107033.9", "Mars"),
                Arrays.asList(text(activity, R.id.asteroidNameValue), text(activity, R.id.diameterValue),
                        text(activity, R.id.velocityValue), text(activity, R.id.dateApprochValue),
                        text(activity, R.id.missDistanceValue), text(activity, R.id.orbitingValue)));

        // No record now carries today's date, so the screen must end in exactly one toast.
        write("neo.tsv", yesterday + "\t(2019 AA)\t123.456789\t9.87654321\t1000.5\tEarth");
        StartApp.open("asteroid");
        assertEquals(Arrays.asList(NO_DATA), StartApp.toasts);
    }

    @Test
    public void mercuryShowsWhetherTodayIsInARetrogradePeriod() throws Exception {
        // The second period is just today, and its ends count, so today is retrograde.
        write("retrograde.tsv", "2001-01-01\t2001-01-20", TODAY + "\t" + TODAY);
        MainActivity activity = StartApp.open("mercury");
        assertEquals(activity.getString(R.string.is_retrograde), text(activity, R.id.statusText));

        write("retrograde.tsv", "2001-01-01\t" + LocalDate.now().minusDays(1));
        activity = StartApp.open("mercury");
        assertEquals(activity.getString(R.string.is_not_retrograde), text(activity, R.id.statusText));

        // With the server gone the request fails, and the screen must show the same toast as for
        // missing data; the stopServer that runs after the test returns at once on the ended
        // process.
        stopServer();
        StartApp.open("mercury");
        assertEquals(Arrays.asList(NO_DATA), StartApp.toasts);
    }

    @Test
    public void roverShowsTheFirstPhotoOfTheNewestDateOrTheToast() throws Exception {
        List<String> photos = new ArrayList<>();
        // 26 photos of sol 1000 overflow one page of 25; the expected camera is the first of the
        // two newer photos, which come after them.
        for (int i = 0; i < 26; i++)
            photos.add("1000\t2015-05-30\tFHAZ\thttp://mars.jpl.nasa.gov/none.png");
        photos.add("1001\t2015-05-31\tCHEMCAM\thttp://mars.jpl.nasa.gov/photo.png");
        photos.add("1001\t2015-05-31\tMAST\thttp://mars.jpl.nasa.gov/none.png");
        write("photos.tsv", photos.toArray(new String[0]));
        // The server answers any other path from its data folder, so /photo.png gets this file;
        // none.png is never written.
        Files.copy(Paths.get("stubs/data/msl-raw-images/photo.png"), new File(data.getRoot(), "photo.png").toPath());
        MainActivity activity = StartApp.open("rover");
        assertEquals("CHEMCAM", text(activity, R.id.cameraNameValue));
        assertEquals("2015-05-31", text(activity, R.id.mpDateValue));
        // fit() scales the downloaded photo to the view; the error logo would keep its own size
        ImageView photo = activity.findViewById(R.id.marsPhotoId);
        assertEquals(photo.getWidth(), ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        write("photos.tsv");
        StartApp.open("rover");
        assertEquals(Arrays.asList(NO_DATA), StartApp.toasts);
    }
}
