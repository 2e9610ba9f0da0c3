/*
 * Drives the service's command channel in SharedPreferences. A test writes a command's parameter
 * keys, then sets its boolean flag, and the service sends a request to a BackendStubProcess and
 * sets the flag back to false. Before each test, centrals C1 and C2 are stored in slots 1 and 2,
 * so slot numbers in the commands map to those IDs. MainActivity and the service are started from
 * the intent it produced. stub.next is asked for each request by name, and its fields are compared
 * as strings. Further tests check that nothing is sent without a token or network, and that
 * refused connections are not recorded as success.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

/**
 * Drives the service's preference command channel against the backend stand-in started from
 * stubs/ and checks each request's fields as the stand-in prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBackendTest {

    /**
     * One process serves the whole class; null means it is started without a readings file.
     */
    private static BackendStubProcess stub;

    private SharedPreferences prefs;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new BackendStubProcess(null);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void storeCentrals() {
        stub.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Slot numbers 1 and 2 are what the FetchValuesNo, ForceUpdateNo and similar keys refer
        // to.
        GeneralFunctions.addNewCentral(app, "C1", 1);
        GeneralFunctions.addNewCentral(app, "C2", 2);
        prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
        // commit, so the service reads the stub URL when it starts.
        prefs.edit().putString("ServerURL", stub.url).commit();
    }

    /** Starts MainActivity, then the service from the intent it started. */
    private AllInReceiverService startApp() {
        // MainActivity is built first because the service is started from the intent it sent.
        Intent started = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedService();
        return Robolectric.buildService(AllInReceiverService.class, started).create().startCommand(0, 1).get();
    }

    /** Writes the command's keys (String, Integer or Boolean values), then sets its flag true. */
    private void send(String flag, Object... keyValues) {
        SharedPreferences.Editor editor = prefs.edit();
        // keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException.
        // Any value that is neither a String nor an Integer is cast to Boolean, so a Long would
        // throw ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        // The parameters are committed before the flag in a separate commit, so they are already
        // stored when the flag change reaches the service.
        editor.commit();
        prefs.edit().putBoolean(flag, true).commit();
        // The default is true, so this passes only if the flag exists and is false. It is checked
        // right after commit, which shows the service reset the flag during that commit.
        assertFalse(flag + " reset", prefs.getBoolean(flag, true));
    }

    private static void assertFields(Map<String, String> fields, String... expected) {
        // expected alternates field name and value; the field name is the message of a failed
        // assertion.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], fields.get(expected[i]));
        }
    }

    @Test
    public void uploadsTheTokenWhenCreatedAndOnUpdateTokenDB() throws Exception {
        // A third central in slot 10. The token request carries cid10=C10 and an empty cid3, so
        // empty slots are sent as empty fields.
        GeneralFunctions.addNewCentral(RuntimeEnvironment.getApplication(), "C10", 10);
        // The token is stored before start-up, so creating the service triggers the first upload.
        prefs.edit().putString("fbToken", "T1").commit();
        startApp();

        assertFields(stub.next("addupdatetoken"), "token", "T1", "oldtoken", "", "cid", "C1", "cid2", "C2",
                "cid3", "", "cid10", "C10", "os", "android");
        // A 200 marks the initial upload done.
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s of real time, idling the main looper so the reply is handled and the
        // flag can be set.
        while (!prefs.getBoolean("InitialTokenUpdate2", false) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getBoolean("InitialTokenUpdate2", false));

        // The new token and the replaced one are sent together.
        send("UpdateTokenDB", "fbToken", "T2", "fbTokenOld", "T1");
        assertFields(stub.next("addupdatetoken"), "token", "T2", "oldtoken", "T1", "cid", "C1");
    }

    @Test
    public void requestsThatCannotConnectAreNotTakenAsSuccess() throws Exception {
        // An ephemeral loopback port is bound and then closed, so connecting to it is refused at
        // once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        prefs.edit().putString("ServerURL", "http://127.0.0.1:" + closed.getLocalPort()).putString("fbToken", "T1").commit();
        closed.close();
        AllInReceiverService service = startApp();
        send("ForceUpdate");
        // Waits up to 10 s for each of the two tasks, token upload and forced update, so the
        // checks below see their final outcome.
        for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[]{service.writeTokenTask, service.writeForceTask}) {
            long end = System.currentTimeMillis() + 10000;
            while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        }
        // Neither success sign may appear: no initial-upload flag and no "Write Force" log.
        assertFalse(prefs.getBoolean("InitialTokenUpdate2", false));
        assertTrue(ShadowLog.getLogsForTag("Write Force").isEmpty());
    }

    @Test
    public void sendsNothingWithoutTokenOrWhileOffline() throws Exception {
        startApp();
        // No token is stored yet, so this command must send nothing.
        send("UpdateTokenDB");

        prefs.edit().putString("fbToken", "T1").commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the service see itself as offline for the three commands
        // that follow.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send("UpdateTokenDB");
        send("ForceUpdate");
        send("SwitchTC", "WaitingForSwitchTCCentral", "C1");

        // Back online, the next request is the first one the stand-in sees.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        send("SetAutorefresh", "WaitingForSetAutorefreshPos", 1);
        stub.next("setautorefresh");
    }

    @Test
    public void addToCentralSendsTheGivenCentral() throws Exception {
        startApp();
        // The central ID and slot number are sent as given; the cid is not looked up among the
        // stored slots.
        send("AddToCentral", "AddToCentralID", "C9", "AddToCentralNo", 4, "centralIDMail", "a@b.c");
        assertFields(stub.next("addtocentral"), "cid", "C9", "cidno", "4", "cidmail", "a@b.c", "os", "android");
    }

    @Test
    public void forceUpdateSendsTheSlotsCentralAndTokens() throws Exception {
        startApp();
        // ForceUpdateNo 2 selects C2.
        send("ForceUpdate", "ForceUpdateNo", 2, "fbToken", "T2", "fbTokenOld", "T1");
        assertFields(stub.next("forceupdate"), "cid", "C2", "token", "T2", "oldtoken", "T1", "os", "android");
    }

    @Test
    public void fetchValuesNamesTypesZeroToThree() throws Exception {
        startApp();
        String[] names = {"all", "temp", "hum", "light"};
        // Type numbers 0 to 3 are sent as the names at the same index.
        for (int type = 0; type < names.length; type++) {
            send("FetchValues", "FetchValuesNo", 2, "WaitingForFetchValuesPos", 3, "WaitingForFetchValuesType", type);
            assertFields(stub.next("fetchvalues"), "cid", "C2", "pos", "3", "type", names[type]);
        }
    }

    @Test
    public void setThresholdsSendsEightValuesAndThe3gZeroType() throws Exception {
        startApp();
        // 22 entries: eight value pairs (value1 to value8 = 11 to 88) in entries 0 to 15, then
        // three pairs for slot, position and type.
        Object[] keys = new Object[22];
        for (int i = 1; i <= 8; i++) {
            keys[2 * i - 2] = "WaitingForSetThresholdsValue" + i;
            keys[2 * i - 1] = i * 11;
        }
        keys[16] = "SetThresholdsNo";
        keys[17] = 1;
        keys[18] = "WaitingForSetThresholdsPos";
        keys[19] = 2;
        keys[20] = "WaitingForSetThresholdsType";
        // Type 61 must reach the stub as "3g_zero".
        keys[21] = 61;
        send("SetThresholds", keys);
        Map<String, String> fields = stub.next("setthresholds");
        assertFields(fields, "cid", "C1", "pos", "2", "type", "3g_zero");
        for (int i = 1; i <= 8; i++) {
            assertEquals("" + i * 11, fields.get("value" + i));
        }
    }

    @Test
    public void setTimerSendsEnableAsOneOrZeroAndTheTimes() throws Exception {
        startApp();
        // Both states are sent; true is sent as "1" and false as "0".
        for (boolean enable : new boolean[]{true, false}) {
            send("SetTimer", "SetTimerNo", 2, "WaitingForSetTimerPos", 5, "WaitingForSetTimerType", 4,
                    "WaitingForSetTimerEnable", enable, "WaitingForSetTimerStartHour", 22,
                    "WaitingForSetTimerStartMinute", 30, "WaitingForSetTimerEndHour", 6, "WaitingForSetTimerEndMinute", 5);
            assertFields(stub.next("settimer"), "cid", "C2", "pos", "5", "type", "motion", "timerenable", enable ? "1" : "0",
                    "starthour", "22", "startminute", "30", "endhour", "6", "endminute", "5");
        }
    }

    @Test
    public void setAutorefreshSendsPositionAndDuration() throws Exception {
        startApp();
        send("SetAutorefresh", "SetAutorefreshNo", 2, "WaitingForSetAutorefreshPos", 4, "WaitingForSetAutorefreshTime", 300);
        assertFields(stub.next("setautorefresh"), "cid", "C2", "pos", "4", "dur", "300");
    }

    @Test
    public void updateSwitchNamesSensorTypeOrMainType() throws Exception {
        startApp();
        // Main type 1 is sent with an empty maintype, and sensor type 8 is sent as "magnet".
        send("UpdateSwitch", "UpdateSwitchNo", 2, "WaitingForSwitchSensorPos", 3, "writeSwitchMainType", 1,
                "writeSwitchSensorType", 8, "writeSwitchSensorState", false);
        assertFields(stub.next("switchsensor"), "cid", "C2", "pos", "3", "maintype", "", "type", "magnet", "newstate", "0");

        // Only the main type and state are rewritten; the slot is still stored from the previous
        // command, so cid stays C2. Main type 3 fills both maintype and type with "tc".
        send("UpdateSwitch", "writeSwitchMainType", 3, "writeSwitchSensorState", true);
        assertFields(stub.next("switchsensor"), "cid", "C2", "maintype", "tc", "type", "tc", "newstate", "1");
    }

    @Test
    public void switchesAndPresetsTcAndPp() throws Exception {
        startApp();
        // TC and PP use the same key pattern, and the request name is the command in lower case.
        for (String kind : new String[]{"TC", "PP"}) {
            send("Switch" + kind, "WaitingForSwitch" + kind + "Central", "C2", "WaitingForSwitch" + kind + "Pos", 1,
                    "WaitingForSwitch" + kind + "MID", 81, "writeSwitch" + kind + "State", false);
            assertFields(stub.next("switch" + kind.toLowerCase()), "cid", "C2", "pos", "1", "mid", "81", "newstate", "0");

            send("SetPreset" + kind, "WaitingForPreset" + kind + "Central", "C1", "WaitingForPreset" + kind + "Pos", 2,
                    "WaitingForPreset" + kind + "MID", 82, "WaitingForPreset" + kind + "Time", 900);
            assertFields(stub.next("setpreset" + kind.toLowerCase()), "cid", "C1", "pos", "2", "mid", "82", "presettime", "900");
        }
    }
}
