/*
 * Robolectric tests drive DeviceActivity as MainActivity opens it for the second sensor of central
 * C1, while a BackendStubProcess answers at the configured ServerURL and records each request for
 * the tests to read with next or poll. The "AllInReceiver_Prefs" file is shared by the screen and
 * the tests. The tests write keys there to play the central's reports (finished flags, new
 * messages, alarms) and assert that the screen has already reacted once the commit returns.
 * Timeouts run by advancing the paused main looper rather than by waiting, and setUp must have put
 * the cached graph values and the server URL in place before open runs.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The sensor screen's switches, rows, log and start-up fetch, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchesTest {

    /**
     * Started once for the whole class and stopped in stopStub; setUp empties its recorded
     * requests so next only returns requests made by the running test.
     */
    private static BackendStubProcess stub;
    /**
     * Temporary CSV the backend process reads graph rows from; only the start-fetch test fills it,
     * one reading per row as central, MID, Unix seconds, then the values that end up in aTemps,
     * aLights and aHums.
     */
    private static File readings;

    /** Per sub-sensor: small row, large row, switch, loud-alarm switch, alarm icon, switch type code. */
    private static final int[][] IDS = {
            {R.id.entryFieldHumSmall, R.id.entryFieldHumidity, R.id.SwitcherHumidity, R.id.SwitcherHumAlarm, R.id.humidityIconAlarm, 2},
            {R.id.entryFieldDaylightSmall, R.id.entryFieldDaylight, R.id.SwitcherDaylight, R.id.SwitcherDaylightAlarm, R.id.daylightIconAlarm, 3},
            {R.id.entryFieldMotionSmall, R.id.entryFieldMotion, R.id.SwitcherMotion, R.id.SwitcherMotionAlarm, R.id.motionIconAlarm, 4},
            {R.id.entryFieldSmokeSmall, R.id.entryFieldSmoke, R.id.SwitcherSmoke, R.id.SwitcherSmokeAlarm, R.id.smokeIconAlarm, 5},
            {R.id.entryField3GSmall, R.id.entryField3G, R.id.Switcher3G, R.id.Switcher3GAlarm, R.id.gyrIconAlarm, 6},
            {R.id.entryFieldSabotageSmall, R.id.entryFieldSabotage, R.id.SwitcherSabotage, R.id.SwitcherSabotageAlarm, R.id.sabotageIconAlarm, 7},
            {R.id.entryFieldMagnetSmall, R.id.entryFieldMagnet, R.id.SwitcherMagnet, R.id.SwitcherMagnetAlarm, R.id.magnetIconAlarm, 8},
            {R.id.entryFieldUSBSmall, R.id.entryFieldUSB, R.id.SwitcherUSB, R.id.SwitcherUSBAlarm, R.id.usbIconAlarm, 9},
            {R.id.entryFieldUSB2Small, R.id.entryFieldUSB2, R.id.SwitcherUSB2, R.id.SwitcherUSB2Alarm, R.id.usb2IconAlarm, 10},
            {R.id.entryFieldIRSmall, R.id.entryFieldIR, R.id.SwitcherIR, R.id.SwitcherIRAlarm, R.id.irIconAlarm, 11},
            {R.id.entryFieldEmergencySmall, R.id.entryFieldEmergency, R.id.SwitcherEmergency, R.id.SwitcherEmergencyAlarm, R.id.emergencyIconAlarm, 12},
            // temperature last: the switch test confirms the last switch
            {R.id.entryFieldTempSmall, R.id.entryFieldTemp, R.id.SwitcherTemp, R.id.SwitcherTempAlarm, R.id.temperatureIconAlarm, 1}};
    /** Per sub-sensor as above: preference key part, type name switchsensor.php receives. */
    private static final String[][] NAMES = {{"Humidity", "hum"}, {"Daylight", "light"}, {"Motion", "motion"},
            {"Smoke", "fire"}, {"3G", "3g"}, {"Sabotage", "sabotage"}, {"Magnet", "magnet"}, {"USB", "usb"},
            {"USB2", "usb2"}, {"IR", "ir"}, {"Emergency", "emergency"}, {"Temperature", "temp"}};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the app uses, so writes here reach the activities' listeners and the
     * state they store.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
    /**
     * Robolectric's main looper shadow; idleFor advances its clock so delayed callbacks such as
     * the 15-second revert run at once.
     */
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    @BeforeClass
    public static void startStub() throws Exception {
        // The file must exist before the backend process is built, since its constructor receives
        // it.
        readings = File.createTempFile("readings", ".csv");
        stub = new BackendStubProcess(readings);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
        readings.delete();
    }

    @Before
    public void setUp() {
        stub.clear();
        // The GeneralFunctions graph caches are static and outlive a single test, so each test
        // starts them empty.
        GeneralFunctions.aTemps.clear();
        GeneralFunctions.aLights.clear();
        GeneralFunctions.aHums.clear();
        GeneralFunctions.aTimes.clear();
        // graph values cached for the opened sensor: no fetch unless a test drops them
        GeneralFunctions.aTemps.put(1, new ArrayList<Integer>());
        // commit, not apply, so the URL is stored before open starts the activities.
        prefs.edit().putString("ServerURL", stub.url).commit();
    }

    /** Central C1 with Hall (MID 3) and Garage (MID 12); taps Garage, the second row (position 1). */
    private DeviceActivity open() {
        // With central number 1, Garage sits at position 1 behind Hall, which gives keys such as
        // "sensor1SubSensorTemperature" and the request field pos "1".
        GeneralFunctions.addNewCentral(app, "C1", 1);
        GeneralFunctions.addSensor(app, "C1", "A1", "Hall", 3, false);
        GeneralFunctions.addSensor(app, "C1", "A2", "Garage", 12, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.sensorList)).performItemClick(1);
        // The intent MainActivity queued is handed to the new activity so it gets the same extras
        // a real tap would give.
        return Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * getCreatedFromResId gives the drawable resource a view's background was built from, so rows
     * can be compared with R.drawable constants.
     */
    private static int background(DeviceActivity device, int id) {
        return shadowOf(device.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Every sub-sensor switch is toggled in turn. Each click posts switchsensor with the type
     * name, position 1, the new state and the central, stores the pending request under the
     * WaitingForSwitchSensor keys and shows a wait dialog. Only the last one, temperature, is then
     * confirmed.
     */
    @Test
    public void subSensorSwitchesPostTheirTypeAndTheConfirmationRepaints() throws Exception {
        DeviceActivity device = open();

        for (int i = 0; i < IDS.length; i++) {
            SwitchCompat switcher = device.findViewById(IDS[i][2]);
            // Read before the click, since performClick flips the switch.
            boolean newState = !switcher.isChecked();
            switcher.performClick();
            Map<String, String> request = stub.next("switchsensor");
            assertEquals(NAMES[i][1], request.get("type"));
            assertEquals("1", request.get("pos"));
            assertEquals(newState ? "1" : "0", request.get("newstate"));
            assertEquals("C1", request.get("cid"));
            assertEquals(IDS[i][5], prefs.getInt("WaitingForSwitchSensorType", 0));
            assertEquals(1, prefs.getInt("WaitingForSwitchSensorPos", 0));
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(newState, prefs.getBoolean("WaitingForSwitchSensorNewState", !newState));
            assertTrue(prefs.getBoolean("WaitingForSwitchSensor", false));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }

        // temperature went off last; the central's report stores the state and confirms
        prefs.edit().putBoolean("sensor1SubSensorTemperature", false).commit();
        // The finished flag comes after the stored state, so the state is already committed when
        // the flag makes the screen repaint and choose the off toast.
        prefs.edit().putBoolean("WaitingSwitchSensorFinished", true).commit();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.entry_layout2_disabled, background(device, R.id.entryFieldTempSmall));
        assertEquals(R.drawable.entry_layout2_disabled, background(device, R.id.entryFieldTemp));
        // Both temperature threshold buttons go disabled once the sensor is off.
        assertFalse(device.findViewById(R.id.thresholdButton5).isEnabled());
        assertFalse(device.findViewById(R.id.thresholdButton5_2).isEnabled());
        assertFalse(((SwitchCompat) device.findViewById(R.id.SwitcherTemp)).isChecked());
        assertEquals(device.getString(R.string.switch_sensor_off_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Humidity starts checked, so the click turns it off and sends the request. With no
     * confirmation the switch is still off at 14 s and back on by 16 s, past the 15-second limit,
     * with the dialog closed, the waiting flag cleared and the row repainted enabled.
     */
    @Test
    public void anUnconfirmedSwitchFlipsBackAfter15SecondsThoughAnotherRequestEndsMeanwhile() throws Exception {
        DeviceActivity device = open();
        SwitchCompat humidity = device.findViewById(R.id.SwitcherHumidity);

        humidity.performClick();
        stub.next("switchsensor");
        // Advances the paused looper's clock by 14 s without real waiting; the further 2 s below
        // bring it to 16 s.
        mainLooper.idleFor(Duration.ofSeconds(14));
        assertFalse(humidity.isChecked());

        mainLooper.idleFor(Duration.ofSeconds(2));
        assertTrue(humidity.isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.getBoolean("WaitingForSwitchSensor", true));
        assertEquals(R.drawable.entry_layout2_2, background(device, R.id.entryFieldHumSmall));
        // The revert itself sends nothing, so no further request arrives within the poll wait.
        assertNull(stub.poll(1));

        // a 3G zeroing confirmed while the switch waits keeps its timeout, and the next toggle is sent
        device.findViewById(R.id.thresholdButton8_1).performClick();
        // Humidity is on again, so this click turns it off while the threshold request is pending.
        // The thresholds' finished flag must not end the switch wait. After 16 s the switch has
        // reverted to on, so the next click turns it off and sends newstate "0".
        humidity.performClick();
        stub.next("switchsensor");
        prefs.edit().putBoolean("WaitingForSetThresholdsFinished", true).commit();
        mainLooper.idleFor(Duration.ofSeconds(16));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.getBoolean("WaitingForSwitchSensor", true));
        humidity.performClick();
        assertEquals("0", stub.next("switchsensor").get("newstate"));
    }

    /**
     * The clock switch makes no backend request. Each click writes sensor1SubSensorRTC at once,
     * repaints both clock rows and the threshold button, and shows a toast, first off and then on.
     */
    @Test
    public void rtcSwitchIsStoredAtOnceAndRepaintsItsRows() {
        DeviceActivity device = open();
        View rtc = device.findViewById(R.id.SwitcherRTC);

        rtc.performClick();
        assertFalse(prefs.getBoolean("sensor1SubSensorRTC", true));
        assertEquals(R.drawable.entry_layout2_disabled, background(device, R.id.entryFieldRTC));
        assertEquals(R.drawable.entry_layout2_disabled, background(device, R.id.entryFieldRTCSmall));
        assertFalse(device.findViewById(R.id.thresholdButton9).isEnabled());
        assertEquals("Clock turned off", ShadowToast.getTextOfLatestToast());

        rtc.performClick();
        assertTrue(prefs.getBoolean("sensor1SubSensorRTC", false));
        assertEquals(R.drawable.entry_layout2_2, background(device, R.id.entryFieldRTCSmall));
        assertTrue(device.findViewById(R.id.thresholdButton9).isEnabled());
        assertEquals("Clock turned on", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each row is opened by a click on its small row before its loud-alarm switch is clicked
     * twice, on and then off. The flag shows in the alarm icon's visibility.
     */
    @Test
    public void loudAlarmSwitchesStoreTheirFlagAndShowTheIcon() {
        DeviceActivity device = open();

        for (int i = 0; i < IDS.length; i++) {
            // The key is built from NAMES, so IDS and NAMES must keep the same order; every
            // assertion carries it as its message to name the failing sub-sensor.
            String key = "sensor1SubSensor" + NAMES[i][0] + "LoudAlarm";
            device.findViewById(IDS[i][0]).performClick();
            View alarm = device.findViewById(IDS[i][3]);
            alarm.performClick();
            assertTrue(key, prefs.getBoolean(key, false));
            assertEquals(key, View.VISIBLE, device.findViewById(IDS[i][4]).getVisibility());
            alarm.performClick();
            assertFalse(key, prefs.getBoolean(key, true));
            assertEquals(key, View.GONE, device.findViewById(IDS[i][4]).getVisibility());
        }
    }

    /**
     * After each small-row click exactly that row shows its large form and every other row its
     * small form. The loop ends with temperature open, and a click on its large row closes it
     * again.
     */
    @Test
    public void tappingARowOpensItAloneAndTappingItAgainCollapsesIt() {
        DeviceActivity device = open();

        for (int[] row : IDS) {
            device.findViewById(row[0]).performClick();
            for (int[] other : IDS) {
                // Reference comparison works because both loops walk the same row arrays.
                boolean open = other == row;
                assertEquals(open ? View.VISIBLE : View.GONE, device.findViewById(other[1]).getVisibility());
                assertEquals(open ? View.GONE : View.VISIBLE, device.findViewById(other[0]).getVisibility());
            }
        }
        int[] last = IDS[IDS.length - 1];
        device.findViewById(last[1]).performClick();
        assertEquals(View.GONE, device.findViewById(last[1]).getVisibility());
        assertEquals(View.VISIBLE, device.findViewById(last[0]).getVisibility());
    }

    /**
     * With no messages the dialog shows only the empty text. After 21 messages one minute apart at
     * position 1, 20 rows remain, newest first: row 0 is Message 21 and row 19 is Message 2, so
     * Message 1 has been dropped.
     */
    @Test
    public void logButtonShowsTheLast20MessagesNewestFirstOrTheEmptyText() {
        DeviceActivity device = open();

        device.findViewById(R.id.sensorMessagesButton).performClick();
        Dialog log = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, log.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.messagesContainer).getVisibility());

        long start = 1700000000000L;
        for (int i = 1; i <= 21; i++) {
            GeneralFunctions.addNewSensorMessage(app, "C1", 1, 32, start + i * 60000L, "Message " + i);
        }
        device.findViewById(R.id.sensorMessagesButton).performClick();
        log = ShadowDialog.getLatestDialog();
        ViewGroup messages = log.findViewById(R.id.messagesContainer);
        assertEquals(View.GONE, log.findViewById(R.id.emptyText).getVisibility());
        assertEquals(20, messages.getChildCount());
        assertEquals("Message 21", ((TextView) messages.getChildAt(0).findViewById(R.id.message)).getText().toString());
        // The time is formatted in the default time zone as day, month and year, a newline, then
        // hours, minutes and seconds.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy\nHH:mm:ss").format(new Date(start + 21 * 60000L)),
                ((TextView) messages.getChildAt(0).findViewById(R.id.time)).getText().toString());
        assertEquals("Message 2", ((TextView) messages.getChildAt(19).findViewById(R.id.message)).getText().toString());
    }

    /**
     * The value and function 32 are written before the NewMessage3 flag, so the refresh it
     * triggers shows 25 °C in the small temperature row, marks the row with the message background
     * and log icon, and resets the flag. The startAlarm2 flag then starts MainActivity and
     * finishes the device screen.
     */
    @Test
    public void newMessageRefreshesTheScreenAndAnAlarmReturnsToTheMainScreen() {
        DeviceActivity device = open();

        // a temperature message (function 32) with its new value
        prefs.edit().putInt("sensor1SubSensorTemperatureLastValue", 25).putInt("sensor1LastMessage", 32).commit();
        prefs.edit().putBoolean("NewMessage3", true).commit();
        assertEquals("25 °C", ((TextView) device.findViewById(R.id.tempSmallText)).getText().toString());
        assertEquals(R.drawable.entry_layout2_message, background(device, R.id.entryFieldTempSmall));
        assertEquals(View.VISIBLE, device.findViewById(R.id.temperatureIconLog).getVisibility());
        assertFalse(prefs.getBoolean("NewMessage3", true));

        prefs.edit().putBoolean("startAlarm2", true).commit();
        assertEquals(MainActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.isFinishing());
    }

    /**
     * The first attempt goes to a loopback socket that accepts and closes without a reply. The URL
     * is switched to the backend process before that close, so the single retry reaches it. Of the
     * three CSV rows only the two for MID 12, Garage, come back, with seconds turned into
     * milliseconds.
     */
    @Test
    public void startFetchesTheGraphValuesRetryingAnUnreachableServerOnce() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Files.write(readings.toPath(), ("C1,12," + (now - 120) + ",21,40,55\nC1,12," + (now - 60) + ",22,41,56\n"
                + "C1,3," + (now - 60) + ",9,9,9\n").getBytes());
        // Dropping the cached temperatures makes DeviceActivity fetch graph values when it starts.
        GeneralFunctions.aTemps.clear();
        // Port 0 picks a free port; the 20-second accept timeout makes the test fail instead of
        // hanging if no connection comes.
        ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        dead.setSoTimeout(20000);
        prefs.edit().putString("ServerURL", "http://127.0.0.1:" + dead.getLocalPort()).commit();

        open();
        // the first attempt reaches a server that goes away without an answer
        Socket first = dead.accept();
        prefs.edit().putString("ServerURL", stub.url).commit();
        dead.close();
        first.close();
        // Waits up to 200 × 50 ms, 10 s, for the failed attempt to post work to the main looper,
        // then runs that work so the retry starts.
        for (int i = 0; i < 200 && mainLooper.isIdle(); i++) {
            Thread.sleep(50);
        }
        mainLooper.idle();

        Map<String, String> request = stub.next("getvaluesgraph2");
        assertEquals("C1", request.get("cid"));
        assertEquals("12", request.get("mid"));
        assertEquals("temp", request.get("type"));
        assertEquals("168", request.get("interval"));
        // The retry's result arrives asynchronously, so this waits up to another 10 s for aTimes
        // before reading the lists.
        for (int i = 0; i < 200 && GeneralFunctions.aTimes.get(1) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(GeneralFunctions.aTimes.get(1));
        assertEquals(Arrays.asList(21, 22), GeneralFunctions.aTemps.get(1));
        assertEquals(Arrays.asList(40, 41), GeneralFunctions.aLights.get(1));
        assertEquals(Arrays.asList(55, 56), GeneralFunctions.aHums.get(1));
        assertEquals(Arrays.asList((now - 120) * 1000, (now - 60) * 1000), GeneralFunctions.aTimes.get(1));
    }
}
