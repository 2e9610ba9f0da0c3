/*
 * Tests the graph screen by reaching it the way a user does. A row click on MainActivity starts
 * DeviceActivity, and its graph button starts GraphActivity; each screen is built by Robolectric
 * from the intent the previous one started. A BackendStubProcess, started once for the class,
 * serves a CSV of readings whose timestamps are offsets from the class start, and the ServerURL
 * preference points the app at it. Tests wait until the chart has data and the loading view is
 * gone. They then check entry counts, slot positions and values, the stored scale choice, the
 * per-type headline and icon, the repeated fetch and the 10 s loading limit.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The graph screen as a person reaches it (MainActivity, tap the row, the graph button on the
 * sensor screen), its readings served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreenTest {

    /**
     * Shared by every test in the class, so each one reads the same readings file; created in
     * startStub and ended in stopStub.
     */
    private static BackendStubProcess stub;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app reads; tests write ServerURL here and read the stored scale
     * choices back from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startStub() throws Exception {
        // All readings are offsets from this moment. The tests run later than this, so every
        // reading drifts a little further into the past, and that is why slot positions are
        // checked with ranges.
        long now = System.currentTimeMillis() / 1000;
        File readings = File.createTempFile("readings", ".csv");
        // The temporary CSV is removed when the JVM exits.
        readings.deleteOnExit();
        // cid,mid,unixSeconds,temp,light,hum: MID 7 9 days, 30 h (and 10 min later), 2 h (and 1 min later) ago; MID 3 1 h ago
        Files.write(readings.toPath(), Arrays.asList(
                "C1,7," + (now - 9 * 86400) + ",30,90,80",
                "C1,7," + (now - 30 * 3600) + ",18,40,45",
                "C1,7," + (now - 30 * 3600 + 600) + ",19,41,46",
                "C1,7," + (now - 2 * 3600) + ",21,60,50",
                "C1,7," + (now - 2 * 3600 + 60) + ",22,61,51",
                "C1,3," + (now - 3600) + ",5,5,5"));
        // stub.url is what storeSensors writes as ServerURL.
        stub = new BackendStubProcess(readings);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void storeSensors() {
        // Called before each test, so requests polled later come from the current test.
        stub.clear();
        GeneralFunctions.addNewCentral(app, "C1", 1);
        // Hall has MID 3 and Garage has MID 7. The list shows them in this order, so row 0 reads
        // the single MID 3 reading (value 5) and row 1 reads the MID 7 rows (21, 22 and so on).
        GeneralFunctions.addSensor(app, "C1", "A1", "Hall", 3, false);
        GeneralFunctions.addSensor(app, "C1", "A2", "Garage", 7, false);
        // commit, not apply, so the value is stored before the activities built next read it.
        prefs.edit().putString("ServerURL", stub.url).commit();
    }

    /** Taps the row on MainActivity, then the graph button on the sensor screen; opens the graph screen it started. */
    private ActivityController<GraphActivity> openGraphScreen(int row, int graphButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.sensorList)).performItemClick(row);
        // setup() runs create, start and resume before the graph button is clicked.
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        device.findViewById(graphButton).performClick();
        // The controller is returned, not the activity, so a test can drive the lifecycle of the
        // same instance.
        return Robolectric.buildActivity(GraphActivity.class, shadowOf(device).getNextStartedActivity()).setup();
    }

    private GraphActivity openGraph(int row, int graphButton) {
        return openGraphScreen(row, graphButton).get();
    }

    /** Waits (at most 10 s) for the readings to arrive and returns the chart's points. */
    private static ILineDataSet points(GraphActivity graph) throws InterruptedException {
        LineChart chart = graph.findViewById(R.id.chart);
        View loading = graph.findViewById(R.id.loadingButton);
        // 200 rounds of 50 ms give the 10 s limit. The sleep gives the fetch time to answer, and
        // idle() runs the main-thread work it posted. Loading must be gone as well as data being
        // set, so a second call after a time-button click waits for the new load instead of
        // returning as soon as any data is present.
        for (int i = 0; i < 200 && (chart.getData() == null || loading.getVisibility() != View.GONE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no readings shown", chart.getData());
        assertEquals(View.GONE, loading.getVisibility());
        // Data set 0 holds the points of the single line.
        return chart.getData().getDataSetByIndex(0);
    }

    private static float x(ILineDataSet set, int n) {
        return set.getEntryForIndex(n).getX();
    }

    private static float y(ILineDataSet set, int n) {
        return set.getEntryForIndex(n).getY();
    }

    private static void assertBetween(float low, float high, float value) {
        assertTrue(low + " <= " + value + " <= " + high, value >= low && value <= high);
    }

    @Test
    public void lastDayShowsOnePointAMinuteWithoutOlderReadings() throws Exception {
        ILineDataSet set = points(openGraph(1, R.id.thresholdButton5_3));

        // the readings of 30 h and 9 days ago are left out; 2 h ago is about 1440 - 120 minutes in
        assertEquals(2, set.getEntryCount());
        // The day view has 1440 one-minute slots. The reading 2 h old falls at 1440 - 120 = 1320;
        // the lower bound of 1259 allows about an hour between the class start and this load.
        assertBetween(1259, 1320, x(set, 0));
        // The reading 60 s later lands in the next slot.
        assertEquals(x(set, 0) + 1, x(set, 1), 0);
        assertEquals(21, y(set, 0), 0);
        assertEquals(22, y(set, 1), 0);
    }

    @Test
    public void sevenDayButtonShowsOnePointTenMinutesAndTheDayButtonReturns() throws Exception {
        GraphActivity graph = openGraph(1, R.id.thresholdButton5_3);
        points(graph);

        graph.findViewById(R.id.graphTimeButton2).performClick();
        ILineDataSet set = points(graph);
        // 1008 ten-minute slots: 30 h ago is about 1008 - 180, 2 h ago about 1008 - 12
        assertEquals(4, set.getEntryCount());
        // Seven days of ten-minute slots gives 10080 / 10 = 1008 slots. The 30 h reading is 180
        // slots back, at 828; 821 allows for drift. The 9-day reading is outside the window, which
        // leaves four points.
        assertBetween(821, 828, x(set, 0));
        // The reading 600 s later is one slot on, with value 19.
        assertEquals(x(set, 0) + 1, x(set, 1), 0);
        // The 2 h reading is 12 slots back: 1008 - 12 = 996.
        assertBetween(989, 996, x(set, 2));
        assertEquals(19, y(set, 1), 0);

        graph.findViewById(R.id.graphTimeButton1).performClick();
        // The day button brings back the two-point view.
        assertEquals(2, points(graph).getEntryCount());
    }

    @Test
    public void sevenDayViewStaysWhenTheScreenReturns() throws Exception {
        ActivityController<GraphActivity> screen = openGraphScreen(1, R.id.thresholdButton5_3);
        GraphActivity graph = screen.get();
        points(graph);
        graph.findViewById(R.id.graphTimeButton2).performClick();

        // Pauses the same instance and brings it back. The seven-day data must still load, and its
        // button must still have white text.
        screen.pause().stop().restart().start().resume();
        assertEquals(4, points(graph).getEntryCount());
        assertEquals(Color.WHITE, ((TextView) graph.findViewById(R.id.graphTimeButton2)).getCurrentTextColor());
    }

    @Test
    public void scaleSwitchIsStoredPerSensor() throws Exception {
        GraphActivity graph = openGraph(1, R.id.thresholdButton5_3);
        // Under the default scale the first point is the raw temperature of 21.
        assertEquals(21, y(points(graph), 0), 0);

        // the economy temperature axis starts at -10 °C: each value is drawn 10 up
        graph.findViewById(R.id.graphScaleButton2).performClick();
        assertEquals(31, y(points(graph), 0), 0);
        // The choice is stored as 1 under a key for this sensor, so it outlives the screen.
        assertEquals(1, prefs.getInt("aisSensor1SubSensorTemperatureScale", 0));

        // the same sensor opens on economy again, the other one on private
        assertEquals(31, y(points(openGraph(1, R.id.thresholdButton5_3)), 0), 0);
        assertEquals(5, y(points(openGraph(0, R.id.thresholdButton5_3)), 0), 0);

        // thresholdButton6_3 opens the humidity graph; its default axis tops out at 70, and the
        // second scale raises the top to 90.
        graph = openGraph(1, R.id.thresholdButton6_3);
        points(graph);
        assertEquals(70, ((LineChart) graph.findViewById(R.id.chart)).getAxisLeft().getAxisMaximum(), 0);
        graph.findViewById(R.id.graphScaleButton2).performClick();
        assertEquals(90, ((LineChart) graph.findViewById(R.id.chart)).getAxisLeft().getAxisMaximum(), 0);
        assertEquals(1, prefs.getInt("aisSensor1SubSensorHumidityScale", 0));
    }

    @Test
    public void headlineIconAndValuesFollowTheType() throws Exception {
        // These are parallel arrays indexed by i. The values 60, 21 and 50 are the light, temp and
        // hum columns of the reading 2 h old for MID 7.
        int[] buttons = {R.id.thresholdButton4_3, R.id.thresholdButton5_3, R.id.thresholdButton6_3};
        String[] types = {"light", "temp", "hum"};
        String[] headlines = {"Daylight", "Temperature", "Humidity"};
        int[] icons = {R.drawable.picto_sensor_light_dark, R.drawable.picto_sensor_temperature_dark,
                R.drawable.picto_sensor_humidity_dark};
        int[] values = {60, 21, 50};
        // Only the temperature and humidity graphs show the scale buttons.
        int[] scaleButtons = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < types.length; i++) {
            // Cleared on each pass, so the polled lines belong to this screen's request.
            stub.clear();
            GraphActivity graph = openGraph(1, buttons[i]);
            assertEquals(values[i], y(points(graph), 0), 0);
            assertEquals(headlines[i], ((TextView) graph.findViewById(R.id.headline)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) graph.findViewById(R.id.sensorIcon)).getDrawable()).getCreatedFromResId());
            assertEquals(scaleButtons[i], graph.findViewById(R.id.graphScaleButtons).getVisibility());
            String line;
            // poll(10) returns null when nothing arrives. The loop skips other lines until it
            // finds this type's request, which must carry interval=168 and mid=7.
            do {
                line = stub.poll(10);
            } while (line != null && !line.equals("getvaluesgraph2 cid=C1 interval=168 mid=7 type=" + types[i]));
            assertNotNull("no request for " + types[i], line);
        }
    }

    @Test
    public void unreadableReplyIsFetchedOnceMore() throws Exception {
        // a path the stand-in does not know: 404 with an empty body
        prefs.edit().putString("ServerURL", stub.url + "/i/ais/none").commit();
        // The stored URL gets a path the stub does not serve, so the reply is a 404 with no body.
        openGraph(1, R.id.thresholdButton5_3);
        int fetches = 0;
        // Gives up after 100 rounds of 50 ms (5 s), and stops early once two fetches have been
        // counted.
        for (int i = 0; i < 100 && fetches < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (String line; (line = stub.poll(0)) != null; ) {
                // The stub prints the request path, which starts with the path prefix added to
                // ServerURL.
                fetches += line.startsWith("none/i/ais/getvaluesgraph2") ? 1 : 0;
            }
        }
        assertEquals(2, fetches);
    }

    @Test
    public void loadingEndsAfterTenSecondsWithoutReply() throws Exception {
        // closed loopback port: both attempts are refused at once, no reply comes
        prefs.edit().putString("ServerURL", "http://127.0.0.1:9").commit();
        GraphActivity graph = openGraph(1, R.id.thresholdButton5_3);
        // About 1 s of real time lets both refused attempts finish. Only then is the virtual clock
        // advanced.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View loading = graph.findViewById(R.id.loadingButton);
        // idleFor moves the looper's clock forward from when the timeout was posted. At 9900 ms
        // the screen must still be loading with the time buttons disabled; 100 ms more reaches 10
        // s, where loading ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(graph.findViewById(R.id.graphTimesButtons).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(graph.findViewById(R.id.graphTimesButtons).isEnabled());
        assertEquals(View.VISIBLE, graph.findViewById(R.id.chart).getVisibility());
    }
}
