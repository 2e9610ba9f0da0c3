/*
 * Robolectric tests of the path from MainActivity's sensor list to DeviceActivity and on to
 * GraphActivity. Each test seeds two centrals and three sensors through GeneralFunctions, taps the
 * third row and builds DeviceActivity from the intent the tap started. It then checks the toolbar
 * title, the stored readings and their units, and the buttons that move between screens.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {

    /**
     * Same preferences file the app uses, so values put here are what the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);

    /** Taps the third row (central 2's second sensor, MID 7) and opens the screen the tap started. */
    private DeviceActivity openTappedSensor() {
        // Rows follow central, then position: row 0 is Hall (MID 3) of C1, row 1 is Garage (MID
        // 12) and row 2 is Caption (MID 7), both of C2, so clicking row 2 selects C2's position 1.
        GeneralFunctions.addNewCentral(app, "C1", 1);
        GeneralFunctions.addSensor(app, "C1", "A1", "Hall", 3, false);
        GeneralFunctions.addNewCentral(app, "C2", 2);
        GeneralFunctions.addSensor(app, "C2", "B1", "Garage", 12, false);
        GeneralFunctions.addSensor(app, "C2", "B2", "Caption", 7, false);
        // closed loopback port: the screen's value fetch goes nowhere
        prefs.edit().putString("ServerURL", "http://127.0.0.1:9")
                .putInt("sensor02SubSensorTemperatureLastValue", 5)
                .putInt("sensor12SubSensorTemperatureLastValue", 21)
                .putInt("sensor12SubSensorHumidityLastValue", 55)
                .putInt("sensor12SubSensorDaylightLastValue", 20).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.sensorList)).performItemClick(2);
        // Robolectric records the started intent instead of launching it; the test builds the
        // activity from that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceActivity.class, started).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowOpensItsSensorWithStoredValuesAndBackReturns() {
        DeviceActivity device = openTappedSensor();

        assertEquals("Caption (07)", ((Toolbar) device.findViewById(R.id.toolbar)).getTitle().toString());
        // C2's position 0 holds 5 degrees and position 1 holds 21, so seeing 21 shows the screen
        // reads the tapped position's keys.
        assertEquals("21 °C", text(device, R.id.subSensorTemperatureValue));
        assertEquals("21 °C", text(device, R.id.tempSmallText));
        assertEquals("55 %", text(device, R.id.subSensorHumidityValue));
        assertEquals("55 %", text(device, R.id.humSmallText));
        // Stored daylight 20 is shown as the word Dusk, not as a number.
        assertEquals("Dusk", text(device, R.id.subSensorDaylightValue));
        assertEquals("Dusk", text(device, R.id.daylightSmallText));

        device.findViewById(R.id.backButton).performClick();
        // Back starts MainActivity explicitly and finishes the device screen.
        assertEquals(MainActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.isFinishing());
    }

    @Test
    public void imperialCentralShowsFahrenheit() {
        // The unit flag is keyed by central number, here 2 for C2, and is set before the screen
        // opens.
        prefs.edit().putBoolean("UnitImperial2", true).commit();
        DeviceActivity device = openTappedSensor();

        // 21 °C converts to 69.8 °F, so the shown 69 means the fraction is dropped, not rounded.
        assertEquals("69 °F", text(device, R.id.subSensorTemperatureValue));
        assertEquals("69 °F", text(device, R.id.tempSmallText));
    }

    @Test
    public void graphButtonOpensTheGraphOfThatSensorAndTypeAndCloseReturns() {
        DeviceActivity device = openTappedSensor();
        // the economy scale stored for the sensor at position 1 shows the graph of that sensor
        prefs.edit().putInt("aisSensor1SubSensorTemperatureScale", 1).commit();

        device.findViewById(R.id.thresholdButton5_3).performClick();
        Intent started = shadowOf(device).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the central, the MID as text rather than an int, and the type key
        // "temp".
        assertEquals("C2", started.getStringExtra("EXTRA_CENTRAL_ID"));
        assertEquals("7", started.getStringExtra("EXTRA_MID"));
        assertEquals("temp", started.getStringExtra("EXTRA_TYPE"));

        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, started).setup().get();
        assertEquals("Temperature", text(graph, R.id.headline));
        // The scale 1 stored above is shown by drawing the second scale button white.
        assertEquals(Color.WHITE, ((TextView) graph.findViewById(R.id.graphScaleButton2)).getCurrentTextColor());

        graph.findViewById(R.id.closeButton).performClick();
        // Closing starts DeviceActivity again and finishes the graph screen, the same pattern as
        // the device screen's back button.
        assertEquals(DeviceActivity.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());
        assertTrue(graph.isFinishing());
    }
}
