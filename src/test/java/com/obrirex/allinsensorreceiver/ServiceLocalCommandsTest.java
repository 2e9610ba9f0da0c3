/*
 * Checks what the service does locally when SharedPreferences flags are set: toasts, vibration,
 * sounds, notifications, the alarm sequence, siren feedback, clearing waiting flags, stopping
 * itself and the wake lock. Before each test, central C1 with sensor Hall (MID 7) and smoke sensor
 * Smoke (MID 105) is stored, and the service is started from the intent MainActivity sent. Every
 * MediaPlayer created is collected through ShadowMediaPlayer's create listener, so the newest
 * player and its resource ID identify the latest sound. Delayed starts and stops are reached by
 * advancing the main looper's virtual clock.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocalCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
    /**
     * Players in creation order; lastPlayer reads the newest one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Reassigned when a test destroys the service and starts it again.
     */
    private ServiceController<AllInReceiverService> controller;

    @Before
    public void startAppAndService() {
        // an hour long: the shadow spins on a looping player that reaches its end
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Records every player the service creates, including those it later releases.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GeneralFunctions.addNewCentral(app, "C1", 1);
        GeneralFunctions.addSensor(app, "C1", "A1", "Hall", 7, false);
        // Messages show this sensor as "Smoke (05SE)".
        GeneralFunctions.addSensorSE(app, "C1", "S1", "Smoke", 105, 0, false);
        controller = startService(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedService());
    }

    private static ServiceController<AllInReceiverService> startService(Intent intent) {
        // Fails early if MainActivity, or a restart, sent some other intent.
        assertEquals(AllInReceiverService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AllInReceiverService.class, intent).create().startCommand(0, 1);
    }

    private void command(String key) {
        // commit, so the service handles the command before this returns.
        prefs.edit().putBoolean(key, true).commit();
    }

    private static void idle(long ms) {
        // Runs every callback due within the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer lastPlayer(int res) {
        MediaPlayer player = players.get(players.size() - 1);
        // Checking the resource makes a wrong or missing sound fail here.
        assertEquals(res, shadowOf(player).getSourceResId());
        return player;
    }

    @Test
    public void newMessageShowsToastAndSoundsAndVibratesOnlyWithTheirKeys() {
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        // No NewMessageType, sound or vibrate key is set, so only the toast may appear.
        prefs.edit().putString("LastMessageCentral", "C1").putString("LastMessageText", "Door open").putInt("LastMessagePos", 0).commit();
        command("NewMessage2");
        idle(1000);
        // The toast is the text, a newline, then the sensor name with its padded MID.
        assertEquals("Door open\nHall (07)", ShadowToast.getTextOfLatestToast());
        assertTrue(players.isEmpty());
        assertNull(shadowOf(vibrator).getPattern());

        // Type 5 makes the service read the SE keys; the sound and vibrate keys turn on both
        // effects.
        prefs.edit().putInt("NewMessageType", 5).putString("LastMessageCentralSE", "C1").putString("LastMessageTextSE", "Fire")
                .putInt("LastMessagePosSE", 0).putBoolean("PlaySoundNotification", true).putBoolean("VibrateMessage", true).commit();
        command("NewMessage2");
        assertEquals("Fire\nSmoke (05SE)", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[]{0, 200, 200, 200}, shadowOf(vibrator).getPattern());
        // The sound starts after a delay, within 600 ms.
        idle(600);
        assertTrue(lastPlayer(R.raw.notify10).isPlaying());

        GeneralFunctions.addSensorSE(app, "C1", "S2", "Cellar", 112, 0, false);
        // Position 1 picks the second SE sensor, Cellar, which is shown as "12SE".
        prefs.edit().putInt("LastMessagePosSE", 1).commit();
        command("NewMessage2");
        assertEquals("Fire\nCellar (12SE)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localAlarmStoresPulsesPlaysLoopingStopsAfter15sAndWakesTheScreenWhenOff() {
        AllInReceiverService service = controller.get();
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        prefs.edit().putString("StartAlarmFuncText", "Smoke alarm").putInt("StartAlarmPos", 2).putString("StartAlarmCentral", "C1")
                .putInt("VolumeLocalAlarm", 60).putBoolean("startAlarm", true).putBoolean("startAlarm2", true).commit();
        List<String> changed = new ArrayList<>();
        // Records each changed key with its value at that moment, so the off-then-on toggles of
        // startAlarm and startAlarm2 can be seen.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key + "=" + p.getAll().get(key));
        prefs.registerOnSharedPreferenceChangeListener(listener);

        command("startAlarmSequence");
        assertEquals("Smoke alarm", prefs.getString("LastAlarmFunction", ""));
        assertEquals(2, prefs.getInt("LastAlarmSensor", 0));
        assertEquals("C1", prefs.getString("LastAlarmCentral", ""));
        assertTrue(System.currentTimeMillis() - prefs.getLong("LastAlarmStart", 0) < 5000);
        assertTrue(prefs.getBoolean("AlarmActive", false));
        assertTrue(changed.containsAll(List.of("startAlarm=false", "startAlarm=true", "startAlarm2=false", "startAlarm2=true")));
        // Integer division: with a maximum of 15, 15 * 60 / 100 = 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The screen is on by default, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(600);
        MediaPlayer alarm = lastPlayer(R.raw.alarm_smoke);
        // Started about 600 ms in, the looping alarm still plays at about 14.6 s and has stopped
        // by 15.6 s.
        assertTrue(alarm.isLooping());
        idle(14000);
        assertTrue(alarm.isPlaying());
        idle(1000);
        assertFalse(alarm.isPlaying());

        // With the screen off, the alarm also starts GhostActivity.
        shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        command("startAlarmSequence");
        idle(600);
        Intent ghost = shadowOf(app).getNextStartedActivity();
        assertEquals(GhostActivity.class.getName(), ghost.getComponent().getClassName());
        command("stopAlarmSequence");
        assertFalse(lastPlayer(R.raw.alarm_smoke).isPlaying());

        // GhostActivity shows over the lock screen, starts MainActivity and finishes itself.
        GhostActivity activity = Robolectric.buildActivity(GhostActivity.class, ghost).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationCommandsPostOneNotificationThatOpensMainActivity() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs.edit().putString("LastCID", "C1").putInt("LastMessagePos", 0).putString("LastMessageText", "Door open")
                .putString("LastCIDSE", "C1").putInt("LastMessagePosSE", 0).putString("LastMessageTextSE", "Fire").commit();
        // Each row holds the command key, the expected title and the expected text; all three post
        // under notification ID 0.
        String[][] cases = {
                {"ShowAlarmNotification", app.getString(R.string.alarm_message), "Door open - Hall (07)"},
                {"ShowMessageNotification", app.getString(R.string.sensor_message), "Door open - Hall (07)"},
                {"ShowMessageNotificationSE", app.getString(R.string.sensor_message), "Fire - Smoke (05SE)"}};
        for (String[] c : cases) {
            command(c[0]);
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals(c[1], notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(c[2], notification.extras.getString(Notification.EXTRA_TEXT));
            // Sending the content intent must start MainActivity.
            notification.contentIntent.send();
            idle(100);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tcFeedbackTogglesSirenAndIgnoresAStateThatDiffersFromTheStoredOne() {
        // Siren TC sensor with MID 83, which appears as "Siren (03TC)".
        GeneralFunctions.addSensorTC(app, "C1", "T1", "Siren", 83, true, GeneralFunctions.SENSOR_TC_SIREN, true, 0, 2, 0, false);
        prefs.edit().putString("TCNewSwitchedCentral", "C1").putInt("TCNewSwitchedMID", 83).putBoolean("TCNewSwitchedState", true).commit();
        command("TCNewSwitched");
        assertEquals(app.getString(R.string.message_46_on) + "\nSiren (03TC)", ShadowToast.getTextOfLatestToast());
        // The switch ping comes first, then about 300 ms later the looping siren; here it has
        // stopped within 2.5 s of the command.
        idle(300);
        lastPlayer(R.raw.ping);
        idle(300);
        MediaPlayer siren = lastPlayer(R.raw.siren_silent2);
        assertTrue(siren.isLooping());
        idle(1900);
        assertFalse(siren.isPlaying());

        // With the switched duration at 0, the siren is still playing 60 s later.
        prefs.edit().putInt("sensorTC0SwitchedDuration", 0).commit();
        command("TCNewSwitched");
        idle(60000);
        siren = lastPlayer(R.raw.siren_silent2);
        assertTrue(siren.isPlaying());

        // The state reported by CheckTCState matches the stored off state, so the siren stops, the
        // off toast shows and a pong plays.
        prefs.edit().putBoolean("sensorTC0Switched", false).putString("CheckTCCentral", "C1").putInt("CheckTCMID", 83).putBoolean("CheckTCSwitched", false).commit();
        command("CheckTCState");
        assertEquals(app.getString(R.string.message_46_off) + "\nSiren (03TC)", ShadowToast.getTextOfLatestToast());
        assertFalse(siren.isPlaying());
        idle(300);
        lastPlayer(R.raw.pong);

        int playerCount = players.size();
        int toastCount = ShadowToast.shownToastCount();
        // Neither the reported state nor the repeated switch below produces a new player or toast.
        prefs.edit().putBoolean("CheckTCSwitched", true).commit();
        command("CheckTCState");
        prefs.edit().putBoolean("TCNewSwitchedState", true).commit();
        command("TCNewSwitched");
        idle(1000);
        assertEquals(playerCount, players.size());
        assertEquals(toastCount, ShadowToast.shownToastCount());
    }

    @Test
    public void sirenSwitchedOnAgainOrServiceDestroyedLeavesNoSirenSounding() {
        GeneralFunctions.addSensorTC(app, "C1", "T1", "Siren", 83, true, GeneralFunctions.SENSOR_TC_SIREN, true, 0, 0, 0, false);
        prefs.edit().putString("TCNewSwitchedCentral", "C1").putInt("TCNewSwitchedMID", 83).putBoolean("TCNewSwitchedState", true).commit();
        command("TCNewSwitched");
        idle(1000);
        MediaPlayer siren = lastPlayer(R.raw.siren_silent2);
        // Switching on again stops the playing siren and starts a new player.
        command("TCNewSwitched");
        idle(1000);
        assertFalse(siren.isPlaying());
        siren = lastPlayer(R.raw.siren_silent2);
        assertTrue(siren.isPlaying());
        // Destroying the service stops the siren.
        controller.destroy();
        assertFalse(siren.isPlaying());

        // destroyed with the siren's start still pending: only the switch sound plays
        idle(100);
        // After destroy, a new start intent has been sent, and it builds the next controller.
        controller = startService(shadowOf(app).getNextStartedService());
        command("TCNewSwitched");
        controller.destroy();
        idle(1000);
        lastPlayer(R.raw.ping);
    }

    @Test
    public void oneShotSoundsLeaveTheLoopingAlarmToItsStopsAndReleaseTheOneBefore() {
        // With no alarm keys set, the smoke alarm sound is still used.
        command("startAlarmSequence");
        idle(600);
        MediaPlayer alarm = lastPlayer(R.raw.alarm_smoke);
        // A test ping during the alarm leaves it playing; stopAlarmSequence stops it.
        command("PlayTestPing");
        idle(200);
        MediaPlayer ping = lastPlayer(R.raw.test_ping_double);
        command("stopAlarmSequence");
        assertFalse(alarm.isPlaying());

        command("startAlarmSequence");
        idle(600);
        alarm = lastPlayer(R.raw.alarm_smoke);
        // A second start replaces the first alarm player, which stops.
        command("startAlarmSequence");
        idle(600);
        assertFalse(alarm.isPlaying());
        alarm = lastPlayer(R.raw.alarm_smoke);
        command("PlayTestPing");
        idle(200);
        // The next ping releases the previous ping player, leaving it in END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ping).getState());
        // The replacement alarm still stops on its own 15 s limit.
        idle(15000);
        assertFalse(alarm.isPlaying());
    }

    @Test
    public void finishedFlagsClearTheirWaitingFlags() {
        String[] jobs = {"SwitchTC", "PresetTC", "SwitchPP", "PresetPP"};
        for (String job : jobs) {
            // Each waiting flag is set true, and its finished flag must clear it.
            prefs.edit().putBoolean("WaitingFor" + job, true).commit();
            command("Waiting" + job + "Finished2");
            assertFalse(job, prefs.getBoolean("WaitingFor" + job, true));
        }
    }

    @Test
    public void testPingPlaysUnlessSwitchedOff() {
        command("PlayTestPing");
        idle(200);
        assertTrue(lastPlayer(R.raw.test_ping_double).isPlaying());

        // With PlaySoundPing off, no player is created, so the count stays at the one from the
        // first ping.
        prefs.edit().putBoolean("PlaySoundPing", false).commit();
        command("PlayTestPing");
        idle(200);
        assertEquals(1, players.size());
    }

    @Test
    public void killServiceStopsItForGoodOnlyAfterAManualOff() {
        // One user app and one system app, so the kill path has a choice of background packages.
        installApp("com.other.app", 0);
        installApp("zz.system.app", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // Without a manual off time, the service neither stops itself nor kills any background
        // package.
        command("killService");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        controller.destroy();
        idle(100);
        controller = startService(shadowOf(app).getNextStartedService());

        prefs.edit().putLong("manualOffTime", System.currentTimeMillis()).commit();
        // After a manual off, the user app's background processes are killed (the system app's are
        // not), the service stops itself and, once destroyed, sends no restart intent.
        command("killService");
        assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        idle(100);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void screenOffHoldsThePartialWakeLockAndScreenOnReleasesIt() {
        // Screen off makes the service take a partial wake lock, and screen on releases that same
        // lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertFalse(wakeLock.isHeld());
    }
}
