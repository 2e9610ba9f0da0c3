/*
 * Robolectric tests check the static GeneralFunctions helpers, which keep centrals, sensors of
 * each kind and their message histories in the "AllInReceiver_Prefs" file, keyed by position and
 * central suffix. Each test builds its state through the add calls on an empty preferences file,
 * then checks lookups and raw keys. The first central's keys carry no suffix ("sensorCount",
 * "sensor0Caption"), and the second's carry "2" ("sensorCount2", "sensor02..."). Removal tests
 * check that later positions move down one step with all their keys and that the emptied last
 * position keeps none.
 */
package com.obrirex.allinsensorreceiver;

import static com.obrirex.allinsensorreceiver.GeneralFunctions.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralFunctionsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);

    /**
     * Counts stored keys with the prefix; a count of 0 shows that a removal cleared a position
     * completely.
     */
    private long keysStartingWith(String prefix) {
        return prefs.getAll().keySet().stream().filter(k -> k.startsWith(prefix)).count();
    }

    @Test
    public void centralsAreNumberedInTheOrderTheyWereAdded() {
        addNewCentral(ctx, "C1", 1);
        addNewCentral(ctx, "C2", 2);

        // The first central's number is the empty string and the second's "2", and an unknown or
        // empty ID gives "0". getCentralNoInt gives 1, 2 and 0, and getCentralID past the last
        // central gives "".
        assertEquals("", getCentralNo(ctx, "C1"));
        assertEquals("2", getCentralNo(ctx, "C2"));
        assertEquals("0", getCentralNo(ctx, "C9"));
        assertEquals("0", getCentralNo(ctx, ""));
        assertEquals(1, getCentralNoInt(ctx, "C1"));
        assertEquals(2, getCentralNoInt(ctx, "C2"));
        assertEquals(0, getCentralNoInt(ctx, "C9"));
        assertEquals("C1", getCentralID(ctx, 1));
        assertEquals("C2", getCentralID(ctx, 2));
        assertEquals("", getCentralID(ctx, 3));
        assertTrue(isCentralAdded(ctx, "C2"));
        assertFalse(isCentralAdded(ctx, "C9"));
        assertFalse(isCentralAdded(ctx, ""));

        // each central keeps its own sensors under its suffix
        addSensor(ctx, "C2", "AA", "Cellar", 5, false);
        // Sensors of C2 are counted under "sensorCount2", and a MID lookup under C1 does not see
        // them.
        assertEquals(1, prefs.getInt("sensorCount2", 0));
        assertEquals(0, getSensorPosByMID(ctx, "C2", 5));
        assertEquals(-1, getSensorPosByMID(ctx, "C1", 5));
    }

    @Test
    public void removingASensorMovesTheLaterOnesDownWithTheirSettingsAndMessages() {
        // Three sensors of C1 take positions 0 to 2 in the order they are added.
        addNewCentral(ctx, "C1", 1);
        addSensor(ctx, "C1", "AA:01", " Hall, left", 7, false);
        addSensor(ctx, "C1", "AA:02", "Door", 8, false);
        addSensor(ctx, "C1", "AA:03", "Attic", 9, true);

        // The caption is stored without its comma and leading space.
        assertEquals("Hall left", prefs.getString("sensor0Caption", ""));
        assertTrue(prefs.getBoolean("RefreshMain", false));
        // isSensorAdded matches the address regardless of case, while getSensorPos needs the exact
        // case.
        assertTrue(isSensorAdded(ctx, "C1", "aa:03"));
        assertFalse(isSensorAdded(ctx, "C1", "AA:04"));
        assertEquals(2, getSensorPos(ctx, "C1", "AA:03"));
        assertEquals(-1, getSensorPos(ctx, "C1", "aa:03"));
        assertEquals(2, getSensorPosByMID(ctx, "C1", 9));
        assertEquals(9, getSensorMID(ctx, "C1", 2));
        // A position past the last sensor gives MID -1.
        assertEquals(-1, getSensorMID(ctx, "C1", 3));

        // settings and messages under the position, as the device screen and its log read them
        prefs.edit().putBoolean("sensor2SubSensorMotion", true).putBoolean("sensor2PowerConnected", false)
                .putInt("sensor1Mode", 5).putInt("sensor2Mode", 3).commit();
        // Position 2 gets twelve messages with times 1001 to 1012; position 1, the one to be
        // removed, has mode 5 and one message that must not survive.
        for (int i = 1; i <= 12; i++) {
            addNewSensorMessage(ctx, "C1", 2, 33, 1000L + i, "m" + i);
        }
        addNewSensorMessage(ctx, "C1", 1, 35, 5000L, "of the removed one");
        // Removes Door, found by MID 8 at position 1. Attic moves from position 2 to 1 with its
        // settings, replacing mode 5 with 3, and with its history in the same slot order: m12 is
        // newest in slot 01 and m1 is in slot 12.
        removeSensor(ctx, "C1", 8, false);

        assertEquals(2, prefs.getInt("sensorCount", 0));
        assertEquals(-1, getSensorPosByMID(ctx, "C1", 8));
        assertEquals(1, getSensorPosByMID(ctx, "C1", 9));
        assertEquals(1, getSensorPos(ctx, "C1", "AA:03"));
        assertEquals("Attic", prefs.getString("sensor1Caption", ""));
        assertTrue(prefs.getBoolean("sensor1SubSensorMotion", false));
        assertFalse(prefs.getBoolean("sensor1PowerConnected", true));
        assertEquals(3, prefs.getInt("sensor1Mode", 0));
        assertEquals("m12", prefs.getString("sensor1LastMessageText01", ""));
        assertEquals(1012L, prefs.getLong("sensor1LastMessageTime01", 0));
        assertEquals("m1", prefs.getString("sensor1LastMessageText12", ""));
        assertEquals(1001L, prefs.getLong("sensor1LastMessageTime12", 0));
        assertEquals(0, keysStartingWith("sensor2"));
        assertEquals(0, getSensorPos(ctx, "C1", "AA:01"));

        // Removing all sensors sets the count to 0 and leaves no key for positions 0 and 1.
        removeAllSensors(ctx, "C1");
        assertEquals(0, prefs.getInt("sensorCount", -1));
        assertFalse(isSensorAdded(ctx, "C1", "AA:01"));
        assertEquals(0, keysStartingWith("sensor0") + keysStartingWith("sensor1"));
    }

    /**
     * Switch, siren and power-plug sensors have their own counts, positions and key prefixes
     * (sensorTC, sensorPP) and follow the same removal rules. The checks after each removal read
     * every moved field by raw key.
     */
    @Test
    public void switchesSirensAndPowerPlugsMoveDownWithAllTheirFields() {
        addNewCentral(ctx, "C1", 1);
        addSensorTC(ctx, "C1", "T1", "Light", 11, true, SENSOR_TC_SWITCH, true, 30, 5, 100L, false);
        addSensorTC(ctx, "C1", "T2", " Siren,", 12, false, SENSOR_TC_SIREN, false, 60, 7, 200L, false);
        // The siren check goes by MID: 12 is the siren, 11 is a switch and 13 is unknown.
        assertTrue(isSensorTCSiren(ctx, 12, "C1"));
        assertFalse(isSensorTCSiren(ctx, 11, "C1"));
        assertFalse(isSensorTCSiren(ctx, 13, "C1"));
        // The caption " Siren," is stored as "Siren".
        assertEquals("Siren", getTCCaption(ctx, "C1", 12));
        assertEquals(12, getSensorTCMID(ctx, "C1", 1));

        removeSensorTC(ctx, "C1", 11, false);
        assertEquals(0, getSensorTCPosByMID(ctx, "C1", 12));
        assertEquals("T2", prefs.getString("sensorTC0Address", ""));
        assertFalse(prefs.getBoolean("sensorTC0Enabled", true));
        assertEquals(60, prefs.getInt("sensorTC0PresetTimer", 0));
        assertEquals(7, prefs.getInt("sensorTC0SwitchedDuration", 0));
        assertEquals(200L, prefs.getLong("sensorTC0SwitchedTime", 0));
        assertTrue(isSensorTCSiren(ctx, 12, "C1"));
        assertEquals(0, keysStartingWith("sensorTC1"));
        removeAllTCSensors(ctx, "C1");
        assertEquals(0, prefs.getInt("sensorTCCount", -1));
        // After all are removed, a caption lookup by MID gives "".
        assertEquals("", getTCCaption(ctx, "C1", 12));

        addSensorPP(ctx, "C1", "P1", "Lamp", 21, true, true, false, 30, 0, 0L, false);
        addSensorPP(ctx, "C1", "P2", "Fan", 22, false, true, true, 15, 3, 300L, false);
        assertEquals("Fan", getPPCaption(ctx, "C1", 22));
        assertEquals(22, getSensorPPMID(ctx, "C1", 1));
        removeSensorPP(ctx, "C1", 21, false);
        assertEquals(0, getSensorPPPosByMID(ctx, "C1", 22));
        assertFalse(prefs.getBoolean("sensorPP0Connected", true));
        assertTrue(prefs.getBoolean("sensorPP0Timer", false));
        assertEquals(15, prefs.getInt("sensorPP0PresetTimer", 0));
        assertEquals(300L, prefs.getLong("sensorPP0SwitchedTime", 0));
        assertEquals(0, keysStartingWith("sensorPP1"));
        removeAllPPSensors(ctx, "C1");
        assertEquals(0, prefs.getInt("sensorPPCount", -1));
        // After all power plugs are removed, a MID lookup gives -1.
        assertEquals(-1, getSensorPPPosByMID(ctx, "C1", 22));
    }

    /**
     * Removing the first SE sensor moves Water to position 0 with its type and its twelve
     * messages, w12 in slot 01 and w1 with time 1001 in slot 12. The message stored for position 0
     * does not survive.
     */
    @Test
    public void removingAnSESensorMovesTheLaterOnesDownWithTheirMessages() {
        addNewCentral(ctx, "C1", 1);
        addSensorSE(ctx, "C1", "S1", "Smoke", 31, SENSOR_SENSOR_SMOKE, false);
        addSensorSE(ctx, "C1", "S2", "Water", 32, SENSOR_SENSOR_WATER, false);
        assertEquals(1, getSensorSEPosByMID(ctx, "C1", 32));
        assertEquals(32, getSensorSEMID(ctx, "C1", 1));
        for (int i = 1; i <= 12; i++) {
            addNewSensorSEMessage(ctx, "C1", 1, 46, 1000L + i, "w" + i);
        }
        addNewSensorSEMessage(ctx, "C1", 0, 46, 5000L, "of the removed one");

        removeSensorSE(ctx, "C1", 31, false);
        assertEquals(0, getSensorSEPosByMID(ctx, "C1", 32));
        assertEquals("Water", prefs.getString("sensorSE0Caption", ""));
        assertEquals(SENSOR_SENSOR_WATER, prefs.getInt("sensorSE0SensorType", 0));
        assertEquals("w12", prefs.getString("sensorSE0LastMessageText01", ""));
        assertEquals(1001L, prefs.getLong("sensorSE0LastMessageTime12", 0));
        assertEquals(0, keysStartingWith("sensorSE1"));
        removeAllSESensors(ctx, "C1");
        assertEquals(0, prefs.getInt("sensorSECount", -1));
        assertEquals(0, keysStartingWith("sensorSE0"));
    }

    /**
     * Each history holds 20 slots numbered 01 to 20, newest in 01. After 21 messages, slot 01 has
     * t21 with code 21 and time 121, slot 10 has t12, slot 20 has code 2 and time 102, and t1 is
     * gone. A slot has three keys (code, text and time), so the "LastMessage" prefix, which also
     * matches the text and time keys, counts 60.
     */
    @Test
    public void messageHistoriesKeepTwentySlotsNewestFirst() {
        addNewCentral(ctx, "C1", 1);
        for (int i = 1; i <= 21; i++) {
            addNewSensorMessage(ctx, "C1", 3, i, 100L + i, "t" + i);
            addNewSensorSEMessage(ctx, "C1", 3, i, 100L + i, "t" + i);
        }
        for (String p : new String[] {"sensor3", "sensorSE3"}) {
            assertEquals(21, prefs.getInt(p + "LastMessage01", 0));
            assertEquals("t21", prefs.getString(p + "LastMessageText01", ""));
            assertEquals(121L, prefs.getLong(p + "LastMessageTime01", 0));
            assertEquals("t13", prefs.getString(p + "LastMessageText09", ""));
            assertEquals("t12", prefs.getString(p + "LastMessageText10", ""));
            assertEquals(2, prefs.getInt(p + "LastMessage20", 0));
            assertEquals(102L, prefs.getLong(p + "LastMessageTime20", 0));
            assertEquals(20, keysStartingWith(p + "LastMessageText"));
            assertEquals(60, keysStartingWith(p + "LastMessage"));
        }
    }

    /**
     * Temperature (32) and humidity (34) take the first byte, add the correction and compare the
     * result with the levels, where reaching a level counts as passing it. The raw value is stored
     * as LastValue.
     */
    @Test
    public void functionNamesStoreTheLastValueAndCompareItWithTheLevels() {
        addNewCentral(ctx, "C1", 1);
        addNewCentral(ctx, "C2", 2);
        prefs.edit().putInt("sensor0SubSensorTemperatureTopLevel", 30).putInt("sensor0SubSensorTemperatureLowLevel", 10).commit();
        // With top level 30, a value of 30 already reads as above the level.
        assertEquals("Temperature above level (30 °C)", getFunctionName(ctx, "C1", 0, 32, new byte[] {30}));
        assertEquals("Temperature (11 °C)", getFunctionName(ctx, "C1", 0, 32, new byte[] {11}));
        // 0xF6 is -10 as a signed byte, under the low level of 10.
        assertEquals("Temperature below level (-10 °C)", getFunctionName(ctx, "C1", 0, 32, new byte[] {(byte) 0xF6}));
        assertEquals(-10, prefs.getInt("sensor0SubSensorTemperatureLastValue", 0));

        // second central in Fahrenheit: correction and levels in the shown unit, the raw value stored
        prefs.edit().putBoolean("UnitImperial2", true).putInt("sensor02SubSensorTemperatureCorrection", 2)
                .putInt("sensor02SubSensorTemperatureTopLevel", 80).putInt("sensor02SubSensorTemperatureLowLevel", 50).commit();
        // C2 shows Fahrenheit with correction 2: 25 °C is 77 °F, plus 2 gives 79, under 80. 26 °C
        // gives 78 (78.8 with the fraction dropped), plus 2 gives 80, so it reads above the level
        // while the raw 26 is stored.
        assertEquals("Temperature (79 °F)", getFunctionName(ctx, "C2", 0, 32, new byte[] {25}));
        assertEquals("Temperature above level (80 °F)", getFunctionName(ctx, "C2", 0, 32, new byte[] {26}));
        assertEquals(26, prefs.getInt("sensor02SubSensorTemperatureLastValue", 0));

        // With correction -5, 65 reads as 60 and above the level, 45 reads as 40 and below, and 50
        // reads as 45 between the levels, while the stored value is the raw 50.
        prefs.edit().putInt("sensor0SubSensorHumidityCorrection", -5).commit();
        assertEquals("Humidity above level (60%)", getFunctionName(ctx, "C1", 0, 34, new byte[] {65}));
        assertEquals("Humidity below level (40%)", getFunctionName(ctx, "C1", 0, 34, new byte[] {45}));
        assertEquals("Humidity (45%)", getFunctionName(ctx, "C1", 0, 34, new byte[] {50}));
        assertEquals(50, prefs.getInt("sensor0SubSensorHumidityLastValue", 0));

        // Daylight (43) takes its value from the second byte: 81 is above the level, 80 shows as
        // Daylight, and 26 shows as Dusk and is stored.
        assertEquals("Daylight above level", getFunctionName(ctx, "C1", 0, 43, new byte[] {0, 81}));
        assertEquals("Daylight (Daylight)", getFunctionName(ctx, "C1", 0, 43, new byte[] {0, 80}));
        assertEquals("Daylight (Dusk)", getFunctionName(ctx, "C1", 0, 43, new byte[] {0, 26}));
        assertEquals(26, prefs.getInt("sensor0SubSensorDaylightLastValue", -1));
        // A second byte of 200 reports below the level and stores 0.
        assertEquals("Daylight below level", getFunctionName(ctx, "C1", 0, 43, new byte[] {0, (byte) 200}));
        assertEquals(0, prefs.getInt("sensor0SubSensorDaylightLastValue", -1));
        // An unknown function code comes back as its number.
        assertEquals("99", getFunctionName(ctx, "C1", 0, 99, new byte[0]));
    }

    @Test
    public void messageCodesAreClassifiedAsAlarmsAndSensorTypes() {
        // These codes are not alarms, while 14 and 40 are.
        for (int code : new int[] {12, 13, 15, 16, 37, 62, 63}) {
            assertFalse("" + code, isAlarmMessage(ctx, 0, code, new byte[0]));
        }
        assertTrue(isAlarmMessage(ctx, 0, 14, new byte[0]));
        assertTrue(isAlarmMessage(ctx, 0, 40, new byte[0]));

        // Pairs of function code and the sensor type expected from getSensortypeByFunction;
        // several codes share a type.
        int[][] types = {{11, SENSOR_TYPE_SABOTAGE}, {35, SENSOR_TYPE_SABOTAGE}, {39, SENSOR_TYPE_FIRE}, {49, SENSOR_TYPE_FIRE},
                {14, SENSOR_TYPE_EMERGENCY}, {32, SENSOR_TYPE_TEMPERATURE}, {33, SENSOR_TYPE_MOTION}, {34, SENSOR_TYPE_HUMIDITY},
                {36, SENSOR_TYPE_MAGNET}, {37, SENSOR_TYPE_USB}, {65, SENSOR_TYPE_USB}, {66, SENSOR_TYPE_USB2}, {43, SENSOR_TYPE_LIGHT},
                {45, SENSOR_TYPE_LIGHT}, {44, SENSOR_TYPE_3G}, {99, SENSOR_TYPE_AIS}};
        for (int[] t : types) {
            assertEquals("" + t[0], t[1], getSensortypeByFunction(ctx, t[0]));
        }
    }

    @Test
    public void daylightValuesFallIntoBandsAndLevels() {
        // getDaylightRangeMaxValue(r) is the highest value in band r, so the next value falls in
        // band r + 1 for bands 0 to 9; for -1 it returns 127.
        for (int r = 0; r <= 10; r++) {
            assertEquals(r, getDaylightValueRange(getDaylightRangeMaxValue(r)));
            if (r < 10) {
                assertEquals(r + 1, getDaylightValueRange(getDaylightRangeMaxValue(r) + 1));
            }
        }
        assertEquals(127, getDaylightRangeMaxValue(-1));
        // The icon changes between 40 and 41.
        assertEquals(R.drawable.picto_lightcircle_quarterpast, getDaylightValueIcon(40));
        assertEquals(R.drawable.picto_lightcircle_half, getDaylightValueIcon(41));
        assertEquals(R.drawable.picto_lightcircle_full, getDaylightValueIcon(88));

        addNewCentral(ctx, "C1", 1);
        // With no stored levels, position 0 maps bands 0, 3, 7 and 8 to dark, dusk, daylight and
        // bright sun, and values 30 and 31 fall on either side of the dusk–daylight border.
        assertEquals(DAYLIGHT_LEVEL_DARK, getDaylightRangeLevel(ctx, "C1", 0, 0));
        assertEquals(DAYLIGHT_LEVEL_DUSK, getDaylightRangeLevel(ctx, "C1", 0, 3));
        assertEquals(DAYLIGHT_LEVEL_DAYLIGHT, getDaylightRangeLevel(ctx, "C1", 0, 7));
        assertEquals(DAYLIGHT_LEVEL_BRIGHTSUN, getDaylightRangeLevel(ctx, "C1", 0, 8));
        assertEquals(DAYLIGHT_LEVEL_DUSK, getDaylightLevelByValue(ctx, "C1", 0, 30));
        assertEquals(DAYLIGHT_LEVEL_DAYLIGHT, getDaylightLevelByValue(ctx, "C1", 0, 31));
        // Stored dark and low levels for position 1 make band 1 and value 12 read as dark.
        prefs.edit().putInt("sensor1SubSensorDaylightDarkLevel", 12).putInt("sensor1SubSensorDaylightLowLevel", 40).commit();
        assertEquals(DAYLIGHT_LEVEL_DARK, getDaylightRangeLevel(ctx, "C1", 1, 1));
        assertEquals(DAYLIGHT_LEVEL_DARK, getDaylightLevelByValue(ctx, "C1", 1, 12));
        assertEquals("Dusk", getDaylightLevelName(ctx, DAYLIGHT_LEVEL_DUSK));
        assertEquals("Bright sun", getDaylightLevelName(ctx, DAYLIGHT_LEVEL_BRIGHTSUN));
        // 3 gives "4 and higher", while 9 gives just "10".
        assertEquals("4 and higher", getBrightsunText(ctx, 3));
        assertEquals("10", getBrightsunText(ctx, 9));

        // With the default levels at position 0, 25 is low and 81 is top, while 26 and 80 lie
        // between; at position 1 the stored low level 40 itself counts as low.
        assertTrue(isDaylightValueLoworTop(ctx, "C1", 0, 25));
        assertFalse(isDaylightValueLoworTop(ctx, "C1", 0, 80));
        assertTrue(isDaylightValueLoworTop(ctx, "C1", 0, 81));
        assertFalse(isDaylightValueLow(ctx, "C1", 0, 26));
        assertTrue(isDaylightValueLow(ctx, "C1", 1, 40));
        assertFalse(isDaylightValueTop(ctx, "C1", 0, 80));
        assertTrue(isDaylightValueTop(ctx, "C1", 0, 81));
    }

    @Test
    public void temperatureUnitFollowsTheCentralsSetting() {
        // Only UnitImperial2 is set, so C1 stays in Celsius and C2 converts 25 to 77.
        addNewCentral(ctx, "C1", 1);
        addNewCentral(ctx, "C2", 2);
        prefs.edit().putBoolean("UnitImperial2", true).commit();
        assertEquals("°C", getTemperatureUnit(ctx, "C1"));
        assertEquals("°F", getTemperatureUnit(ctx, "C2"));
        assertEquals(25, formatTemperatureValue(ctx, 25, "C1"));
        assertEquals(77, formatTemperatureValue(ctx, 25, "C2"));
        // The fraction of the Fahrenheit result is dropped in these cases: 37 gives 98.6 and -11
        // gives 12.2, read as 98 and 12.
        assertEquals(212, calcCelsiusToFahrenheit(100));
        assertEquals(-40, calcCelsiusToFahrenheit(-40));
        assertEquals(98, calcCelsiusToFahrenheit(37));
        assertEquals(12, calcCelsiusToFahrenheit(-11));
    }

    @Test
    public void timerAndTimeLeftTexts() {
        // Preset durations get long and short texts; 45 and 7 are not presets and give "No limit",
        // while 0 gives "Unlimited".
        assertEquals("Unlimited", getTimerText(ctx, 0));
        assertEquals("20 seconds", getTimerText(ctx, 20));
        assertEquals("1 minute", getTimerText(ctx, 60));
        assertEquals("15 minutes", getTimerText(ctx, 900));
        assertEquals("No limit", getTimerText(ctx, 45));
        assertEquals("30 s", getTimerTextShort(ctx, 30));
        assertEquals("5 min", getTimerTextShort(ctx, 300));
        assertEquals("30 min", getTimerTextShort(ctx, 1800));
        assertEquals("No limit", getTimerTextShort(ctx, 7));
        // From 60 s on, the time left reads as minutes and zero-padded seconds; below that, as
        // seconds only.
        assertEquals("2:05 min", getTimeLeftText(ctx, 125));
        assertEquals("1:00 min", getTimeLeftText(ctx, 60));
        assertEquals("59 s", getTimeLeftText(ctx, 59));
    }

    @Test
    public void dateHexStringPutsTheYearLowByteFirstOrReversesAllBytes() {
        String hex;
        String swapped;
        Calendar c;
        // The loop repeats until the second has not changed while both strings were built, so the
        // expected fields taken from c match both. The plain string is the year, low byte first,
        // then month counted from 1, day, weekday, hour, minute and second, each as two lowercase
        // hex digits. The swapped string lists those six fields in reverse and ends with the year
        // bytes in the same order.
        do {
            c = Calendar.getInstance();
            hex = getDateHexValue(ctx, false);
            swapped = getDateHexValue(ctx, true);
        } while (c.get(Calendar.SECOND) != Calendar.getInstance().get(Calendar.SECOND));
        int year = c.get(Calendar.YEAR);
        String rest = String.format("%02x%02x%02x%02x%02x%02x", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        assertEquals(String.format("%02x%02x", year & 0xff, year >> 8) + rest, hex);
        StringBuilder reversed = new StringBuilder();
        // Reverses the field order two hex digits at a time, leaving the digits within each byte
        // as they are.
        for (int i = rest.length() - 2; i >= 0; i -= 2) {
            reversed.append(rest, i, i + 2);
        }
        assertEquals(reversed + String.format("%02x%02x", year & 0xff, year >> 8), swapped);
    }
}
