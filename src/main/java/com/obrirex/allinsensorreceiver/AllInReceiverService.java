/*
 * Runs as a long-lived foreground service that treats the app's private SharedPreferences file as
 * a command channel: other components set a boolean key to true, and the change listener built in
 * onCreate resets that key to false and then acts on it. The actions read their parameters from
 * further preference keys and either start an AsyncTask that POSTs form data to the backend, show
 * a centred toast, play a sound through MediaPlayer, vibrate, or post a status-bar notification.
 * Sounds are started after a short Handler delay and stopped through the same shared Handler and
 * Runnable fields. The listener is registered in onStartCommand and removed in onDestroy, so
 * commands written before the service has started are not seen.
 */
package com.obrirex.allinsensorreceiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service exposes no binder, so other components talk to it only through preference writes and
 * the explicit broadcast sent from onDestroy. Every callback here runs on the main thread; the
 * network work is handed to AsyncTask subclasses that read their inputs from prefs inside
 * doInBackground.
 */
public class AllInReceiverService extends Service {
    private static final String TAG = AllInReceiverService.class.getSimpleName();

    static long[] vibeVibe = {0, 100, 100, 100};

    /**
     * Holds both the command flags and their parameter keys. The listener also receives the writes
     * this class makes to this file itself, such as the resets to false, which is why every branch
     * checks that the new value is true before acting.
     */
    public SharedPreferences prefs;
    private NotificationManager manager;

    /**
     * Gates only the screen receiver and keyguard logs; the Log.e calls elsewhere in the class are
     * unconditional.
     */
    boolean DEBUG = false;
    boolean TESTING = false;
    private Vibrator vib;
    PowerManager pm;
    /**
     * Created in onCreate but held only while the screen is off: ScreenReceiver acquires it on
     * screen-off and releases it on screen-on, and onDestroy releases it if still held.
     */
    PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager kgManager;
    private Handler mHandler;

    /**
     * Base number for the PendingIntent request codes built in onCreate and in the notification
     * methods; the notifications themselves are posted with fixed ids.
     */
    int notificationID = 101101;

    private BroadcastReceiver mReceiverScreen = null;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * The looping local alarm, the player that stopSounds and the focus-loss branch act on.
     */
    private MediaPlayer alarmSound = null;
    /**
     * The test ping, message notify sound and switch ping/pong. Each play call releases the
     * previous one-shot player before creating the next.
     */
    private MediaPlayer oneShotSound = null;
    /**
     * Separate player for the looping silent siren, so stopping the local alarm through stopSounds
     * does not stop it and stopSoundSilentSiren does not stop alarmSound.
     */
    private MediaPlayer alarmSoundSiren = null;

    /**
     * One field per request type. The matching check method cancels the task still stored here
     * before creating and starting a new one, so each type has at most one current task reference.
     */
    writeTaskAdd writeAddTask;
    writeTaskToken writeTokenTask;
    writeTaskForce writeForceTask;
    writeTaskFetch writeFetchTask;
    writeTaskThresholds writeThresholdsTask;
    writeTaskTimer writeTimerTask;
    writeTaskAutorefresh writeAutorefreshTask;
    writeTaskSwitch writeSwitchTask;
    private int writeSwitchSensorType;
    private boolean writeSwitchSensorState;
    writeTaskTC writeTCTask;
    writeTaskPP writePPTask;
    writeTaskPresetTC writePresetTCTask;
    private boolean writePresetTCState;
    private boolean writeSwitchTCState;
    private boolean writePresetPPState;
    private boolean writeSwitchPPState;
    writeTaskPresetPP writePresetPPTask;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * The Runnable stored here is the one onDestroy removes from timeHandler; both fields are
     * replaced each time checkTime runs.
     */
    private Handler timeHandler;
    private Runnable timeRunnable;
    int checkTimeCount = 0;

    private Handler ghostActivityHandler;
    private Runnable ghostActivityRunnable;
    private Handler ghostActivityHandler2;
    private Runnable ghostActivityRunnable2;
    private Handler ghostActivityHandler3;
    private Runnable ghostActivityRunnable3;

    /**
     * Shared by the test, alarm, notify and switch sound paths. A later call replaces the earlier
     * Handler and Runnable, so stopSounds can only remove the pending start that was scheduled
     * last.
     */
    private Handler playSoundHandler;
    private Runnable playSoundRunnable;
    private Handler playSoundSirenHandler;
    private Runnable playSoundSirenRunnable;
    /**
     * Holds the timed stop that setSoundAlarm schedules when a positive duration is given;
     * stopSounds removes it so a stopped alarm is not stopped a second time later.
     */
    private Handler playerHandler;
    private Runnable playerRunnable;
    private Handler playerSirenHandler;
    private Runnable playerSirenRunnable;

    /**
     * Values for playSoundSwitch: 1 selects the ping sound and any other value selects the pong
     * sound.
     */
    static final int SWITCH_SOUND_ON = 1;
    static final int SWITCH_SOUND_OFF = 0;

    /**
     * Set to true only in writeTaskToken.onPostExecute after a result of 0. It lives in memory
     * only, unlike the InitialTokenUpdate2 preference, which persists across restarts.
     */
    private boolean firstUpdateTokenDone= false;

    /**
     * Returns the enclosing service instance, but onBind returns null, so no client receives this
     * binder.
     */
    public class LocalBinder extends Binder {
        AllInReceiverService getService() {
            return AllInReceiverService.this;
        }
    }

    /**
     * Builds every long-lived helper before anything can use it, starts the foreground
     * notification, registers the screen receiver and runs the first token check. The preference
     * listener is only created here; it is registered later, in onStartCommand.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "AISReceiverService creating");

        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); //reference to the notification manager.
        prefs = getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is created here and
        // acquired only by ScreenReceiver.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLockSTL");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Shared by every requestAudioFocus call in this class. Transient loss and regained focus
        // are deliberately ignored, so a short interruption does not stop a sound.
        this.afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // On permanent loss the service gives up focus and releases the
                    // alarmSound player. The siren and one-shot players are not touched here.
                    audioManager.abandonAudioFocus(afChangeListener);
                    if (alarmSound != null) {
                        alarmSound.release();
                        alarmSound = null;
                    }
                }
            }
        };

        // Every branch follows the same protocol: act only when the key just changed to true,
        // write false back first, then run the action. Writing false also re-triggers this
        // listener, but that second call fails the getBoolean test, so there is no loop. The reset
        // is needed because SharedPreferences reports a key only when its value changes, and a key
        // left at true could not signal the next request.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The stop request is honoured only if manualOffTime was written shortly before,
                // which keeps a stale true value from stopping the service on its own.
                if (key.equals("killService") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    // only kill when the manual stop happened within the last 5 seconds
                    long manualOffTime = prefs.getLong("manualOffTime", 0);
                    // Example: with manualOffTime three seconds in the past, the difference is
                    // 3000, which is less than 5000, so killService runs. With no stored time the
                    // default of 0 makes the difference the whole epoch time, so nothing happens.
                    if (System.currentTimeMillis() - manualOffTime < 5000) {
                        killService();
                    }
                }

                // Token registration on demand. The token task reads all its inputs from prefs
                // when it runs, so the request needs no parameters of its own.
                if (key.equals("UpdateTokenDB") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    checkUpdateTokenDB();
                }
                if (key.equals("AddToCentral") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    checkUpdateAdd();
                }
                if (key.equals("FetchValues") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    checkUpdateFetch();
                }
                if (key.equals("SetThresholds") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    checkUpdateThresholds();
                }
                if (key.equals("SetTimer") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    checkUpdateTimer();
                }
                if (key.equals("SetAutorefresh") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();
                    // The central slot defaults to 1 when the caller did not write
                    // SetAutorefreshNo.
                    int autorefreshNo = sharedPreferences.getInt("SetAutorefreshNo", 1);

                    checkUpdateAutorefresh(autorefreshNo);
                }
                // Shows the newest message as a toast and optionally sounds and vibrates. Message
                // type 5 reads the SE key family, and every other type reads the plain family. The
                // central ID is mapped to its number suffix cNo, which is appended to each
                // per-central key.
                if (key.equals("NewMessage2") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();

                    int messageType = prefs.getInt("NewMessageType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS);

                    String messageText = "";
                    String sensorText = "";
                    String sensorNo = "";

                    // SE sensors keep separate keys with an SE infix, and their MID is offset by
                    // 100.
                    if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
                        String central = prefs.getString("LastMessageCentralSE", "");
                        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

                        messageText = prefs.getString("LastMessageTextSE" + cNo, "");
                        int pos = prefs.getInt("LastMessagePosSE" + cNo, 0);
                        int MID = GeneralFunctions.getSensorSEMID(getApplicationContext(), central, pos);
                        sensorText = prefs.getString("sensorSE" + pos + cNo + "Caption", "");

                        // Example: an SE MID of 105 becomes 5 and then "05SE".
                        MID -= 100;
                        sensorNo = MID + "";
                        if (MID < 10) {
                            sensorNo = "0"+MID;
                        }
                        sensorNo += "SE";
                    } else {
                        String central = prefs.getString("LastMessageCentral", "");
                        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

                        messageText = prefs.getString("LastMessageText" + cNo, "");
                        int pos = prefs.getInt("LastMessagePos" + cNo, 0);
                        int MID = GeneralFunctions.getSensorMID(getApplicationContext(), central, pos);
                        sensorText = prefs.getString("sensor" + pos + cNo + "Caption", "");

                        // Example: MID 7 becomes "07", and MID 23 stays "23".
                        sensorNo = MID + "";
                        if (MID < 10) {
                            sensorNo = "0"+MID;
                        }
                    }

                    String mess = messageText + " - " + sensorText + " (" + sensorNo + ")";
                    // The first line is big bold message text. The second line is the sensor
                    // caption with its number in parentheses.
                    Spanned messSpanned = Html.fromHtml("<big><b>" +
                            messageText + "</b></big><br>" +
                            "<small></small><span>" + sensorText + " (" + sensorNo + ")" +
                            "</span>");

                    Toast toast = Toast.makeText(getApplicationContext(), messSpanned, Toast.LENGTH_LONG);
                    // Text in der Mitte
                    try {
                        // Looks up the standard message TextView to centre the text and widen the
                        // line spacing. For text toasts on recent Android versions getView can
                        // return null, and the resulting exception is caught, so only the styling
                        // is lost and the toast still shows.
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        if (v != null) {
                            v.setGravity(Gravity.CENTER);
                            v.setLineSpacing(20.0f, 1.0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Anchors the toast to the bottom edge, lifted by 300 pixels.
                    toast.setGravity(Gravity.BOTTOM, 0,300);
                    toast.show();

                    // Both extras are opt-in: without the keys, neither the sound nor the
                    // vibration plays.
                    if (prefs.getBoolean("PlaySoundNotification", false)) {
                        AllInReceiverService.this.playSoundNotify(1);
                    }

                    if (prefs.getBoolean("VibrateMessage", false)) {
                        AllInReceiverService.this.messageVibe();
                    }
                }
                // Parameters are read from the StartAlarm* keys, which the caller writes before
                // setting the flag.
                if (key.equals("startAlarmSequence") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    String funcText = prefs.getString("StartAlarmFuncText", "");
                    int no = prefs.getInt("StartAlarmPos", 0);
                    String central = prefs.getString("StartAlarmCentral", "");

                    startAlarmSeqLocal(funcText, central, no);
                }
                // This stops only the alarmSound player. The siren is stopped separately
                // through stopSoundSilentSiren.
                if (key.equals("stopAlarmSequence") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();

                    stopAlarmSeqLocal();
                }
                // The switch, TC, PP and preset branches below only start network tasks. Those
                // tasks read their targets from the WaitingFor* and write* keys.
                if (key.equals("UpdateSwitch") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkUpdateSwitch();
                }
                if (key.equals("SwitchTC") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkSwitchTC();
                }
                if (key.equals("SwitchPP") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkSwitchPP();
                }
                if (key.equals("SetPresetTC") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkPresetTC();
                }
                if (key.equals("SetPresetPP") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkPresetPP();
                }
                if (key.equals("ForceUpdate") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    checkForceUpdate();
                }

                // The three notification branches rebuild their notification from the last-message
                // keys, so those keys must be written before the flag is set.
                if (key.equals("ShowAlarmNotification") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    showNewAlarmNotification();
                }
                if (key.equals("ShowMessageNotification") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    showNewNotification();
                }
                if (key.equals("ShowMessageNotificationSE") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    showNewSENotification();
                }

                // Confirms a TC switch state. The device MID is mapped back to its list position
                // so that the stored per-position keys can be compared with the reported state.
                if (key.equals("CheckTCState") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();

                    String central = prefs.getString("CheckTCCentral", "");
                    String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);
                    int MID = prefs.getInt("CheckTCMID", 0);
                    int pos = GeneralFunctions.getSensorTCPosByMID(getApplicationContext(), central, MID);

                    boolean switchedNew = prefs.getBoolean("CheckTCSwitched", false);
                    boolean switchedOld = prefs.getBoolean("sensorTC" + pos + cNo + "Switched", false);
                    int sensorOldDuration = prefs.getInt("sensorTC" + pos + cNo + "SwitchedDuration", 0);

                    // Feedback is given only when the reported state matches the stored one. On a
                    // mismatch the branch does nothing.
                    if (switchedNew == switchedOld) {
                        // TC MIDs are offset by 80: MID 83 becomes sensor 3, shown as "03TC".
                        int sensorNo = MID - 80;
                        String sensorNoStr = sensorNo + "";
                        if (sensorNo < 10) {
                            sensorNoStr = "0"+sensorNo;
                        }

                        String messageText;
                        if (switchedOld) {
                            messageText = getString(R.string.message_46_on);
                            playSoundSwitch(SWITCH_SOUND_ON);
                        } else {
                            messageText = getString(R.string.message_46_off);
                            playSoundSwitch(SWITCH_SOUND_OFF);
                            // Switching off a TC that is a siren also stops the looping siren
                            // sound. The on branch here does not start it; only TCNewSwitched does
                            // that.
                            if (GeneralFunctions.isSensorTCSiren(getApplicationContext(), MID, central)) {
                                stopSoundSilentSiren();
                                Log.e("isTCSiren", "true");
                            } else {
                                Log.e("isTCSiren", "false");
                            }
                        }

                        String sensorText = prefs.getString("sensorTC" + pos + cNo + "Caption", "") +
                                " ("+sensorNoStr + "TC)";

                        String mess = messageText + " - " + sensorText;
                        Spanned messSpanned = Html.fromHtml("<big><b>" +
                                messageText + "</b></big><br>" +
                                "<small></small><span>" + prefs.getString("sensorTC" + pos + cNo + "Caption", "") +
                                " ("+sensorNoStr + "TC)" +
                                "</span>");

                        Toast toast = Toast.makeText(getApplicationContext(), messSpanned, Toast.LENGTH_LONG);
                        // Text in der Mitte
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            if (v != null) {
                                v.setGravity(Gravity.CENTER);
                                v.setLineSpacing(20.0f, 1.0f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        toast.setGravity(Gravity.BOTTOM, 0,300);
                        toast.show();
                    }
                }
                // Handles a newly switched TC. A siren TC switched on starts the siren with the
                // stored SwitchedDuration in seconds, where 0 loops until the TC is switched off.
                if (key.equals("TCNewSwitched") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();

                    String central = prefs.getString("TCNewSwitchedCentral", "");
                    int MID = prefs.getInt("TCNewSwitchedMID", 0);
                    int pos = GeneralFunctions.getSensorTCPosByMID(getApplicationContext(), central, MID);

                    String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);
                    // Read before the state comparison, so a non-siren TC also reads it even
                    // though only the siren path uses it.
                    int SwitchedDuration = prefs.getInt("sensorTC" + pos + cNo + "SwitchedDuration", 0);

                    int sensorNo = MID - 80;
                    String sensorNoStr = sensorNo + "";
                    if (sensorNo < 10) {
                        sensorNoStr = "0"+sensorNo;
                    }

                    boolean switchedNew = prefs.getBoolean("TCNewSwitchedState", false);
                    boolean switchedOld = prefs.getBoolean("sensorTC" + pos + cNo + "Switched", false);

                    Log.e("NewSwitchState", "_"+switchedNew);

                    // As in CheckTCState, the toast and sound follow only when the stored
                    // per-position state already equals the new one.
                    if (switchedOld == switchedNew) {
                        String messageText;
                        if (switchedNew) {
                            messageText = getString(R.string.message_46_on);
                            playSoundSwitch(SWITCH_SOUND_ON);
                            if (GeneralFunctions.isSensorTCSiren(getApplicationContext(), MID, central)) {
                                playSoundSilentSiren(SwitchedDuration);
                                Log.e("isTCSiren", "true");
                            } else {
                                Log.e("isTCSiren", "false");
                            }
                        } else {
                            messageText = getString(R.string.message_46_off);
                            playSoundSwitch(SWITCH_SOUND_OFF);
                            if (GeneralFunctions.isSensorTCSiren(getApplicationContext(), MID, central)) {
                                stopSoundSilentSiren();
                                Log.e("isTCSiren", "true");
                            } else {
                                Log.e("isTCSiren", "false");
                            }
                        }

                        String sensorText = prefs.getString("sensorTC" + pos + cNo + "Caption", "") +
                                " ("+sensorNoStr + "TC)";

                        String mess = messageText + " - " + sensorText;
                        Spanned messSpanned = Html.fromHtml("<big><b>" +
                                messageText + "</b></big><br>" +
                                "<small></small><span>" + prefs.getString("sensorTC" + pos + cNo + "Caption", "") +
                                " ("+sensorNoStr + "TC)" +
                                "</span>");

                        Toast toast = Toast.makeText(getApplicationContext(), messSpanned, Toast.LENGTH_LONG);
                        // Text in der Mitte
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            if (v != null) {
                                v.setGravity(Gravity.CENTER);
                                v.setLineSpacing(20.0f, 1.0f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        toast.setGravity(Gravity.BOTTOM, 0,300);
                        toast.show();
                    }
                }

                // Each Finished2 flag clears the matching WaitingFor* flag. Both writes are
                // committed one after the other, each firing the listener in turn.
                if (key.equals("WaitingSwitchTCFinished2") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    prefs.edit().putBoolean("WaitingForSwitchTC", false).commit();
                }

                if (key.equals("WaitingPresetTCFinished2") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    prefs.edit().putBoolean("WaitingForPresetTC", false).commit();
                }

                if (key.equals("WaitingSwitchPPFinished2") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    prefs.edit().putBoolean("WaitingForSwitchPP", false).commit();
                }

                if (key.equals("WaitingPresetPPFinished2") && sharedPreferences.getBoolean(key, false) ){
                    prefs.edit().putBoolean(key, false).commit();
                    prefs.edit().putBoolean("WaitingForPresetPP", false).commit();
                }

                // The test ping plays unless PlaySoundPing was explicitly set to false; unlike the
                // message sound, it defaults to on.
                if (key.equals("PlayTestPing") && sharedPreferences.getBoolean(key, false) ){
                    sharedPreferences.edit().putBoolean(key, false).commit();

                    if (prefs.getBoolean("PlaySoundPing", true)) {
                        AllInReceiverService.this.playSoundTest();
                    }
                }

            }
        };


        kgManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        mHandler = new Handler();

        // Dividing the millisecond clock by 10^9 changes the number roughly every 11.6 days.
        // Example: a clock of 1,700,000,000,000 gives 1700, so the request code is 102801.
        int uniqueID = notificationID + (int) (System.currentTimeMillis() / 1000000000); //get a somewhat unique number for this notification

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueID, notificationIntent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_02";
            // IMPORTANCE_NONE keeps this channel's ongoing notification from being shown, while
            // still satisfying the foreground requirement.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "AllInSensor Receiver Service",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager svc = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            svc.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.running_in_background))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .build();

            // startForeground must be called with a non-zero id; the two branches use 2 and 1 but
            // have the same effect.
            startForeground(2, notification);

        }else {
            Notification notification = new Notification.Builder(this)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.running_in_background))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1, notification);
        }

        // Registered once here; the method unregisters any previous receiver first, so calling it
        // again would not double-register.
        registerScreenReceiver();

        timeHandler = new Handler();
        // This Runnable is replaced inside checkTime, which runs on the next line of onCreate.
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                AllInReceiverService.this.checkTime();
            }
        };


        // first check for time
        checkTime();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "AISReceiverService starting");

        // Runs on every start request. Registering the same listener instance again does not add a
        // second callback. The listener is kept in a field because SharedPreferences does not hold
        // a strong reference to it.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null restart intent does no harm.
        return START_STICKY;
    }

    /**
     * mHandler was created in onCreate on the main thread, so anything posted here runs on the
     * main looper.
     */
    protected void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService never gets a binder; the service is used only in its
        // started form.
        return null;
    }

    /**
     * On even counts the token is always re-sent. On odd counts it is sent only while
     * InitialTokenUpdate2 is still false. It runs once from onCreate with a count of 0, so that
     * first call always attempts the upload.
     */
    private void checkTime() {
        if (checkTimeCount % 2 == 0) {
            checkUpdateTokenDB();
        } else {
            if (!prefs.getBoolean("InitialTokenUpdate2", false)) {
                // retry until the initial token update has succeeded
                checkUpdateTokenDB();
            }
        }

        // Replaces the Handler and Runnable built in onCreate; onDestroy removes whichever
        // Runnable is stored last.
        timeHandler = new Handler();
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                AllInReceiverService.this.checkTime();
            }
        };

        // Advancing the count after the check is what makes the next call take the other branch of
        // the parity test.
        checkTimeCount++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The explicit broadcast goes out before any cleanup, so ServiceDestroyReceiver is told
        // even if a later cleanup step throws.
        Intent intent = new Intent();
        intent.setAction("AllInReceiverKilled");
        intent.setClass(this, ServiceDestroyReceiver.class);
        sendBroadcast(intent);

        // Releasing only when held avoids the exception that release throws on an unheld
        // non-reference-counted lock; the screen receiver may have left it in either state.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Unregistering twice throws, so the field is cleared once the receiver is unregistered.
        if (mReceiverScreen != null) {
            unregisterReceiver(mReceiverScreen);
            mReceiverScreen = null;
        }

        // Each handler is cleared of its pending Runnable so that no callback reaches the service
        // after it is destroyed.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler = null;
        }

        if (ghostActivityHandler != null) {
            ghostActivityHandler.removeCallbacks(ghostActivityRunnable);
            ghostActivityHandler = null;
        }

        if (ghostActivityHandler2 != null) {
            ghostActivityHandler2.removeCallbacks(ghostActivityRunnable2);
            ghostActivityHandler2 = null;
        }

        if (ghostActivityHandler3 != null) {
            ghostActivityHandler3.removeCallbacks(ghostActivityRunnable3);
            ghostActivityHandler3 = null;
        }

        if (playSoundSirenHandler != null) {
            playSoundSirenHandler.removeCallbacks(playSoundSirenRunnable);
            playSoundSirenHandler = null;
        }

        // Stops and resets the alarm and siren players, including any timed stop still pending.
        stopAlarmSeqLocal();
        stopSoundSilentSiren();

        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    public static String getDeviceName() {
        // Returns the manufacturer string, or an empty string instead of null.
        if (Build.MANUFACTURER == null) {
            return "";
        } else {
            return Build.MANUFACTURER;
        }
    }

    private void registerScreenReceiver() {
        // Removing the old receiver first keeps at most one ScreenReceiver registered.
        if (mReceiverScreen != null) {
            unregisterReceiver(mReceiverScreen);
            mReceiverScreen = null;
        }

        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT is delivered, but ScreenReceiver has no branch for it, so it changes
        // nothing.
        theFilter.addAction(Intent.ACTION_USER_PRESENT);

        mReceiverScreen = new ScreenReceiver();
        registerReceiver(mReceiverScreen, theFilter);
    }

    /**
     * The same three task flags used for the notification intents; they are required to start an
     * activity from a service context.
     */
    private static Intent getIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public void playSoundTest(){
        // The speaker setup branches on API level 21. The newer path calls AudioSystem, which
        // reaches the platform's hidden android.media.AudioSystem.
        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioSystem.setSpeakerOn(true);
        }

        // The 100 ms delay gives the audio mode change time to apply before playback starts.
        playSoundHandler = new Handler();
        playSoundRunnable = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                AllInReceiverService.this.setSoundTest(R.raw.test_ping_double, 1);
            }
        };

        playSoundHandler.postDelayed(playSoundRunnable, 100);
    }

    public void setSoundTest(int soundRes, int soundToStop){

        // Replaces the previous one-shot player with a new one. setLooping(false) after start
        // makes the clip play once.
        if (oneShotSound != null) {
            oneShotSound.release();
        }
        oneShotSound = MediaPlayer.create(getApplicationContext(), soundRes);
        oneShotSound.start();
        oneShotSound.setLooping(false);
    }

    /**
     * Requests focus without checking the result, so the siren is scheduled even when focus is
     * denied, unlike the alarm, notify and switch sounds.
     */
    public void playSoundSilentSiren(int thisDuration){
        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioSystem.setSpeakerOn(true);
        }

        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        playSoundSirenHandler = new Handler();
        playSoundSirenRunnable = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // The duration is captured from the enclosing call and passed on, so the auto-stop
                // uses the value given when playSoundSilentSiren ran.
                AllInReceiverService.this.setSoundSilentSiren(R.raw.siren_silent2, 1, thisDuration);

            }
        };

        playSoundSirenHandler.postDelayed(playSoundSirenRunnable, 500);
    }

    public void setSoundSilentSiren(int soundRes, int soundToStop, int thisDuration){
        // Loops until stopped. With a positive duration a stop is scheduled, and with 0 or less it
        // plays until stopSoundSilentSiren runs. A siren still looping is stopped and released
        // first, together with its timed stop.
        stopSoundSilentSiren();
        if (alarmSoundSiren != null) {
            alarmSoundSiren.release();
        }
        alarmSoundSiren = MediaPlayer.create(getApplicationContext(), soundRes);
        alarmSoundSiren.start();
        alarmSoundSiren.setLooping(true);

        if (thisDuration > 0) {
            playerSirenHandler = new Handler();
            playerSirenRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    AllInReceiverService.this.stopSoundSilentSiren();
                }
            };
            // Seconds to milliseconds: a SwitchedDuration of 30 schedules the stop after 30000 ms.
            playerSirenHandler.postDelayed(playerSirenRunnable, thisDuration * 1000);
        }
    }

    /**
     * Acts only while the siren is playing: it stops and resets the player and removes both the
     * pending start and the timed stop. If the start has not run yet, the player is null or not
     * playing, so the pending start is not removed.
     */
    private void stopSoundSilentSiren() {
        if (alarmSoundSiren != null) {
            if (alarmSoundSiren.isPlaying()) {
                alarmSoundSiren.stop();
                alarmSoundSiren.reset();

                if (playSoundSirenHandler != null) {
                    playSoundSirenHandler.removeCallbacks(playSoundSirenRunnable);
                    playSoundSirenHandler = null;
                }

                if (playerSirenHandler != null) {
                    playerSirenHandler.removeCallbacks(playerSirenRunnable);
                    playerSirenHandler = null;
                }
            }
        }
    }

    /**
     * VolumeLocalAlarm is a percentage of the music stream's maximum, defaulting to 100. The raw
     * percentage is kept in thisVolume so that setSoundAlarm can recompute the level.
     */
    public void playSoundAlarm(int thisDuration){
        int alarmVolume = prefs.getInt("VolumeLocalAlarm", 100);
        final int thisVolume = alarmVolume;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a maximum of 15 and a setting of 60 gives 15 × 0.6 = 9.
        alarmVolume = (int) (max * (alarmVolume / 100f));

        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioSystem.setSpeakerOn(true);
        }

        // The music stream volume is set before focus is requested, so it changes even if focus is
        // then denied.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);

        // The alarm is scheduled only when focus is granted; if focus is denied the volume has
        // been set but nothing plays.
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSoundHandler = new Handler();
            playSoundRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    AllInReceiverService.this.setSoundAlarm(R.raw.alarm_smoke, 1, thisVolume, thisDuration);
                }
            };

            playSoundHandler.postDelayed(playSoundRunnable, 500);
        }
    }

    public void setSoundAlarm(int soundRes, int soundToStop, int thisVolume, int thisDuration){

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The same percentage scaling again, computed as max / 100 × percent: a maximum of 15 and
        // 60 percent gives 9.
        int alarmVolume = (int) (max / 100f * thisVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);

        // An alarm still looping is stopped and released first, together with its timed stop.
        stopSounds();
        if (alarmSound != null) {
            alarmSound.release();
        }
        alarmSound = MediaPlayer.create(getApplicationContext(), soundRes);
        alarmSound.setVolume(alarmVolume, alarmVolume);
        alarmSound.start();
        alarmSound.setLooping(true);

        // With a positive duration the whole local alarm sequence stops itself; startAlarmSeqLocal
        // passes 15, which gives a stop after 15000 ms.
        if (thisDuration > 0) {
            playerHandler = new Handler();
            playerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    AllInReceiverService.this.stopAlarmSeqLocal();
                }
            };
            playerHandler.postDelayed(playerRunnable, thisDuration * 1000);
        }
    }

    /**
     * Uses transient focus that allows other audio to duck, because the message sound is short.
     */
    public void playSoundNotify(int thisDuration){
        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioSystem.setSpeakerOn(true);
        }

        // The sound is scheduled only when focus is granted; the duration argument is passed along
        // but plays no part in playback.
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSoundHandler = new Handler();
            playSoundRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    AllInReceiverService.this.setSoundNotify(R.raw.notify10, 1, thisDuration);

                }
            };

            playSoundHandler.postDelayed(playSoundRunnable, 500);
        }
    }

    /**
     * A one-shot player stored in oneShotSound, releasing any earlier player there.
     */
    public void setSoundNotify(int soundRes, int soundToStop, int thisDuration){

        if (oneShotSound != null) {
            oneShotSound.release();
        }
        oneShotSound = MediaPlayer.create(getApplicationContext(), soundRes);
        oneShotSound.start();
        oneShotSound.setLooping(false);
    }

    /**
     * Does nothing unless alarmSound is currently playing. When it is, the pending start and the
     * timed stop are both removed after the player is reset.
     */
    private void stopSounds() {
        if (alarmSound != null) {
            if (alarmSound.isPlaying()) {
                alarmSound.stop();
                alarmSound.reset();

                if (playSoundHandler != null) {
                    playSoundHandler.removeCallbacks(playSoundRunnable);
                    playSoundHandler = null;
                }

                if (playerHandler != null) {
                    playerHandler.removeCallbacks(playerRunnable);
                    playerHandler = null;
                }

            }
        }
    }

    /**
     * Pattern: start at once, vibrate 200 ms, pause 200 ms, vibrate 200 ms. The repeat index of -1
     * plays the pattern once.
     */
    private void messageVibe() {
        long[] messageVibeVibe = {0, 200, 200, 200};

        vib.vibrate(messageVibeVibe, -1);
    }

    /**
     * Toggles the partial wake lock with the screen state. The isHeld checks keep repeated
     * broadcasts from acquiring twice or releasing an unheld lock.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // The action is compared against the constants, so an intent without an action would
            // throw here. The filter only admits the three registered actions.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (DEBUG) Log.e("Screenreceiver", "Screen Off");

                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    if (DEBUG) Log.i("WakeLock", "Acquired");
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (DEBUG) Log.e("Screenreceiver", "Screen On");

                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    if (DEBUG) Log.i("WakeLock", "Released");
                }

            }
        }
    }

    /**
     * Returns null unless AdminReceiver is an active device administrator, which makes callers
     * skip admin-only calls.
     */
    private DevicePolicyManager getDevicePolicyManager() {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin =
                new ComponentName(getApplicationContext(), AdminReceiver.class);
        if (!devicePolicyManager.isAdminActive(admin)) {
            return null;
        }
        return devicePolicyManager;
    }

    /**
     * The screen is locked only when the caller passes true and admin rights are active; otherwise
     * the method does nothing.
     */
    public void lock(boolean fromReceiver) {
        DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
        if (devicePolicyManager == null) {
            return;
        }

        if (fromReceiver) {
            devicePolicyManager.lockNow();
        }
    }

    /**
     * Only logs, under DEBUG, whether the keyguard currently restricts input.
     */
    private void unlock2() {
        if (kgManager.inKeyguardRestrictedInputMode()) {
            if (DEBUG) Log.e("Keyguardlocked", "true");
        } else {
            if (DEBUG) Log.e("Keyguardlocked", "false");
        }
    }

    /**
     * Creates the keyguard lock once and reuses it afterwards.
     */
    private KeyguardManager.KeyguardLock getLock () {
        if (keyguardLock == null) {
            keyguardLock = kgManager.newKeyguardLock("AlarmtabLock");
        }
        return keyguardLock;
    }

    /**
     * Asks the system to kill the background processes of every installed non-system package
     * except this one, then stops this service.
     */
    public void killService() {
        PackageManager packageManager = getPackageManager();
        String ownpackagename = getApplication().getPackageName();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM has the value 1, so this test skips system packages.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (packageInfo.packageName.equals(ownpackagename)) continue;
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }

        // stopSelf runs onDestroy, which sends the killed broadcast and releases the resources.
        stopSelf();
    }

    /**
     * Every check method calls this first. When it returns false the request is dropped, and
     * because its flag was already reset, nothing retries it.
     */
    public boolean checkOnline() {
        if (AppStatus.getInstance(this).isOnline(this)) {
            return true;
        }

        return false;
    }

    /**
     * Builds an application/x-www-form-urlencoded body. Keys and values are UTF-8 percent-encoded
     * and joined with & in the HashMap's iteration order, which is unspecified. Example: cid "A B"
     * and pos "2" give "cid=A+B&pos=2" or "pos=2&cid=A+B".
     */
    private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();

        boolean first = true;

        // The first flag puts & only between pairs, never before the first one or after the last
        // one.
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Posts a central's autorefresh setting. The central slot, position and duration are read from
     * prefs inside doInBackground, so the values used are the ones present when the task runs.
     */
    private class writeTaskAutorefresh extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Autorefresh Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            // The slot number selects the stored central ID through getCentralID, so slot 1 reads
            // the centralID key itself.
            int scanNo = prefs.getInt("SetAutorefreshNo", 1);
            String cid = getCentralID(scanNo);
            String updatetime =  "" + System.currentTimeMillis();

            int pos = prefs.getInt("WaitingForSetAutorefreshPos", 0);
            int dur = prefs.getInt("WaitingForSetAutorefreshTime", 0);

            httpVars.put("cid", cid);
            httpVars.put("pos", "" + pos);
            httpVars.put("dur", "" + dur);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/setautorefresh.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Only a connect timeout of 8 s is set.
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written and both streams are closed before getResponseCode, which
                // completes the request and reads the status.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                // HTTP 200 gives 0, and any other status or a failed request gives 1.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            // Only a result of 0 is logged; a result of 1 is dropped silently.
            if (uploadStatus == 0) {
                Log.e("Write Autorefresh", "Success");
            }
        }

    }

    /**
     * Posts a timer window for one sensor or sensor group. The times are sent as separate hour and
     * minute fields, and enable is sent as "1" or "0".
     */
    private class writeTaskTimer extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Timer Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            int scanNo = prefs.getInt("SetTimerNo", 1);
            String cid = getCentralID(scanNo);
            String updatetime =  "" + System.currentTimeMillis();

            String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), cid);

            int pos = prefs.getInt("WaitingForSetTimerPos", 0);
            int type = prefs.getInt("WaitingForSetTimerType", 0);
            boolean enable = prefs.getBoolean("WaitingForSetTimerEnable", false);
            int startHour = prefs.getInt("WaitingForSetTimerStartHour", 0);
            int startMinute = prefs.getInt("WaitingForSetTimerStartMinute", 0);
            int endHour = prefs.getInt("WaitingForSetTimerEndHour", 0);
            int endMinute = prefs.getInt("WaitingForSetTimerEndMinute", 0);

            // Example: an enabled timer from 22:30 to 06:00 is sent as timerenable=1,
            // starthour=22, startminute=30, endhour=6, endminute=0.
            String timerEnable = enable?"1":"0";
            String typeSensor;
            // Maps the stored type code to the server's name: 0 is all, 1 to 6 name a sensor type,
            // and any other code sends an empty type.
            if (type == 0) {
                typeSensor = "all";
            } else if (type == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                typeSensor = "temp";
            } else if (type == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                typeSensor = "hum";
            } else if (type == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                typeSensor = "light";
            } else if (type == GeneralFunctions.SENSOR_TYPE_MOTION) {
                typeSensor = "motion";
            } else if (type == GeneralFunctions.SENSOR_TYPE_FIRE) {
                typeSensor = "fire";
            } else if (type == GeneralFunctions.SENSOR_TYPE_3G) {
                typeSensor = "3g";
            } else {
                typeSensor = "";
            }

            httpVars.put("cid", cid);
            httpVars.put("pos", "" + pos);
            httpVars.put("type", typeSensor);

            httpVars.put("timerenable", "" + timerEnable);
            httpVars.put("starthour", "" + startHour);
            httpVars.put("startminute", "" + startMinute);
            httpVars.put("endhour", "" + endHour);
            httpVars.put("endminute", "" + endMinute);


            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/settimer.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Timer", "Success");
            }
        }

    }

    /**
     * Same pattern as the other check methods: only when online, cancel the stored task, then
     * start a fresh one. The scanNo argument is not passed on, because the task reads
     * SetAutorefreshNo itself.
     */
    private void checkUpdateAutorefresh(int scanNo) {
        if (checkOnline()) {
            Log.e("UpdateAutorefresh", "true");
            if (writeAutorefreshTask != null) {
                writeAutorefreshTask.cancel(true);
                writeAutorefreshTask = null;
            }

            writeAutorefreshTask = new writeTaskAutorefresh();
            Utils.executeAsyncTask(writeAutorefreshTask);
        }
    }

    private void checkUpdateTimer() {
        if (checkOnline()) {
            Log.e("UpdateTimer", "true");
            if (writeTimerTask != null) {
                writeTimerTask.cancel(true);
                writeTimerTask = null;
            }

            writeTimerTask = new writeTaskTimer();
            Utils.executeAsyncTask(writeTimerTask);
        }
    }

    /**
     * Posts up to eight threshold values for one sensor. Each value is sent as a string,
     * defaulting to 0 when unset.
     */
    private class writeTaskThresholds extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Thresholds Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            int scanNo = prefs.getInt("SetThresholdsNo", 1);
            String cid = getCentralID(scanNo);
            String updatetime =  "" + System.currentTimeMillis();

            int pos = prefs.getInt("WaitingForSetThresholdsPos", 0);
            int type = prefs.getInt("WaitingForSetThresholdsType", 0);
            int value1 = prefs.getInt("WaitingForSetThresholdsValue1", 0);
            int value2 = prefs.getInt("WaitingForSetThresholdsValue2", 0);
            int value3 = prefs.getInt("WaitingForSetThresholdsValue3", 0);
            int value4 = prefs.getInt("WaitingForSetThresholdsValue4", 0);
            int value5 = prefs.getInt("WaitingForSetThresholdsValue5", 0);
            int value6 = prefs.getInt("WaitingForSetThresholdsValue6", 0);
            int value7 = prefs.getInt("WaitingForSetThresholdsValue7", 0);
            int value8 = prefs.getInt("WaitingForSetThresholdsValue8", 0);

            String typeSensor;
            if (type == 0) {
                typeSensor = "all";
            } else if (type == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                typeSensor = "temp";
            } else if (type == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                typeSensor = "hum";
            } else if (type == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                typeSensor = "light";
            } else if (type == GeneralFunctions.SENSOR_TYPE_MOTION) {
                typeSensor = "motion";
            } else if (type == GeneralFunctions.SENSOR_TYPE_FIRE) {
                typeSensor = "fire";
            } else if (type == GeneralFunctions.SENSOR_TYPE_3G) {
                typeSensor = "3g";
            }  else if (type == GeneralFunctions.SENSOR_TYPE_3G_ZERO) {
                typeSensor = "3g_zero";
            }else {
                typeSensor = "";
            }

            httpVars.put("cid", cid);
            httpVars.put("pos", "" + pos);
            httpVars.put("type", typeSensor);

            httpVars.put("value1", "" + value1);
            httpVars.put("value2", "" + value2);
            httpVars.put("value3", "" + value3);
            httpVars.put("value4", "" + value4);
            httpVars.put("value5", "" + value5);
            httpVars.put("value6", "" + value6);
            httpVars.put("value7", "" + value7);
            httpVars.put("value8", "" + value8);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/setthresholds.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Thresholds", "Success");
            }
        }

    }

    /**
     * Asks the backend to fetch current values. Only type codes 0 to 3 are mapped here; higher
     * codes send an empty type.
     */
    private class writeTaskFetch extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Fetch Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            int scanNo = prefs.getInt("FetchValuesNo", 1);
            String cid = getCentralID(scanNo);
            String updatetime =  "" + System.currentTimeMillis();

            int pos = prefs.getInt("WaitingForFetchValuesPos", 0);
            int type = prefs.getInt("WaitingForFetchValuesType", 0);

            String typeSensor;
            if (type == 0) {
                typeSensor = "all";
            } else if (type == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                typeSensor = "temp";
            } else if (type == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                typeSensor = "hum";
            } else if (type == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                typeSensor = "light";
            } else {
                typeSensor = "";
            }

            httpVars.put("cid", cid);
            httpVars.put("pos", "" + pos);
            httpVars.put("type", typeSensor);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/fetchvalues.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Fetch", "Success");
            }
        }

    }

    /**
     * Sends the current and previous messaging tokens with one central's ID, tagged with
     * os=android and the current time in milliseconds.
     */
    private class writeTaskForce extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Force Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            int scanNo = prefs.getInt("ForceUpdateNo", 1);
            String cid = getCentralID(scanNo);

            // Both tokens default to an empty string, and an empty value is still sent as a key
            // with no value.
            String token = prefs.getString("fbToken", "");
            String oldToken = prefs.getString("fbTokenOld", "");

            String updatetime =  "" + System.currentTimeMillis();

            httpVars.put("token", token);
            httpVars.put("oldtoken", oldToken);

            httpVars.put("cid", cid);
            httpVars.put("updatetime", updatetime);
            httpVars.put("os", "android");

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/forceupdate.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Force", "Success");
            }
        }

    }

    /**
     * Links this device to a central. The central ID and slot come from AddToCentralID and
     * AddToCentralNo instead of getCentralID, so the central can be one not yet stored in a slot.
     */
    private class writeTaskAdd extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Add Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            String token = prefs.getString("fbToken", "");
            String oldToken = prefs.getString("fbTokenOld", "");
            String cid = prefs.getString("AddToCentralID", "");
            String cidno = prefs.getInt("AddToCentralNo", 1) + "";
            String cidmail = prefs.getString("centralIDMail", "");

            String updatetime =  "" + System.currentTimeMillis();

            httpVars.put("token", token);
            httpVars.put("oldtoken", oldToken);
            httpVars.put("cid", cid);
            httpVars.put("cidno", cidno);
            httpVars.put("cidmail", cidmail);
            httpVars.put("updatetime", updatetime);

            httpVars.put("os", "android");

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/addtocentral.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Add", "Success");
            }
        }

    }

    /**
     * Registers the token against all ten central slots in one request; slots without a stored ID
     * are sent as empty strings.
     */
    private class writeTaskToken extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Token Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            // Slot 1 reads the key "centralID", and slots 2 to 10 read "centralID2" to
            // "centralID10".
            String cid = getCentralID(1);
            String cid2 = getCentralID(2);
            String cid3 = getCentralID(3);
            String cid4 = getCentralID(4);
            String cid5 = getCentralID(5);
            String cid6 = getCentralID(6);
            String cid7 = getCentralID(7);
            String cid8 = getCentralID(8);
            String cid9 = getCentralID(9);
            String cid10 = getCentralID(10);
            String token = prefs.getString("fbToken", "");
            String oldToken = prefs.getString("fbTokenOld", "");

            String updatetime =  "" + System.currentTimeMillis();

            httpVars.put("token", token);
            httpVars.put("oldtoken", oldToken);
            httpVars.put("cid", cid);
            httpVars.put("cid2", cid2);
            httpVars.put("cid3", cid3);
            httpVars.put("cid4", cid4);
            httpVars.put("cid5", cid5);
            httpVars.put("cid6", cid6);
            httpVars.put("cid7", cid7);
            httpVars.put("cid8", cid8);
            httpVars.put("cid9", cid9);
            httpVars.put("cid10", cid10);

            httpVars.put("updatetime", updatetime);

            httpVars.put("os", "android");

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/addupdatetoken.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            // On a result of 0 the persistent InitialTokenUpdate2 flag is set, which limits later
            // odd-count checkTime calls to the even-count uploads.
            if (uploadStatus == 0) {
                if (!prefs.getBoolean("InitialTokenUpdate2", false)) {
                    prefs.edit().putBoolean("InitialTokenUpdate2", true).commit();
                }
                firstUpdateTokenDone = true;

                Log.e("Write Token", "Success");
            }
        }

    }

    /**
     * Runs only when online: any previous add task is cancelled and dropped before a new one
     * starts.
     */
    private void checkUpdateAdd() {
        if (checkOnline()) {
            Log.e("UpdateAdd", "true");
            if (writeAddTask != null) {
                writeAddTask.cancel(true);
                writeAddTask = null;
            }

            writeAddTask = new writeTaskAdd();
            Utils.executeAsyncTask(writeAddTask);
        }
    }

    private void checkForceUpdate() {
        if (checkOnline()) {
            Log.e("UpdateForce", "true");
            if (writeForceTask != null) {
                writeForceTask.cancel(true);
                writeForceTask = null;
            }

            writeForceTask = new writeTaskForce();
            Utils.executeAsyncTask(writeForceTask);
        }
    }

    private void checkUpdateFetch() {
        if (checkOnline()) {
            Log.e("UpdateFetch", "true");
            if (writeFetchTask != null) {
                writeFetchTask.cancel(true);
                writeFetchTask = null;
            }

            writeFetchTask = new writeTaskFetch();
            Utils.executeAsyncTask(writeFetchTask);
        }
    }

    private void checkUpdateThresholds() {
        if (checkOnline()) {
            Log.e("UpdateThresholds", "true");
            if (writeThresholdsTask != null) {
                writeThresholdsTask.cancel(true);
                writeThresholdsTask = null;
            }

            writeThresholdsTask = new writeTaskThresholds();
            Utils.executeAsyncTask(writeThresholdsTask);
        }
    }

    /**
     * Skips the upload while no messaging token is stored, because an empty token cannot be
     * registered; the log records only whether one is set.
     */
    private void checkUpdateTokenDB() {
        if (checkOnline()) {
            String tempToken = prefs.getString("fbToken", "");
            Log.e("CheckToken", "_" + (tempToken.equals("") ? "empty" : "set"));
            if (!tempToken.equals("")) {
                Log.e("UpdateToken", "true");
                if (writeTokenTask != null) {
                    writeTokenTask.cancel(true);
                    writeTokenTask = null;
                }

                writeTokenTask = new writeTaskToken();
                Utils.executeAsyncTask(writeTokenTask);
            }
        }
    }

    /**
     * The TC, PP and preset check methods below follow the same cancel-then-restart pattern, each
     * with its own task field.
     */
    private void checkPresetTC() {
        if (checkOnline()) {
            Log.e("PresetTC", "true");
            if (writePresetTCTask != null) {
                writePresetTCTask.cancel(true);
                writePresetTCTask = null;
            }

            writePresetTCTask = new writeTaskPresetTC();
            Utils.executeAsyncTask(writePresetTCTask);
        }
    }

    private void checkSwitchTC() {
        if (checkOnline()) {
            Log.e("SwitchTC", "true");
            if (writeTCTask != null) {
                writeTCTask.cancel(true);
                writeTCTask = null;
            }

            writeTCTask = new writeTaskTC();
            Utils.executeAsyncTask(writeTCTask);
        }
    }

    private void checkSwitchPP() {
        if (checkOnline()) {
            Log.e("SwitchPP", "true");
            if (writePPTask != null) {
                writePPTask.cancel(true);
                writePPTask = null;
            }

            writePPTask = new writeTaskPP();
            Utils.executeAsyncTask(writePPTask);
        }
    }

    private void checkPresetPP() {
        if (checkOnline()) {
            Log.e("PresetPP", "true");
            if (writePresetPPTask != null) {
                writePresetPPTask.cancel(true);
                writePresetPPTask = null;
            }

            writePresetPPTask = new writeTaskPresetPP();
            Utils.executeAsyncTask(writePresetPPTask);
        }
    }

    private void checkUpdateSwitch() {
        if (checkOnline()) {
            Log.e("UpdateSwitch", "true");
            if (writeSwitchTask != null) {
                writeSwitchTask.cancel(true);
                writeSwitchTask = null;
            }

            writeSwitchTask = new writeTaskSwitch();
            Utils.executeAsyncTask(writeSwitchTask);
        }
    }

    /**
     * Posts a switch command. For SE and TC main types both fields carry the main type. For other
     * main types only type is set, from the sensor-type code, and maintype is sent empty.
     */
    private class writeTaskSwitch extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Switch Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            int scanNo = prefs.getInt("UpdateSwitchNo", 1);
            String cid = getCentralID(scanNo);
            String updatetime =  "" + System.currentTimeMillis();

            int newState = prefs.getBoolean("writeSwitchSensorState", true)?1:0;

            int pos = prefs.getInt("WaitingForSwitchSensorPos", 0);
            int mainType = prefs.getInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS);
            int sensorType = prefs.getInt("writeSwitchSensorType", 0);

            String typeSensor;
            String mainTypeSensor;

            // Main type 5 sends "se" and main type 3 sends "tc" for both fields, whatever the
            // sensor type.
            if (mainType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
                typeSensor = "se";
                mainTypeSensor = typeSensor;
            } else if (mainType == GeneralFunctions.MAIN_SENSOR_TYPE_TC) {
                typeSensor = "tc";
                mainTypeSensor = typeSensor;
            } else {
                if (sensorType == GeneralFunctions.SENSOR_TYPE_AIS) {
                    typeSensor = "ais";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                    typeSensor = "temp";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                    typeSensor = "hum";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                    typeSensor = "light";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_MOTION) {
                    typeSensor = "motion";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_FIRE) {
                    typeSensor = "fire";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_3G) {
                    typeSensor = "3g";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_SABOTAGE) {
                    typeSensor = "sabotage";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_MAGNET) {
                    typeSensor = "magnet";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_USB) {
                    typeSensor = "usb";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_USB2) {
                    typeSensor = "usb2";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_IR) {
                    typeSensor = "ir";
                    mainTypeSensor = "";
                } else if (sensorType == GeneralFunctions.SENSOR_TYPE_EMERGENCY) {
                    typeSensor = "emergency";
                    mainTypeSensor = "";
                } else {
                    typeSensor = "";
                    mainTypeSensor = "";
                }
            }

            httpVars.put("cid", cid);
            httpVars.put("updatetime", updatetime);

            // newstate is sent as "1" or "0". Example: mainType 1 with sensorType 8 sends maintype
            // "" and type "magnet".
            httpVars.put("maintype", mainTypeSensor);
            httpVars.put("type", typeSensor);
            httpVars.put("pos", "" + pos);
            httpVars.put("newstate", "" + newState);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/switchsensor.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Switch", "Success");
            }
        }

    }

    /**
     * Switches one TC device. Its central, position and MID come from the WaitingForSwitchTC*
     * keys, and its new state from writeSwitchTCState, which defaults to on.
     */
    private class writeTaskTC extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write TC Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            String updatetime =  "" + System.currentTimeMillis();

            int newState = prefs.getBoolean("writeSwitchTCState", true)?1:0;

            // Unlike the slot-based tasks, the central ID is taken directly from the
            // pending-switch keys, not through getCentralID.
            String waitingTCCid = prefs.getString("WaitingForSwitchTCCentral", "");
            int pos = prefs.getInt("WaitingForSwitchTCPos", 0);
            int MID = prefs.getInt("WaitingForSwitchTCMID", 0);



            httpVars.put("cid", waitingTCCid);
            httpVars.put("updatetime", updatetime);
            httpVars.put("pos", "" + pos);
            httpVars.put("mid", "" + MID);
            httpVars.put("newstate", "" + newState);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/switchtc.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write TC", "Success");
            }
        }

    }

    /**
     * The PP counterpart of writeTaskTC: the same fields, read from the WaitingForSwitchPP* keys
     * and writeSwitchPPState.
     */
    private class writeTaskPP extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write PP Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            String updatetime =  "" + System.currentTimeMillis();

            int newState = prefs.getBoolean("writeSwitchPPState", true)?1:0;

            String waitingPPCid = prefs.getString("WaitingForSwitchPPCentral", "");
            int pos = prefs.getInt("WaitingForSwitchPPPos", 0);
            int MID = prefs.getInt("WaitingForSwitchPPMID", 0);



            httpVars.put("cid", waitingPPCid);
            httpVars.put("updatetime", updatetime);
            httpVars.put("pos", "" + pos);
            httpVars.put("mid", "" + MID);
            httpVars.put("newstate", "" + newState);

            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/switchpp.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write PP", "Success");
            }
        }

    }

    /**
     * Sends a preset time for one TC device, identified by central, position and MID. The time is
     * sent as an integer string, defaulting to 0.
     */
    private class writeTaskPresetTC extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Preset TC Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            String updatetime =  "" + System.currentTimeMillis();

            int presetTime = prefs.getInt("WaitingForPresetTCTime", 0);
            String waitingPresetTCCid = prefs.getString("WaitingForPresetTCCentral", "");
            int pos = prefs.getInt("WaitingForPresetTCPos", 0);
            int MID = prefs.getInt("WaitingForPresetTCMID", 0);



            httpVars.put("cid", waitingPresetTCCid);
            httpVars.put("updatetime", updatetime);
            httpVars.put("pos", "" + pos);
            httpVars.put("mid", "" + MID);
            httpVars.put("presettime", "" + presetTime);


            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/setpresettc.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Preset TC", "Success");
            }
        }

    }

    /**
     * The PP counterpart of writeTaskPresetTC, reading the WaitingForPresetPP* keys.
     */
    private class writeTaskPresetPP extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Preset PP Task", "Started");
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            HashMap<String, String> httpVars = new HashMap<>();

            String updatetime =  "" + System.currentTimeMillis();

            String waitingPresetPPCid = prefs.getString("WaitingForPresetPPCentral", "");
            int pos = prefs.getInt("WaitingForPresetPPPos", 0);
            int MID = prefs.getInt("WaitingForPresetPPMID", 0);
            int presetTime = prefs.getInt("WaitingForPresetPPTime", 0);


            httpVars.put("cid", waitingPresetPPCid);
            httpVars.put("updatetime", updatetime);
            httpVars.put("pos", "" + pos);
            httpVars.put("mid", "" + MID);
            httpVars.put("presettime", "" + presetTime);


            try {
                URL url = new URL(prefs.getString("ServerURL", "https://sensor-backend.example") + "/i/ais/setpresetpp.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(httpVars));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 1;
        }


        @Override
        protected void onPostExecute(Integer uploadStatus) {
            if (uploadStatus == 0) {
                Log.e("Write Preset PP", "Success");
            }
        }

    }

    /**
     * Slot 1 uses the unsuffixed key, so central IDs live under centralID, centralID2, centralID3
     * and so on. A missing slot yields an empty string.
     */
    private String getCentralID(int scanNo) {
        String centralIDNo = "centralID" + scanNo;
        if (scanNo == 1) {
            centralIDNo = "centralID";
        }

        return prefs.getString(centralIDNo, "");
    }




    /**
     * Builds a message notification from the last plain message: central from LastCID and the
     * text, time and position from keys suffixed with that central's number.
     */
    private void showNewNotification() {
        String central = prefs.getString("LastCID", "");
        int sensor = prefs.getInt("LastFID", 0);
        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

        int pos = prefs.getInt("LastMessagePos"+cNo, 0);
        long time = prefs.getLong("LastMessageTime"+cNo, 0);

        String description = prefs.getString("LastMessageText"+cNo, "");
        int messageType = GeneralFunctions.MAIN_SENSOR_TYPE_AIS;

        addNewNotification(pos, central, sensor, time, description, messageType);
    }

    /**
     * The SE counterpart: the same lookups on the SE keys, and messageType
     * MAIN_SENSOR_TYPE_SENSOR selects the SE numbering.
     */
    private void showNewSENotification() {
        String central = prefs.getString("LastCIDSE", "");
        int sensor = prefs.getInt("LastFIDSE", 0);
        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

        int pos = prefs.getInt("LastMessagePosSE"+cNo, 0);
        long time = prefs.getLong("LastMessageTimeSE"+cNo, 0);

        String description = prefs.getString("LastMessageTextSE"+cNo, "");
        int messageType = GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR;

        addNewNotification(pos, central, sensor, time, description, messageType);
    }

    /**
     * Reads the same keys as showNewNotification but posts under the alarm title.
     */
    private void showNewAlarmNotification() {
        String central = prefs.getString("LastCID", "");
        int sensor = prefs.getInt("LastFID", 0);
        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

        int pos = prefs.getInt("LastMessagePos"+cNo, 0);
        long time = prefs.getLong("LastMessageTime"+cNo, 0);

        String description = prefs.getString("LastMessageText"+cNo, "");
        int messageType = GeneralFunctions.MAIN_SENSOR_TYPE_AIS;

        addAlarmNotification(pos, central, sensor, time, description, messageType);
    }

    /**
     * The SE variant of the alarm notification, with messageType MAIN_SENSOR_TYPE_SENSOR.
     */
    private void showNewSEAlarmNotification() {
        String central = prefs.getString("LastCIDSE", "");
        int sensor = prefs.getInt("LastFIDSE", 0);
        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);

        int pos = prefs.getInt("LastMessagePosSE"+cNo, 0);
        long time = prefs.getLong("LastMessageTimeSE"+cNo, 0);

        String description = prefs.getString("LastMessageTextSE"+cNo, "");
        int messageType = GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR;

        addAlarmNotification(pos, central, sensor, time, description, messageType);
    }

    /**
     * Builds the text "description - caption (number)". For MAIN_SENSOR_TYPE_SENSOR it uses the SE
     * caption key, the MID minus 100 and an SE suffix; for any other value it uses the plain
     * caption and MID.
     */
    private void addAlarmNotification(int pos, String central, int sensor, long time, String description, int messageType) {
        int uniqueID = notificationID + (int) (System.currentTimeMillis() / 1000000000); //get a somewhat unique number for this notification

        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);
        int MID;
        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            MID = GeneralFunctions.getSensorSEMID(getApplicationContext(), central, pos);
            MID -= 100;
        } else {
            MID = GeneralFunctions.getSensorMID(getApplicationContext(), central, pos);
        }
        // Example: SE MID 112 becomes 12, giving "12SE". Plain MID 4 gives "04".
        String sensorNo = MID + "";
        if (MID < 10) {
            sensorNo = "0"+MID;
        }
        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            sensorNo += "SE";
        }

        String content;

        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            content = description + " - " + prefs.getString("sensorSE" + pos + cNo + "Caption", "") +
                    " (" + sensorNo + ")";
        } else {
            content = description + " - " + prefs.getString("sensor" + pos + cNo + "Caption", "") +
                    " (" + sensorNo + ")";
        }


        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueID, notificationIntent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Both the alarm and message notifications use channel "my_channel_03". Creating a channel
        // with an existing ID updates its name instead of adding a second one, so the name shown
        // is the one registered last.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_03";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "AIS Alarm Notification",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("no sound");
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            channel.setSound(null, null);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.alarm_message))
                    .setContentText(content)
                    .setWhen(time)
                    .setPriority(3)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) //dismiss the notification on click
                    .setSound(null)
                    .setVibrate(null)
                    .build();
            // Always posted with id 0, so each new alarm or message notification replaces the one
            // before it.
            notificationManager.notify(0, notification);

        }else {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.alarm_message))
                    .setContentText(content)
                    .setWhen(time)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) //dismiss the notification on click
                    .setSound(null)
                    .setVibrate(null)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);
        }
    }

    /**
     * The same construction as addAlarmNotification, differing only in the channel name and the
     * title resource.
     */
    private void addNewNotification(int pos, String central, int sensor, long time, String description, int messageType) {
        int uniqueID = notificationID + (int) (System.currentTimeMillis() / 1000000000); //get a somewhat unique number for this notification

        String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), central);
        int MID;
        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            MID = GeneralFunctions.getSensorSEMID(getApplicationContext(), central, pos);
            MID -= 100;
        } else {
            MID = GeneralFunctions.getSensorMID(getApplicationContext(), central, pos);
        }
        String sensorNo = MID + "";
        if (MID < 10) {
            sensorNo = "0"+MID;
        }
        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            sensorNo += "SE";
        }

        String content;

        if (messageType == GeneralFunctions.MAIN_SENSOR_TYPE_SENSOR) {
            content = description + " - " + prefs.getString("sensorSE" + pos + cNo + "Caption", "") +
                    " (" + sensorNo + ")";
        } else {
            content = description + " - " + prefs.getString("sensor" + pos + cNo + "Caption", "") +
                    " (" + sensorNo + ")";
        }


        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueID, notificationIntent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_03";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "AIS Notification",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("no sound");
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            channel.setSound(null, null);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.sensor_message))
                    .setContentText(content)
                    .setWhen(time)
                    .setPriority(3)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) //dismiss the notification on click
                    .setSound(null)
                    .setVibrate(null)
                    .build();
            // Shares id 0 with the alarm notification, so a message replaces a shown alarm and an
            // alarm replaces a shown message.
            notificationManager.notify(0, notification);

        }else {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.sensor_message))
                    .setContentText(content)
                    .setWhen(time)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.notify_icon2)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) //dismiss the notification on click
                    .setSound(null)
                    .setVibrate(null)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Shows the function text as a long toast; it plays no sound.
     */
    private void startAlarmSeqSilent(String functionText) {
        Toast.makeText(getApplicationContext(), functionText, Toast.LENGTH_LONG).show();
    }

    /**
     * Records the alarm details in prefs, marks the alarm active, signals other components, plays
     * a 15 s alarm sound and, when the screen is off, starts GhostActivity.
     */
    private void startAlarmSeqLocal(String funcText, String central, int no) {
        long time = System.currentTimeMillis();

        prefs.edit().putString("LastAlarmFunction", funcText).commit();
        prefs.edit().putInt("LastAlarmSensor", no).commit();
        prefs.edit().putString("LastAlarmCentral", central).commit();
        prefs.edit().putLong("LastAlarmStart", time).commit();

        prefs.edit().putBoolean("AlarmActive", true).commit();

        // SharedPreferences reports only actual changes, so writing false before true makes
        // listeners on startAlarm and startAlarm2 see a change to true even if the key was already
        // true.
        prefs.edit().putBoolean("startAlarm", false).commit();
        prefs.edit().putBoolean("startAlarm", true).commit();

        prefs.edit().putBoolean("startAlarm2", false).commit();
        prefs.edit().putBoolean("startAlarm2", true).commit();

        // A duration of 15 makes setSoundAlarm schedule stopAlarmSeqLocal after 15000 ms.
        playSoundAlarm(15);

        // isInteractive is false while the screen is off; only then is GhostActivity launched,
        // without an animation.
        if (!pm.isInteractive()) {
            Intent ghostActivityIntent = getIntent(getApplicationContext(), GhostActivity.class);
            ghostActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(ghostActivityIntent);
        }
    }

    /**
     * Stops only the alarmSound player. AlarmActive and the other stored alarm keys are
     * left unchanged.
     */
    private void stopAlarmSeqLocal() {
        stopSounds();
    }

    /**
     * Gives the thread its own message loop. loopHandler is assigned inside run, so it is null
     * until the thread has started and reached that line.
     */
    public class LooperThread extends Thread {
        public Handler loopHandler;
        @Override
        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            loopHandler = new Handler();

            Looper.loop();
        }
    }

    /**
     * Plays ping for 1 and pong for anything else after 200 ms, and only when full audio focus is
     * granted. Unlike the other sound paths, it does not switch on the speaker.
     */
    public void playSoundSwitch(int pingPong){
        int switchSound = pingPong==SWITCH_SOUND_ON?R.raw.ping:R.raw.pong;

        audioManager.setMode(AudioManager.MODE_NORMAL);

        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSoundHandler = new Handler();
            playSoundRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    AllInReceiverService.this.setSoundSwitch(switchSound);
                }
            };

            playSoundHandler.postDelayed(playSoundRunnable, 200);
        }
    }

    /**
     * Another one-shot player in oneShotSound, so a switch sound leaves the alarm player alone.
     */
    public void setSoundSwitch(int soundRes){

        if (oneShotSound != null) {
            oneShotSound.release();
        }
        oneShotSound = MediaPlayer.create(getApplicationContext(), soundRes);
        oneShotSound.start();
        oneShotSound.setLooping(false);
    }

}
