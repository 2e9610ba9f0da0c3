package com.obrirex.allinsensorreceiver;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appyvet.materialrangebar.RangeBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The sensor screen's settings as a person uses them: MainActivity and the service it starts, a
 * tapped sensor row, then the screen's buttons and dialogs, against the backend stand-in. The
 * central's confirmations arrive as on a phone: their "...Finished" preference set true.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private static BackendStubProcess stub;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
    /**
     * Set by open; each test works on the DeviceActivity it built.
     */
    private DeviceActivity device;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new BackendStubProcess(null);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /** Stores the keys (after the prefix "sensor12" of central C2's sensor at position 1) and taps its row. */
    private void open(Object... keyValues) {
        // Drops lines left from earlier tests, so request() sees only this test's traffic.
        stub.clear();
        GeneralFunctions.addNewCentral(app, "C1", 1);
        GeneralFunctions.addSensor(app, "C1", "A1", "Hall", 3, false);
        GeneralFunctions.addNewCentral(app, "C2", 2);
        GeneralFunctions.addSensor(app, "C2", "B1", "Garage", 12, false);
        GeneralFunctions.addSensor(app, "C2", "B2", "Caption", 7, false);
        SharedPreferences.Editor editor = prefs.edit().putString("ServerURL", stub.url);
        // Arguments come as key, value pairs; a Boolean is stored with putBoolean and any other
        // value is cast to Integer, so another type throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) {
                editor.putBoolean("sensor12" + keyValues[i], (Boolean) keyValues[i + 1]);
            } else {
                editor.putInt("sensor12" + keyValues[i], (Integer) keyValues[i + 1]);
            }
        }
        editor.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the service start that MainActivity requested, as on a phone, so the service is
        // live while the screen works.
        Robolectric.buildService(AllInReceiverService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // Row 2 is C2's second sensor, position 1, whose keys carry the prefix "sensor12".
        shadowOf((ListView) main.findViewById(R.id.sensorList)).performItemClick(2);
        device = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private AlertDialog tap(int id) {
        // Reset first, so a tap that opens no dialog yields null instead of an earlier dialog.
        ShadowDialog.reset();
        device.findViewById(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main thread, so the dialog is already
        // dismissed when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, firing delayed callbacks such as the screen's
        // 15-second wait for a confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void confirm(String key) {
        // Plays the central's answer; tests check the screen's reaction right after, with no
        // idling.
        prefs.edit().putBoolean(key, true).commit();
    }

    /** The next request the stand-in printed (the screen's own graph fetch left out), as name=... and its fields. */
    private static Map<String, String> request() throws InterruptedException {
        String line;
        // Lines from getvaluesgraph2, the screen's own graph fetch, are skipped wherever they fall
        // between the requests under test.
        do {
            line = stub.poll(20);
            assertNotNull("no request", line);
        } while (line.startsWith("getvaluesgraph2"));
        Map<String, String> fields = new HashMap<>();
        String[] parts = line.split(" ");
        fields.put("name", parts[0]);
        for (int i = 1; i < parts.length; i++) {
            // Each field is split at its first '=', so a value may itself contain '='.
            fields.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
        }
        return fields;
    }

    /** Checks the request's name and its fields given as "key=value ...". */
    private static void assertRequest(String name, String expected) throws InterruptedException {
        Map<String, String> fields = request();
        assertEquals(name, fields.get("name"));
        // Only the listed keys are compared; other fields of the request are not checked. Each
        // failure message is the expected pair.
        for (String pair : expected.split(" ")) {
            assertEquals(pair, pair.substring(pair.indexOf('=') + 1), fields.get(pair.substring(0, pair.indexOf('='))));
        }
    }

    private void assertLoading(int button, int loading, boolean on) {
        // on means the overlay is VISIBLE and the button disabled; off means the overlay is GONE
        // and the button enabled again.
        assertEquals(on ? View.VISIBLE : View.GONE, device.findViewById(loading).getVisibility());
        assertEquals(!on, device.findViewById(button).isEnabled());
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static int value(AlertDialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Any view that is not a NumberPicker is taken to be a SeekBar.
        return view instanceof NumberPicker ? ((NumberPicker) view).getValue() : ((SeekBar) view).getProgress();
    }

    private static boolean checked(AlertDialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    @Test
    public void thresholdDialogsShowStoredValuesSetSendsThemAndCloseSendsNothing() throws Exception {
        // These stored thresholds are what the dialogs must preset and what Set must send
        // unchanged, e.g. temperature 12, 28 and -3 become value1=12 value2=28 value3=-3.
        open("SubSensorMotionSensitivity", 2, "SubSensorMotionDuration", 30, "SubSensorTemperatureLowLevel", 12,
                "SubSensorTemperatureTopLevel", 28, "SubSensorTemperatureCorrection", -3, "SubSensorHumidityLowLevel", 35,
                "SubSensorHumidityTopLevel", 70, "SubSensorHumidityCorrection", 4, "SubSensorDaylightLowLevel", 30,
                "SubSensorDaylightTopLevel", 60, "SubSensorSmokeSensitivity", 65, "SubSensor3GType", 2,
                "SubSensor3GSensitivity", 40, "SubSensor3GDuration", 7);
        // button, its loading overlay, a group the dialog shows
        int[][] ids = {{R.id.thresholdButton1, R.id.loadingThresholdButton1, R.id.motionSensitivityRadioGroup},
                {R.id.thresholdButton5, R.id.loadingThresholdButton5, R.id.temperatureLowLevelPickerContainer},
                {R.id.thresholdButton6, R.id.loadingThresholdButton6, R.id.humidityLowLevelPickerContainer},
                {R.id.thresholdButton4, R.id.loadingThresholdButton4, R.id.daylightRangeContainer},
                {R.id.thresholdButton7, R.id.loadingThresholdButton7, R.id.heatSensitivityContainer},
                {R.id.thresholdButton8, R.id.loadingThresholdButton8, R.id.gyroTypeRadioGroup}};
        // Indexed like ids: sent[t] lists the fields expected from the dialog of ids[t].
        String[] sent = {"type=motion value1=2 value2=30", "type=temp value1=12 value2=28 value3=-3",
                "type=hum value1=35 value2=70 value3=4", "type=light value1=30 value2=60", "type=fire value1=65",
                "type=3g value1=2 value2=40 value3=7"};
        // Close sends nothing: the next request the stand-in sees is Set's
        press(tap(R.id.thresholdButton1), BUTTON_NEGATIVE);
        // Each pass opens one dialog, checks its presets, then sends it confirmed and then
        // unconfirmed.
        for (int t = 0; t < ids.length; t++) {
            AlertDialog dialog = tap(ids[t][0]);
            // A visible group confirms the dialog opened for this button's sensor type.
            assertEquals(View.VISIBLE, dialog.findViewById(ids[t][2]).getVisibility());
            if (t == 0) {
                // Stored sensitivity 2 presets the High button, and duration 30 the second
                // duration button.
                assertTrue(checked(dialog, R.id.motionSensitivityHigh) && checked(dialog, R.id.motionDurationRadioButton2));
            } else if (t == 1) {
                // the pickers hold the level + 20 and the correction + 10
                assertEquals(32, value(dialog, R.id.temperatureLowLevelPicker));
                assertEquals(48, value(dialog, R.id.temperatureTopLevelPicker));
                assertEquals(7, value(dialog, R.id.temperatureCorrectionPicker));
            } else if (t == 2) {
                // Humidity levels appear as stored, 35 and 70; only the correction is offset, 4 +
                // 10 = 14.
                assertEquals(35, value(dialog, R.id.humidityLowLevelPicker));
                assertEquals(70, value(dialog, R.id.humidityTopLevelPicker));
                assertEquals(14, value(dialog, R.id.humidityCorrectionPicker));
            } else if (t == 3) {
                // the bar's ticks start at 10; the levels are the defaults the screen stores
                RangeBar bar = dialog.findViewById(R.id.rangebarDaylight);
                // With ticks starting at 10, index 20 is the stored low level 30 and index 50 the
                // top level 60.
                assertEquals(20, bar.getLeftIndex());
                assertEquals(50, bar.getRightIndex());
                // The dusk and daylight pickers hold the positions getDaylightValueRange gives for
                // 30 and 87.
                assertEquals(GeneralFunctions.getDaylightValueRange(30), value(dialog, R.id.daylightDuskPicker));
                assertEquals(GeneralFunctions.getDaylightValueRange(87), value(dialog, R.id.daylightDaylightPicker));
            } else if (t == 4) {
                // The seek bar holds the stored 65, and its label repeats it with a percent sign.
                assertEquals(65, value(dialog, R.id.heatSensitivitySeekBar));
                assertEquals("65%", ((TextView) dialog.findViewById(R.id.heatSensitivityValue)).getText().toString());
            } else {
                // Stored type 2 checks the Flat button; sensitivity and duration appear as stored.
                assertTrue(checked(dialog, R.id.gyroTypeFlat));
                assertEquals(40, value(dialog, R.id.gyroSensitivitySeekBar));
                assertEquals(7, value(dialog, R.id.gyroDurationPicker));
            }

            // confirmed, then unconfirmed: either ends the loading state and the waiting flag
            for (boolean confirmed : new boolean[]{true, false}) {
                // The first pass presses Set on the dialog already open; the second reopens it,
                // and both send the same stored values.
                press(confirmed ? dialog : tap(ids[t][0]), BUTTON_POSITIVE);
                assertRequest("setthresholds", "cid=C2 pos=1 " + sent[t]);
                assertLoading(ids[t][0], ids[t][1], true);
                // The waiting flag is true from the send until a confirmation or the timeout
                // clears it.
                assertTrue(prefs.getBoolean("WaitingForSetThresholds", false));
                if (confirmed) {
                    confirm("WaitingForSetThresholdsFinished");
                    assertToast(R.string.thresholds_set_success);
                } else {
                    // Fifteen seconds without the Finished flag end the wait just as a
                    // confirmation does.
                    idle(15);
                }
                assertLoading(ids[t][0], ids[t][1], false);
                // Default true, so a removed key fails as well as one still set.
                assertFalse(sent[t], prefs.getBoolean("WaitingForSetThresholds", true));
            }
        }
    }

    @Test
    public void gyroZeroSendsItsTypeAndItsConfirmationToasts() throws Exception {
        open();
        // Zeroing opens no dialog; one click sends type=3g_zero with no values.
        device.findViewById(R.id.thresholdButton8_1).performClick();
        assertRequest("setthresholds", "cid=C2 pos=1 type=3g_zero");
        assertLoading(R.id.thresholdButton8_1, R.id.loadingThresholdButton8_1, true);

        confirm("WaitingForSetThresholdsFinished");
        // Same Finished flag as for thresholds, but this button shows its own success toast.
        assertToast(R.string.gyro_zero_success);
        assertLoading(R.id.thresholdButton8_1, R.id.loadingThresholdButton8_1, false);
    }

    @Test
    public void refreshFetchesTheValueAndShowsWhatArrivedMeanwhile() throws Exception {
        // Old values before refresh; the loop then stores new ones and expects those shown.
        open("SubSensorTemperatureLastValue", 20, "SubSensorHumidityLastValue", 50, "SubSensorDaylightLastValue", 20);
        int[][] ids = {{R.id.thresholdButton5_2, R.id.loadingThresholdButton5_2, R.id.subSensorTemperatureValue},
                {R.id.thresholdButton6_2, R.id.loadingThresholdButton6_2, R.id.subSensorHumidityValue},
                {R.id.thresholdButton4_2, R.id.loadingThresholdButton4_2, R.id.subSensorDaylightValue}};
        String[] types = {"temp", "hum", "light"};
        String[] keys = {"Temperature", "Humidity", "Daylight"};
        // Written while the fetch waits and before the Finished flag; the screen must show these,
        // e.g. daylight 2 as Dark.
        int[] stored = {23, 61, 2};
        String[] shown = {"23 °C", "61 %", "Dark"};
        for (int t = 0; t < ids.length; t++) {
            device.findViewById(ids[t][0]).performClick();
            assertRequest("fetchvalues", "cid=C2 pos=1 type=" + types[t]);
            assertLoading(ids[t][0], ids[t][1], true);

            prefs.edit().putInt("sensor12SubSensor" + keys[t] + "LastValue", stored[t]).commit();
            confirm("WaitingFetchValuesFinished");
            assertLoading(ids[t][0], ids[t][1], false);
            assertEquals(keys[t], shown[t], ((TextView) device.findViewById(ids[t][2])).getText().toString());
        }
    }

    @Test
    public void timerDialogsShowTheStoredWindowAndSaveSendsIt() throws Exception {
        String[] keys = {"Motion", "3G", "Smoke"};
        // Thirty slots: for each of three timer types, five key, value pairs placed at offset 10 ×
        // t.
        Object[] stored = new Object[30];
        for (int t = 0; t < 3; t++) {
            String key = "SubSensor" + keys[t] + "Timer";
            // The enable key holds a Boolean, so open stores it with putBoolean; the four times
            // are ints.
            Object[] entries = {key, true, key + "StartHour", 20 + t, key + "StartMinute", 10 + t, key + "EndHour", 5 + t,
                    key + "EndMinute", 40 + t};
            System.arraycopy(entries, 0, stored, 10 * t, 10);
        }
        open(stored);
        int[][] ids = {{R.id.timerButtonMotion, R.id.loadingTimerMotion}, {R.id.timerButton3G, R.id.loadingTimer3G},
                {R.id.timerButtonSmoke, R.id.loadingTimerSmoke}};
        String[] types = {"motion", "3g", "fire"};
        // Cancel sends nothing: the next request the stand-in sees is Save's
        press(tap(R.id.timerButtonMotion), BUTTON_NEGATIVE);
        for (int t = 0; t < 3; t++) {
            AlertDialog dialog = tap(ids[t][0]);
            assertTrue(checked(dialog, R.id.switchTimerEnabled));
            TimePicker start = dialog.findViewById(R.id.startTimePicker);
            TimePicker end = dialog.findViewById(R.id.endTimePicker);
            // Times are compared as joined digits, e.g. motion gives 20, 10, 5, 40 as "2010540" on
            // both sides.
            assertEquals(keys[t], "" + (20 + t) + (10 + t) + (5 + t) + (40 + t),
                    "" + start.getHour() + start.getMinute() + end.getHour() + end.getMinute());
            press(dialog, BUTTON_POSITIVE);
            // The enabled switch is sent as timerenable=1.
            assertRequest("settimer", "cid=C2 pos=1 type=" + types[t] + " timerenable=1 starthour=" + (20 + t)
                    + " startminute=" + (10 + t) + " endhour=" + (5 + t) + " endminute=" + (40 + t));
            assertLoading(ids[t][0], ids[t][1], true);
            confirm("WaitingForSetTimerFinished");
            assertToast(R.string.timer_changed_text);
            assertLoading(ids[t][0], ids[t][1], false);
        }
    }

    @Test
    public void autorefreshPreselectsTheStoredTimeAndToastsTheOutcome() throws Exception {
        open();
        int[] buttons = {R.id.autorefreshRadioButton1, R.id.autorefreshRadioButton2, R.id.autorefreshRadioButton3};
        int[] seconds = {10, 30, 60};
        for (int i = 0; i < 3; i++) {
            // Stored seconds select one radio button each: 10 the first, 30 the second, 60 the
            // third.
            prefs.edit().putInt("sensor12AutoRefreshValue", seconds[i]).commit();
            AlertDialog dialog = tap(R.id.autoRefreshButton);
            assertTrue(checked(dialog, buttons[i]));
            press(dialog, BUTTON_NEGATIVE);
        }

        // no confirmation in 15 s
        press(tap(R.id.autoRefreshButton), BUTTON_POSITIVE);
        // The last stored value, 60, is still preset, so Set unchanged sends dur=60.
        assertRequest("setautorefresh", "cid=C2 pos=1 dur=60");
        assertLoading(R.id.autoRefreshButton, R.id.loadingButtonAutorefresh, true);
        idle(15);
        // Without confirmation, the timeout shows the failure toast and releases the button.
        assertToast(R.string.set_autorefresh_failures);
        assertLoading(R.id.autoRefreshButton, R.id.loadingButtonAutorefresh, false);

        AlertDialog dialog = tap(R.id.autoRefreshButton);
        ((CompoundButton) dialog.findViewById(R.id.autorefreshRadioButton1)).setChecked(true);
        // The first button was checked, so Set sends 10 seconds.
        press(dialog, BUTTON_POSITIVE);
        assertRequest("setautorefresh", "cid=C2 pos=1 dur=10");
        confirm("WaitingForSetAutorefreshFinished");
        assertToast(R.string.set_autorefresh_success);
        assertLoading(R.id.autoRefreshButton, R.id.loadingButtonAutorefresh, false);
        // Fifteen more seconds after the confirmation leave the success toast as the latest, so no
        // timeout toast follows it.
        idle(15);
        assertToast(R.string.set_autorefresh_success);
    }
}
