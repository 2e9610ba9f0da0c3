/*
 * Displays and edits one sensor position of the selected central, working almost entirely through
 * SharedPreferences. onCreate reads the stored per-sensor keys into switches, icons and
 * backgrounds, then wires every control. A device-side change shows a loading state or progress
 * dialog, writes its detail keys and a trigger key (false, then true), and posts a 15-second
 * Handler callback that undoes the loading state if no answer comes. prefsListener, registered
 * only between onStart and onStop, cancels that callback and redraws. Switch toggles are also
 * posted to the server on an AsyncTask, and onStart may load graph values into shared
 * GeneralFunctions maps.
 */
package com.obrirex.allinsensorreceiver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.flexbox.FlexboxLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one sensor of the current central: its sub-sensors with their switches, threshold
 * buttons, timer tiles and values. Each sub-sensor appears in a full entry field and a small one,
 * so a state change has to reach both views. Every per-sensor preference key is built as
 * "sensor" + lastPos + currCentralSNo + a suffix. With lastPos 3 and currCentralSNo "2", the
 * motion switch reads "sensor32SubSensorMotion". Changes to sensor state are not applied locally:
 * they are requested by writing "WaitingFor..." preferences, and confirmed when a matching
 * "...Finished" preference turns true.
 */
public class DeviceActivity extends AppCompatActivity {

    private boolean DEBUG = false;
    private boolean TESTING = false;

    private Toolbar toolbar;
    private ImageView backButton;
    private RelativeLayout mainBackground;
    private LinearLayout autoRefreshContainer;
    private TextView lastMessagesText;

    private LinearLayout entryField3GSmall;
    private LinearLayout entryFieldMotionSmall;
    private LinearLayout entryFieldSmokeSmall;
    private RelativeLayout timerButton3G;
    private RelativeLayout timerButtonMotion;
    private RelativeLayout timerButtonSmoke;
    private RelativeLayout loadingTimer3G;
    private RelativeLayout loadingTimerMotion;
    private RelativeLayout loadingTimerSmoke;
    private ImageView pictoTimer3GOn;
    private ImageView pictoTimerMotionOn;
    private ImageView pictoTimerSmokeOn;
    private ImageView pictoTimer3GOff;
    private ImageView pictoTimerMotionOff;
    private ImageView pictoTimerSmokeOff;
    private ImageView pictoTimer3GOn2;
    private ImageView pictoTimerMotionOn2;
    private ImageView pictoTimerSmokeOn2;
    private ImageView gyrIconTimer;
    private ImageView motionIconTimer;
    private ImageView smokeIconTimer;
    private LinearLayout entryFieldMotion;
    private LinearLayout entryFieldSabotage;
    private LinearLayout entryFieldMagnet;
    private LinearLayout entryFieldDaylight;
    private LinearLayout entryFieldTemperature;
    private LinearLayout entryFieldHumidity;
    private LinearLayout entryFieldSmoke;
    private LinearLayout entryField3G;
    private LinearLayout entryFieldRTC;
    private LinearLayout entryFieldUSB;
    private LinearLayout entryFieldUSB2;
    private LinearLayout entryFieldIR;
    private LinearLayout entryFieldEmergency;
    private LinearLayout entryFieldEmergencySmall;
    private LinearLayout entryFieldSabotageSmall;
    private LinearLayout entryFieldMagnetSmall;
    private LinearLayout entryFieldDaylightSmall;
    private LinearLayout entryFieldTemperatureSmall;
    private LinearLayout entryFieldHumiditySmall;
    private LinearLayout entryFieldRTCSmall;
    private LinearLayout entryFieldUSBSmall;
    private LinearLayout entryFieldUSB2Small;
    private LinearLayout entryFieldIRSmall;
    private FlexboxLayout FlexLayout;
    private RelativeLayout sensorMessagesButton;

    private SwitchCompat SwitcherMotion;
    private SwitchCompat SwitcherMotionAlarm;
    private SwitchCompat SwitcherSabotage;
    private SwitchCompat SwitcherSabotageAlarm;
    private SwitchCompat SwitcherMagnet;
    private SwitchCompat SwitcherMagnetAlarm;
    private SwitchCompat SwitcherDaylight;
    private SwitchCompat SwitcherDaylightAlarm;
    private SwitchCompat SwitcherTemperature;
    private SwitchCompat SwitcherTemperatureAlarm;
    private SwitchCompat SwitcherHumidity;
    private SwitchCompat SwitcherHumidityAlarm;
    private SwitchCompat SwitcherSmoke;
    private SwitchCompat SwitcherSmokeAlarm;
    private SwitchCompat Switcher3G;
    private SwitchCompat Switcher3GAlarm;
    private SwitchCompat SwitcherRTC;
    private SwitchCompat SwitcherUSB;
    private SwitchCompat SwitcherUSBAlarm;
    private SwitchCompat SwitcherUSB2;
    private SwitchCompat SwitcherUSB2Alarm;
    private SwitchCompat SwitcherIR;
    private SwitchCompat SwitcherIRAlarm;
    private SwitchCompat SwitcherEmergency;
    private SwitchCompat SwitcherEmergencyAlarm;

    private ImageView emergencyIconAlarm;
    private ImageView emergencyIconLog;
    private ImageView daylightIconAlarm;
    private ImageView daylightIconLog;
    private ImageView temperatureIconAlarm;
    private ImageView temperatureIconLog;
    private ImageView humidityIconAlarm;
    private ImageView humidityIconLog;

    private ImageView motionIconAlarm;
    private ImageView motionIconLog;
    private ImageView irIconAlarm;
    private ImageView irIconLog;
    private ImageView sabotageIconAlarm;
    private ImageView sabotageIconLog;
    private ImageView gyrIconAlarm;
    private ImageView gyrIconLog;
    private ImageView magnetIconAlarm;
    private ImageView magnetIconLog;
    private ImageView smokeIconAlarm;
    private ImageView smokeIconLog;
    private ImageView usbIconAlarm;
    private ImageView usbIconLog;
    private ImageView usb2IconAlarm;
    private ImageView usb2IconLog;

    private TextView subSensorTemperatureValue;
    private TextView subSensorDaylightValue;
    private TextView subSensorHumidityValue;

    private TextView temperatureValueSmall;
    private TextView daylightValueSmall;
    private TextView humidityValueSmall;

    private Button thresholdButton1;
    private Button thresholdButton2;
    private Button thresholdButton3;
    private Button thresholdButton4;
    private Button thresholdButton4_1;
    private Button thresholdButton4_2;
    private Button thresholdButton4_3;
    private Button thresholdButton5;
    private Button thresholdButton5_1;
    private Button thresholdButton5_2;
    private Button thresholdButton5_3;
    private Button thresholdButton6;
    private Button thresholdButton6_1;
    private Button thresholdButton6_2;
    private Button thresholdButton6_3;
    private Button thresholdButton7;
    private Button thresholdButton8;
    private Button thresholdButton8_1;
    private Button thresholdButton9;
    private Button autoRefreshButton;
    private Button thresholdButton10;

    private LinearLayout extraDataTemperature;
    private LinearLayout extraDataDaylight;
    private LinearLayout extraDataHumidity;

    private RelativeLayout loadingThresholdButton1;
    private RelativeLayout loadingButtonAutorefresh;
    private RelativeLayout loadingThresholdButton4;
    private RelativeLayout loadingThresholdButton4_2;
    private RelativeLayout loadingThresholdButton5;
    private RelativeLayout loadingThresholdButton5_2;
    private RelativeLayout loadingThresholdButton6;
    private RelativeLayout loadingThresholdButton6_2;
    private RelativeLayout loadingThresholdButton7;
    private RelativeLayout loadingThresholdButton8;
    private RelativeLayout loadingThresholdButton8_1;

    /**
     * Raw body of the last graph-values response. JsonGetValuesTask writes it on its worker
     * thread, and ListValues parses it on that same thread right after.
     */
    private String jsonResult;
    /**
     * Replaced by a new client on every JsonGetValuesTask run. That run's connection manager is
     * shut down in its finally block.
     */
    private HttpClient httpclient;

    /**
     * The single graph-values task. getGraphValues cancels the previous one before starting
     * another, so at most one is referenced at a time.
     */
    private JsonGetValuesTask getValuesTask;
    /**
     * The single switch-posting task. checkUpdateSwitch cancels the previous one before creating
     * the next.
     */
    writeTaskSwitch writeSwitchTask;

    /**
     * The four advertise handlers and the emergency handler are only cleaned up in onDestroy.
     * onStop leaves them scheduled.
     */
    private Handler advertiseHandler;
    private Runnable advertiseRunnable;

    private Handler advertiseHandler2;
    private Runnable advertiseRunnable2;

    private Handler fetchHandler1;
    private Runnable fetchRunnable1;

    private Handler fetchHandler2;
    private Runnable fetchRunnable2;

    private Handler fetchHandler3;
    private Runnable fetchRunnable3;

    private Handler fetchHandler4;
    private Runnable fetchRunnable4;

    /**
     * Carries the 15-second timeout of the three value-refresh buttons. Each press stores a new
     * Handler here. The fetch-finished branch and onStop remove only the callback of the one
     * stored last.
     */
    private Handler fetchHandler0;
    private Runnable fetchRunnable0;

    /**
     * Timeout of the most recent sub-sensor switch request. The "WaitingSwitchSensorFinished"
     * branch and onStop remove its callback and set the field to null, so null means no switch
     * timeout is known to be pending.
     */
    private Handler switchSensorHandler;
    private Runnable switchSensorRunnable;

    /**
     * Shared by every threshold dialog and by the 3G zeroing button. The Handler and Runnable
     * describe whichever of these requests was started last.
     */
    private Handler thresholdHandler;
    private Runnable thresholdRunnable;

    private Handler advertiseHandler3;
    private Runnable advertiseRunnable3;

    private Handler advertiseHandler4;
    private Runnable advertiseRunnable4;

    /**
     * Timeout of the last timer-window request from showTimer. It is cleared by the timer-finished
     * branch and by onStop.
     */
    private Handler setTimerHandler;
    private Runnable setTimerRunnable;

    private Handler emergencyButtonHandler;
    private Runnable emergencyButtonRunnable;

    private long waitingFetchUpdatesTime = 0;
    private boolean waitingFetchUpdates = false;

    /**
     * Type of the last refresh request, held in memory. The fetch-finished branch uses it to pick
     * which refresh button to restore. While it is still 0, no button is restored.
     */
    private int writeFetchValuesType;
    /**
     * writeSwitchSensorType and writeSwitchSensorState are read by writeTaskSwitch when it runs on
     * its worker thread, so the task sends whatever they hold at that moment. The timeout
     * runnables read writeSwitchSensorState to decide which way to flip the switch back.
     */
    private int writeSwitchSensorType;
    /**
     * The type code of the last threshold write: 1 temperature, 2 humidity, 3 daylight, 4 motion,
     * 5 fire, 6 accelerometer, 61 accelerometer zeroing.
     */
    private int writeSetThresholdsType;
    /**
     * Position of the shown sensor within the current central, read from "LastDeviceOpen" plus
     * currCentralSNo. It is the middle part of every per-sensor key, the "pos" field of switch
     * posts and the value of every WaitingFor...Pos key.
     */
    private int lastPos;
    /**
     * lastRangeLeft and lastRangeRight copy the daylight low and top levels the daylight dialog
     * opened with, after clamping to 10 and 85.
     */
    private int lastRangeLeft;
    private int lastRangeRight;

    /**
     * Central name from "CurrentCentral", captured once in onCreate. Switch requests use this
     * captured value for "WaitingForSwitchSensorCentral", while the other request handlers re-read
     * "CurrentCentral" when clicked.
     */
    private String currCentral;
    /**
     * Read once in onCreate. The request handlers read "CurrentCentralNo" again for their ...No
     * keys instead of using this field.
     */
    private int currCentralNo;
    /**
     * Suffix from GeneralFunctions.getCentralNo, appended directly after lastPos in every
     * per-sensor key.
     */
    private String currCentralSNo;
    /**
     * The app-wide "AllInReceiver_Prefs" store. It carries sensor state, outgoing requests and
     * their confirmations. Every write here uses commit, which writes synchronously on the calling
     * thread.
     */
    private SharedPreferences prefs;
    /**
     * Registered in onStart and unregistered in onStop. Confirmation keys that change while the
     * activity is stopped are therefore not handled by this activity.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private String lastMessageCode = "";
    private boolean emergencyOn = false;

    private boolean writeSwitchSensorState;
    /**
     * When true, the next sub-sensor switch change is treated as a display update. The listener
     * only recolours the entry and clears the flag, and sends no request. It is set before
     * programmatic setChecked calls in checkSensorSwitches and in the timeout runnables.
     */
    private boolean switchNoFunction = false;

    /**
     * JsonGetValuesTask sets gError to 1 when the request or parsing throws. gErrorCount counts
     * consecutive failures so that exactly one retry is made.
     */
    private int gError = 0;
    private int gErrorCount = 0;

    private Vibrator vib;

    /**
     * Static, so it is shared by every instance of this activity. When true, taps on the USB2 and
     * IR entries and resetSubsensorViews leave those two entries in their current form.
     */
    private static boolean NoTC;

    // sensor type
    final int SENSOR_TYPE_MOTION = 1;
    /**
     * These local numbers, from SENSOR_TYPE_MOTION onward, only select the section of
     * showThresholdSetDialog. They differ from the GeneralFunctions numbers used in the preference
     * protocol: here temperature is 5, while the waiting keys use
     * GeneralFunctions.SENSOR_TYPE_TEMPERATURE.
     */
    final int SENSOR_TYPE_SABOTAGE = 2;
    final int SENSOR_TYPE_MAGNET = 3;
    final int SENSOR_TYPE_DAYLIGHT = 4;
    final int SENSOR_TYPE_TEMPERATURE = 5;
    final int SENSOR_TYPE_HUMIDITY = 6;
    final int SENSOR_TYPE_SMOKE = 7;
    final int SENSOR_TYPE_3G = 8;
    final int SENSOR_TYPE_3G_ZERO = 80;
    final int SENSOR_TYPE_RTC = 9;
    final int SENSOR_TYPE_USB = 10;
    final int SENSOR_TYPE_IR = 11;

    /**
     * One progress dialog at a time. showProgress dismisses a showing one before creating the
     * next, and hideProgress dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the 15-second failure callback of setAutoRefreshTimer. hideProgress and onStop cancel
     * it as well. A switch confirmation or switch timeout that hides the progress dialog therefore
     * also drops a pending auto-refresh timeout.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;
    /**
     * Set by showProgress and cleared by hideProgress.
     */
    private boolean progressShown = false;

    /**
     * Non-null only from the opening of a daylight threshold dialog until its Set button.
     * setDayRangeBar does nothing while it is null, so "NewMessage3" events redraw the
     * current-value tick only during that span.
     */
    private RangeBar DayRangeBar = null;

    /**
     * Builds the screen in a fixed order: views, then the stored switch and flag states, then the
     * listeners. Because the switches are set before their listeners exist, the initial setChecked
     * calls send no requests and write no preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_main);
        // Phones are locked to portrait. Screens that isTablet counts as large or extra-large may
        // still rotate.
        if (!isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) findViewById(R.id.backButton);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        mainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
        sensorMessagesButton = (RelativeLayout) findViewById(R.id.sensorMessagesButton);
        lastMessagesText = (TextView) findViewById(R.id.lastMessagesText);
        entryFieldTemperature = (LinearLayout) findViewById(R.id.entryFieldTemp);
        entryFieldHumidity = (LinearLayout) findViewById(R.id.entryFieldHumidity);
        entryFieldMotion = (LinearLayout) findViewById(R.id.entryFieldMotion);
        entryFieldSmoke = (LinearLayout) findViewById(R.id.entryFieldSmoke);
        entryField3G = (LinearLayout) findViewById(R.id.entryField3G);
        entryFieldSabotage = (LinearLayout) findViewById(R.id.entryFieldSabotage);
        entryFieldMagnet = (LinearLayout) findViewById(R.id.entryFieldMagnet);
        entryFieldDaylight = (LinearLayout) findViewById(R.id.entryFieldDaylight);
        entryFieldRTC = (LinearLayout) findViewById(R.id.entryFieldRTC);
        entryFieldRTCSmall = (LinearLayout) findViewById(R.id.entryFieldRTCSmall);
        entryFieldUSB = (LinearLayout) findViewById(R.id.entryFieldUSB);
        entryFieldUSB2 = (LinearLayout) findViewById(R.id.entryFieldUSB2);
        entryFieldIR = (LinearLayout) findViewById(R.id.entryFieldIR);
        entryFieldEmergency = (LinearLayout) findViewById(R.id.entryFieldEmergency);
        entryFieldTemperatureSmall = (LinearLayout) findViewById(R.id.entryFieldTempSmall);
        entryFieldHumiditySmall = (LinearLayout) findViewById(R.id.entryFieldHumSmall);
        entryFieldMotionSmall = (LinearLayout) findViewById(R.id.entryFieldMotionSmall);
        entryFieldSmokeSmall = (LinearLayout) findViewById(R.id.entryFieldSmokeSmall);
        entryField3GSmall = (LinearLayout) findViewById(R.id.entryField3GSmall);
        entryFieldSabotageSmall = (LinearLayout) findViewById(R.id.entryFieldSabotageSmall);
        entryFieldMagnetSmall = (LinearLayout) findViewById(R.id.entryFieldMagnetSmall);
        entryFieldDaylightSmall = (LinearLayout) findViewById(R.id.entryFieldDaylightSmall);
        entryFieldUSBSmall = (LinearLayout) findViewById(R.id.entryFieldUSBSmall);
        entryFieldUSB2Small = (LinearLayout) findViewById(R.id.entryFieldUSB2Small);
        entryFieldIRSmall = (LinearLayout) findViewById(R.id.entryFieldIRSmall);
        entryFieldEmergencySmall = (LinearLayout) findViewById(R.id.entryFieldEmergencySmall);
        temperatureIconAlarm = (ImageView) findViewById(R.id.temperatureIconAlarm);
        temperatureIconLog = (ImageView) findViewById(R.id.temperatureIconLog);
        humidityIconAlarm = (ImageView) findViewById(R.id.humidityIconAlarm);
        humidityIconLog = (ImageView) findViewById(R.id.humidityIconLog);
        daylightIconAlarm = (ImageView) findViewById(R.id.daylightIconAlarm);
        daylightIconLog = (ImageView) findViewById(R.id.daylightIconLog);
        motionIconAlarm = (ImageView) findViewById(R.id.motionIconAlarm);
        motionIconLog = (ImageView) findViewById(R.id.motionIconLog);
        motionIconTimer = (ImageView) findViewById(R.id.motionIconTimer);
        smokeIconAlarm = (ImageView) findViewById(R.id.smokeIconAlarm);
        smokeIconLog = (ImageView) findViewById(R.id.smokeIconLog);
        smokeIconTimer = (ImageView) findViewById(R.id.smokeIconTimer);
        gyrIconAlarm = (ImageView) findViewById(R.id.gyrIconAlarm);
        gyrIconLog = (ImageView) findViewById(R.id.gyrIconLog);
        gyrIconTimer = (ImageView) findViewById(R.id.gyrIconTimer);
        sabotageIconAlarm = (ImageView) findViewById(R.id.sabotageIconAlarm);
        sabotageIconLog = (ImageView) findViewById(R.id.sabotageIconLog);
        magnetIconAlarm = (ImageView) findViewById(R.id.magnetIconAlarm);
        magnetIconLog = (ImageView) findViewById(R.id.magnetIconLog);
        usbIconAlarm = (ImageView) findViewById(R.id.usbIconAlarm);
        usbIconLog = (ImageView) findViewById(R.id.usbIconLog);
        usb2IconAlarm = (ImageView) findViewById(R.id.usb2IconAlarm);
        usb2IconLog = (ImageView) findViewById(R.id.usb2IconLog);
        irIconAlarm = (ImageView) findViewById(R.id.irIconAlarm);
        irIconLog = (ImageView) findViewById(R.id.irIconLog);
        emergencyIconAlarm = (ImageView) findViewById(R.id.emergencyIconAlarm);
        emergencyIconLog = (ImageView) findViewById(R.id.emergencyIconLog);
        autoRefreshContainer = (LinearLayout) findViewById(R.id.autoRefreshContainer);
        autoRefreshButton = (Button) findViewById(R.id.autoRefreshButton);
        loadingButtonAutorefresh = (RelativeLayout) findViewById(R.id.loadingButtonAutorefresh);
        subSensorTemperatureValue = (TextView) findViewById(R.id.subSensorTemperatureValue);
        subSensorHumidityValue = (TextView) findViewById(R.id.subSensorHumidityValue);
        subSensorDaylightValue = (TextView) findViewById(R.id.subSensorDaylightValue);
        temperatureValueSmall = (TextView) findViewById(R.id.tempSmallText);
        humidityValueSmall = (TextView) findViewById(R.id.humSmallText);
        daylightValueSmall = (TextView) findViewById(R.id.daylightSmallText);
        SwitcherTemperature = (SwitchCompat) findViewById(R.id.SwitcherTemp);
        SwitcherHumidity = (SwitchCompat) findViewById(R.id.SwitcherHumidity);
        SwitcherMotion = (SwitchCompat) findViewById(R.id.SwitcherMotion);
        SwitcherSmoke = (SwitchCompat) findViewById(R.id.SwitcherSmoke);
        Switcher3G = (SwitchCompat) findViewById(R.id.Switcher3G);
        SwitcherSabotage = (SwitchCompat) findViewById(R.id.SwitcherSabotage);
        SwitcherMagnet = (SwitchCompat) findViewById(R.id.SwitcherMagnet);
        SwitcherDaylight = (SwitchCompat) findViewById(R.id.SwitcherDaylight);
        SwitcherRTC = (SwitchCompat) findViewById(R.id.SwitcherRTC);
        SwitcherUSB = (SwitchCompat) findViewById(R.id.SwitcherUSB);
        SwitcherUSB2 = (SwitchCompat) findViewById(R.id.SwitcherUSB2);
        SwitcherIR = (SwitchCompat) findViewById(R.id.SwitcherIR);
        SwitcherEmergency = (SwitchCompat) findViewById(R.id.SwitcherEmergency);
        SwitcherTemperatureAlarm = (SwitchCompat) findViewById(R.id.SwitcherTempAlarm);
        SwitcherHumidityAlarm = (SwitchCompat) findViewById(R.id.SwitcherHumAlarm);
        SwitcherMotionAlarm = (SwitchCompat) findViewById(R.id.SwitcherMotionAlarm);
        SwitcherSmokeAlarm = (SwitchCompat) findViewById(R.id.SwitcherSmokeAlarm);
        Switcher3GAlarm = (SwitchCompat) findViewById(R.id.Switcher3GAlarm);
        SwitcherSabotageAlarm = (SwitchCompat) findViewById(R.id.SwitcherSabotageAlarm);
        SwitcherMagnetAlarm = (SwitchCompat) findViewById(R.id.SwitcherMagnetAlarm);
        SwitcherDaylightAlarm = (SwitchCompat) findViewById(R.id.SwitcherDaylightAlarm);
        SwitcherUSBAlarm = (SwitchCompat) findViewById(R.id.SwitcherUSBAlarm);
        SwitcherUSB2Alarm = (SwitchCompat) findViewById(R.id.SwitcherUSB2Alarm);
        SwitcherIRAlarm = (SwitchCompat) findViewById(R.id.SwitcherIRAlarm);
        SwitcherEmergencyAlarm = (SwitchCompat) findViewById(R.id.SwitcherEmergencyAlarm);
        thresholdButton1 = (Button) findViewById(R.id.thresholdButton1);
        thresholdButton2 = (Button) findViewById(R.id.thresholdButton2);
        thresholdButton3 = (Button) findViewById(R.id.thresholdButton3);
        thresholdButton4 = (Button) findViewById(R.id.thresholdButton4);
        thresholdButton4_1 = (Button) findViewById(R.id.thresholdButton4_1);
        thresholdButton4_2 = (Button) findViewById(R.id.thresholdButton4_2);
        thresholdButton4_3 = (Button) findViewById(R.id.thresholdButton4_3);
        thresholdButton5 = (Button) findViewById(R.id.thresholdButton5);
        thresholdButton5_1 = (Button) findViewById(R.id.thresholdButton5_1);
        thresholdButton5_2 = (Button) findViewById(R.id.thresholdButton5_2);
        thresholdButton5_3 = (Button) findViewById(R.id.thresholdButton5_3);
        thresholdButton6 = (Button) findViewById(R.id.thresholdButton6);
        thresholdButton6_1 = (Button) findViewById(R.id.thresholdButton6_1);
        thresholdButton6_2 = (Button) findViewById(R.id.thresholdButton6_2);
        thresholdButton6_3 = (Button) findViewById(R.id.thresholdButton6_3);
        thresholdButton7 = (Button) findViewById(R.id.thresholdButton7);
        thresholdButton8 = (Button) findViewById(R.id.thresholdButton8);
        thresholdButton8_1 = (Button) findViewById(R.id.thresholdButton8_1);
        thresholdButton9 = (Button) findViewById(R.id.thresholdButton9);
        thresholdButton10 = (Button) findViewById(R.id.thresholdButton10);
        timerButtonMotion = (RelativeLayout) findViewById(R.id.timerButtonMotion);
        timerButton3G = (RelativeLayout) findViewById(R.id.timerButton3G);
        timerButtonSmoke = (RelativeLayout) findViewById(R.id.timerButtonSmoke);
        pictoTimerMotionOff = (ImageView) findViewById(R.id.pictoTimerMotionOff);
        pictoTimerMotionOn = (ImageView) findViewById(R.id.pictoTimerMotionOn);
        pictoTimerMotionOn2 = (ImageView) findViewById(R.id.pictoTimerMotionOn2);
        pictoTimer3GOff = (ImageView) findViewById(R.id.pictoTimer3GOff);
        pictoTimer3GOn = (ImageView) findViewById(R.id.pictoTimer3GOn);
        pictoTimer3GOn2 = (ImageView) findViewById(R.id.pictoTimer3GOn2);
        pictoTimerSmokeOff = (ImageView) findViewById(R.id.pictoTimerSmokeOff);
        pictoTimerSmokeOn = (ImageView) findViewById(R.id.pictoTimerSmokeOn);
        pictoTimerSmokeOn2 = (ImageView) findViewById(R.id.pictoTimerSmokeOn2);
        loadingThresholdButton4_2 = (RelativeLayout) findViewById(R.id.loadingThresholdButton4_2);
        loadingThresholdButton5_2 = (RelativeLayout) findViewById(R.id.loadingThresholdButton5_2);
        loadingThresholdButton6_2 = (RelativeLayout) findViewById(R.id.loadingThresholdButton6_2);
        loadingThresholdButton1 = (RelativeLayout) findViewById(R.id.loadingThresholdButton1);
        loadingThresholdButton4 = (RelativeLayout) findViewById(R.id.loadingThresholdButton4);
        loadingThresholdButton5 = (RelativeLayout) findViewById(R.id.loadingThresholdButton5);
        loadingThresholdButton6 = (RelativeLayout) findViewById(R.id.loadingThresholdButton6);
        loadingThresholdButton7 = (RelativeLayout) findViewById(R.id.loadingThresholdButton7);
        loadingThresholdButton8 = (RelativeLayout) findViewById(R.id.loadingThresholdButton8);
        loadingThresholdButton8_1 = (RelativeLayout) findViewById(R.id.loadingThresholdButton8_1);
        loadingTimerMotion = (RelativeLayout) findViewById(R.id.loadingTimerMotion);
        loadingTimer3G = (RelativeLayout) findViewById(R.id.loadingTimer3G);
        loadingTimerSmoke = (RelativeLayout) findViewById(R.id.loadingTimerSmoke);
        // These reads define the key parts used from here on. currCentralSNo is derived from the
        // stored central name, and lastPos is kept per central under "LastDeviceOpen" plus that
        // suffix, defaulting to position 0.
        currCentralNo = prefs.getInt("CurrentCentralNo", 1);
        currCentral = prefs.getString("CurrentCentral", "");
        currCentralSNo = GeneralFunctions.getCentralNo(getApplicationContext(), currCentral);
        lastPos = prefs.getInt("LastDeviceOpen" + currCentralSNo, 0);
        // Opens the auto-refresh dialog. The choice is sent as a request and confirmed through
        // "WaitingForSetAutorefreshFinished".
        autoRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setAutoRefreshTimer();
            }
        });
        // Reset the daylight level thresholds to their defaults if any of them differs
        if (prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDarkLevel", 5) != 5 || prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDuskLevel", 30) != 30 || prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDaylightLevel", 87) != 87 || prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightBrightsunLevel", 127) != 127) {
            prefs.edit().putInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDarkLevel", 5).commit();
            prefs.edit().putInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDuskLevel", 30).commit();
            prefs.edit().putInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDaylightLevel", 87).commit();
            prefs.edit().putInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightBrightsunLevel", 127).commit();
            int dldown = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightLowLevel", 25);
            int dltop = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightTopLevel", 80);
        }
        // A key that was never written reads as on for a sub-sensor switch and as off for the
        // loud-alarm and timer flags.
        boolean valueSwitc_temp = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        boolean valueSwitc_humidity = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        boolean valueSwitc_motion = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotion", true);
        boolean valueSwitc_smoke = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmoke", true);
        boolean valueSwitc_3g = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        boolean valueSwitc_sabotage = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSabotage", true);
        boolean valueSwitc_magnet = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMagnet", true);
        boolean valueSwitc_daylight = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        boolean valueSwitc_rtc = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorRTC", true);
        boolean valueSwitc_usb = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB", true);
        boolean valueSwitc_usb2 = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB2", true);
        boolean valueSwitc_ir = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorIR", true);
        boolean valueSwitc_em = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorEmergency", true);
        boolean valueSwitcTimer_motion = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimer", false);
        boolean valueSwitcTimer_3g = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3GTimer", false);
        boolean valueSwitcAlarm_temp = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperatureLoudAlarm", false);
        boolean valueSwitcAlarm_humidity = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidityLoudAlarm", false);
        boolean valueSwitcAlarm_motion = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotionLoudAlarm", false);
        boolean valueSwitcAlarm_smoke = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmokeLoudAlarm", false);
        boolean valueSwitcAlarm_3g = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3GLoudAlarm", false);
        boolean valueSwitcAlarm_sabotage = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSabotageLoudAlarm", false);
        boolean valueSwitcAlarm_magnet = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMagnetLoudAlarm", false);
        boolean valueSwitcAlarm_daylight = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylightLoudAlarm", false);
        boolean valueSwitcAlarm_usb = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSBLoudAlarm", false);
        boolean valueSwitcAlarm_usb2 = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB2LoudAlarm", false);
        boolean valueSwitcAlarm_ir = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorIRLoudAlarm", false);
        boolean valueSwitcAlarm_em = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorEmergencyLoudAlarm", false);
        boolean valueConnectPower = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "PowerConnected", true);
        // These calls run before any listener is attached below, so they change only what the
        // switches show.
        SwitcherTemperature.setChecked(valueSwitc_temp);
        SwitcherHumidity.setChecked(valueSwitc_humidity);
        SwitcherMotion.setChecked(valueSwitc_motion);
        SwitcherSmoke.setChecked(valueSwitc_smoke);
        Switcher3G.setChecked(valueSwitc_3g);
        SwitcherSabotage.setChecked(valueSwitc_sabotage);
        SwitcherMagnet.setChecked(valueSwitc_magnet);
        SwitcherDaylight.setChecked(valueSwitc_daylight);
        SwitcherRTC.setChecked(valueSwitc_rtc);
        SwitcherUSB.setChecked(valueSwitc_usb);
        SwitcherUSB2.setChecked(valueSwitc_usb2);
        SwitcherIR.setChecked(valueSwitc_ir);
        SwitcherEmergency.setChecked(valueSwitc_em);
        SwitcherTemperatureAlarm.setChecked(valueSwitcAlarm_temp);
        SwitcherHumidityAlarm.setChecked(valueSwitcAlarm_humidity);
        SwitcherMotionAlarm.setChecked(valueSwitcAlarm_motion);
        SwitcherSmokeAlarm.setChecked(valueSwitcAlarm_smoke);
        Switcher3GAlarm.setChecked(valueSwitcAlarm_3g);
        SwitcherSabotageAlarm.setChecked(valueSwitcAlarm_sabotage);
        SwitcherMagnetAlarm.setChecked(valueSwitcAlarm_magnet);
        SwitcherDaylightAlarm.setChecked(valueSwitcAlarm_daylight);
        SwitcherUSBAlarm.setChecked(valueSwitcAlarm_usb);
        SwitcherUSB2Alarm.setChecked(valueSwitcAlarm_usb2);
        SwitcherIRAlarm.setChecked(valueSwitcAlarm_ir);
        SwitcherEmergencyAlarm.setChecked(valueSwitcAlarm_em);
        // Only the motion and 3G timer icons are set here. checkSensorSwitches, reached through
        // updateValues in onStart, later sets all three timer icons, smoke included.
        if (valueSwitcTimer_motion) {
            motionIconTimer.setVisibility(View.VISIBLE);
        }
        if (valueSwitcTimer_3g) {
            gyrIconTimer.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_temp) {
            temperatureIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_humidity) {
            humidityIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_daylight) {
            daylightIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_motion) {
            motionIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_smoke) {
            smokeIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_3g) {
            gyrIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_sabotage) {
            sabotageIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_magnet) {
            magnetIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_usb) {
            usbIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_usb2) {
            usb2IconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_ir) {
            irIconAlarm.setVisibility(View.VISIBLE);
        }
        if (valueSwitcAlarm_em) {
            emergencyIconAlarm.setVisibility(View.VISIBLE);
        }
        // Sub-sensor type numbers, as GeneralFunctions names them: 1 temperature, 2 humidity, 3 daylight, 4
        // motion, 5 smoke, 6 3G, 7 sabotage, 8 magnet, 9 USB, 10 USB2, 11 IR, 12 emergency. The
        // same numbers are written as "WaitingForSwitchSensorType" and read back when the switch
        // finishes.
        if (!valueSwitc_temp) {
            // disableSensorBackground greys both entry views and disables the main and _2 buttons
            // of the type. The _1 buttons are disabled only in this start-up block.
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE);
            thresholdButton5.setEnabled(false);
            thresholdButton5_1.setEnabled(false);
            thresholdButton5_2.setEnabled(false);
        }
        if (!valueSwitc_humidity) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY);
            thresholdButton6.setEnabled(false);
            thresholdButton6_1.setEnabled(false);
            thresholdButton6_2.setEnabled(false);
        }
        if (!valueSwitc_daylight) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT);
            thresholdButton4.setEnabled(false);
            thresholdButton4_1.setEnabled(false);
            thresholdButton4_2.setEnabled(false);
        }
        if (!valueSwitc_motion) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION);
            thresholdButton1.setEnabled(false);
        }
        if (!valueSwitc_smoke) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE);
            thresholdButton7.setEnabled(false);
        }
        if (!valueSwitc_3g) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G);
            thresholdButton8.setEnabled(false);
            thresholdButton8_1.setEnabled(false);
        }
        if (!valueSwitc_sabotage) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE);
        }
        if (!valueSwitc_magnet) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET);
        }
        // RTC has no GeneralFunctions type and sends no device request. Only its full entry is
        // greyed here, while its switch listener below recolours both the full and the small RTC
        // entry.
        if (!valueSwitc_rtc) {
            entryFieldRTC.setBackgroundResource(R.drawable.entry_layout2_disabled);
            thresholdButton9.setEnabled(false);
        }
        if (!valueSwitc_usb) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB);
        }
        if (!valueSwitc_usb2) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2);
        }
        if (!valueSwitc_ir) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR);
            thresholdButton10.setEnabled(false);
        }
        if (!valueSwitc_em) {
            disableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY);
        }
        // Loud-alarm switches change only the local preference and the alarm icon. Nothing is sent
        // and no confirmation is awaited, unlike the sub-sensor switches further down.
        SwitcherTemperatureAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperatureLoudAlarm", isChecked).commit();
                if (isChecked) {
                    temperatureIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    temperatureIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        // Same local-only pattern for humidity. The icon follows the switch at once.
        SwitcherHumidityAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidityLoudAlarm", isChecked).commit();
                if (isChecked) {
                    humidityIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    humidityIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        // Motion loud alarm. The "SubSensorMotionLoudAlarm" key is also logged in onStart.
        SwitcherMotionAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotionLoudAlarm", isChecked).commit();
                if (isChecked) {
                    motionIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    motionIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherSmokeAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmokeLoudAlarm", isChecked).commit();
                if (isChecked) {
                    smokeIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    smokeIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        // The 3G alarm shares the gyr icon family with the 3G timer and log icons.
        Switcher3GAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3GLoudAlarm", isChecked).commit();
                if (isChecked) {
                    gyrIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    gyrIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherSabotageAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSabotageLoudAlarm", isChecked).commit();
                if (isChecked) {
                    sabotageIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    sabotageIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherMagnetAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMagnetLoudAlarm", isChecked).commit();
                if (isChecked) {
                    magnetIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    magnetIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherDaylightAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylightLoudAlarm", isChecked).commit();
                if (isChecked) {
                    daylightIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    daylightIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherUSBAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSBLoudAlarm", isChecked).commit();
                if (isChecked) {
                    usbIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    usbIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherUSB2Alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB2LoudAlarm", isChecked).commit();
                if (isChecked) {
                    usb2IconAlarm.setVisibility(View.VISIBLE);
                } else {
                    usb2IconAlarm.setVisibility(View.GONE);
                }
            }
        });
        SwitcherIRAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorIRLoudAlarm", isChecked).commit();
                if (isChecked) {
                    irIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    irIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        // Last of the twelve loud-alarm switches, all written under "sensor" + lastPos +
        // currCentralSNo + the sub-sensor name + "LoudAlarm".
        SwitcherEmergencyAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorEmergencyLoudAlarm", isChecked).commit();
                if (isChecked) {
                    emergencyIconAlarm.setVisibility(View.VISIBLE);
                } else {
                    emergencyIconAlarm.setVisibility(View.GONE);
                }
            }
        });
        // Starts with every entry in its small form. A full entry is opened by tapping its small
        // view.
        resetSubsensorViews();
        sensorMessagesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                // Shows the stored message history of the current position.
                showLastMessagesDialog(lastPos);
            }
        });
        // A user toggle changes neither the sub-sensor preference nor the background. The switch
        // shows the wished state while the modal progress dialog is up, and only the
        // "WaitingSwitchSensorFinished" branch recolours the entry. The WaitingFor... keys carry
        // central, position, type and new state.
        SwitcherTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                // switchNoFunction is set when the switch is reverted after a timeout; then only the background follows
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    // The dialog cannot be cancelled, so the user cannot toggle another switch
                    // until a confirmation or the timeout hides it.
                    showProgress(progressString, false);
                    // Uses the currCentral captured in onCreate rather than reading
                    // "CurrentCentral" again.
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_TEMPERATURE).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    // Both fields must be set before checkUpdateSwitch, because its task reads
                    // them on the worker thread.
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_TEMPERATURE;
                    writeSwitchSensorState = isChecked;
                    // Posts the same change to the server when online. When offline nothing is
                    // posted, and the wait ends only by a confirmation or by the timeout below.
                    checkUpdateSwitch();
                    // A new Handler replaces any earlier one in the field. Only the stored
                    // callback can later be removed by the confirmation branch or by onStop.
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            // setChecked calls no listener when the switch already shows that state, so
                            // the flag is cleared here as well.
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    // 15000 ms. The confirmation branch of prefsListener removes this callback
                    // first when the device answers in time.
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Same request sequence as the temperature switch with
        // GeneralFunctions.SENSOR_TYPE_HUMIDITY. writeTaskSwitch maps this type to "hum".
        SwitcherHumidity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_HUMIDITY).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_HUMIDITY;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Motion switch. Enabling or disabling its entry also toggles thresholdButton1, the motion
        // threshold dialog.
        SwitcherMotion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_MOTION).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_MOTION;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // The smoke switch uses the SENSOR_TYPE_FIRE number, which writeTaskSwitch sends as
        // "fire". The smoke timer picto in checkSensorSwitches also follows the smoke preference.
        SwitcherSmoke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_FIRE).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_FIRE;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // 3G switch, sent as "3g". Its entry governs both the 3G threshold button and the zeroing
        // button thresholdButton8_1.
        Switcher3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_3G).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_3G;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Purely local. The "SubSensorRTC" preference is written at once, both RTC entries are
        // recoloured, thresholdButton9 is toggled and a short toast is shown. switchNoFunction is
        // not consulted, and checkSensorSwitches does not set this switch.
        SwitcherRTC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                vib.vibrate(10);
                prefs.edit().putBoolean("sensor" + lastPos + currCentralSNo + "SubSensorRTC", isChecked).commit();
                String text2Show = getString(R.string.rtc_title) + " " + getString(R.string.turned_off);
                if (isChecked) {
                    text2Show = getString(R.string.rtc_title) + " " + getString(R.string.turned_on);
                    entryFieldRTC.setBackgroundResource(R.drawable.entry_layout2_2);
                    entryFieldRTCSmall.setBackgroundResource(R.drawable.entry_layout2_2);
                    thresholdButton9.setEnabled(true);
                } else {
                    entryFieldRTC.setBackgroundResource(R.drawable.entry_layout2_disabled);
                    entryFieldRTCSmall.setBackgroundResource(R.drawable.entry_layout2_disabled);
                    thresholdButton9.setEnabled(false);
                }
                Toast toast = Toast.makeText(getApplicationContext(), text2Show, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.show();
            }
        });
        // Sabotage switch, sent as "sabotage". It has no threshold button, so only the entry
        // colours and log icon change on confirmation.
        SwitcherSabotage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_SABOTAGE).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_SABOTAGE;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Magnet switch, sent as "magnet". Like sabotage, only colours and the log icon follow it.
        SwitcherMagnet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_MAGNET).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_MAGNET;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // The daylight switch uses SENSOR_TYPE_LIGHT, which is sent as "light". Its state also
        // decides whether resetThresholdDaylight and resetRefreshDaylight re-enable their buttons.
        SwitcherDaylight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_LIGHT).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_LIGHT;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // USB switch, sent as "usb". It has no threshold button.
        SwitcherUSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_USB).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_USB;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Second USB switch, sent as "usb2".
        SwitcherUSB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_USB2).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_USB2;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // IR switch, sent as "ir". thresholdButton10 is disabled at start-up when IR is off, but
        // the background helpers do not touch it.
        SwitcherIR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_IR).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_IR;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Emergency switch, sent as "emergency". It is the last type checked in the confirmation
        // branch.
        SwitcherEmergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton switchView, boolean isChecked) {
                if (!switchNoFunction) {
                    vib.vibrate(10);
                    String progressString = getString(R.string.waiting_for_switching_off);
                    if (isChecked) {
                        progressString = getString(R.string.waiting_for_switching_on);
                    }
                    showProgress(progressString, false);
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", GeneralFunctions.MAIN_SENSOR_TYPE_AIS).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", GeneralFunctions.SENSOR_TYPE_EMERGENCY).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = GeneralFunctions.SENSOR_TYPE_EMERGENCY;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();

                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            switchNoFunction = false;
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM, 0, 300);
                            toast.show();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY);
                    } else {
                        disableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Tapping an open entry closes it. resetSubsensorViews already collapses every entry, and
        // the two lines after it repeat that for this one.
        entryFieldTemperature.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldTemperature.setVisibility(View.GONE);
                entryFieldTemperatureSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldHumidity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldHumidity.setVisibility(View.GONE);
                entryFieldHumiditySmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldDaylight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldDaylight.setVisibility(View.GONE);
                entryFieldDaylightSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldMotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldMotion.setVisibility(View.GONE);
                entryFieldMotionSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldSmoke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldSmoke.setVisibility(View.GONE);
                entryFieldSmokeSmall.setVisibility(View.VISIBLE);
            }
        });
        entryField3G.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryField3G.setVisibility(View.GONE);
                entryField3GSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldSabotage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldSabotage.setVisibility(View.GONE);
                entryFieldSabotageSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldMagnet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldMagnet.setVisibility(View.GONE);
                entryFieldMagnetSmall.setVisibility(View.VISIBLE);
            }
        });
        entryFieldUSB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldUSB.setVisibility(View.GONE);
                entryFieldUSBSmall.setVisibility(View.VISIBLE);
            }
        });
        // When NoTC is true, USB2 and IR keep their current form, because resetSubsensorViews
        // skips them as well.
        entryFieldUSB2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                if (!NoTC) {
                    entryFieldUSB2.setVisibility(View.GONE);
                    entryFieldUSB2Small.setVisibility(View.VISIBLE);
                }
            }
        });
        entryFieldIR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                if (!NoTC) {
                    entryFieldIR.setVisibility(View.GONE);
                    entryFieldIRSmall.setVisibility(View.VISIBLE);
                }
            }
        });
        entryFieldEmergency.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldEmergency.setVisibility(View.GONE);
                entryFieldEmergencySmall.setVisibility(View.VISIBLE);
            }
        });
        // Tapping a small entry opens only that one. All the others were collapsed by
        // resetSubsensorViews just before.
        entryFieldTemperatureSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldTemperatureSmall.setVisibility(View.GONE);
                entryFieldTemperature.setVisibility(View.VISIBLE);
            }
        });
        entryFieldHumiditySmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldHumiditySmall.setVisibility(View.GONE);
                entryFieldHumidity.setVisibility(View.VISIBLE);
            }
        });
        entryFieldDaylightSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldDaylightSmall.setVisibility(View.GONE);
                entryFieldDaylight.setVisibility(View.VISIBLE);
            }
        });
        entryFieldMotionSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldMotionSmall.setVisibility(View.GONE);
                entryFieldMotion.setVisibility(View.VISIBLE);
            }
        });
        entryFieldSmokeSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldSmokeSmall.setVisibility(View.GONE);
                entryFieldSmoke.setVisibility(View.VISIBLE);
            }
        });
        entryField3GSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryField3GSmall.setVisibility(View.GONE);
                entryField3G.setVisibility(View.VISIBLE);
            }
        });
        entryFieldSabotageSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldSabotageSmall.setVisibility(View.GONE);
                entryFieldSabotage.setVisibility(View.VISIBLE);
            }
        });
        entryFieldMagnetSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldMagnetSmall.setVisibility(View.GONE);
                entryFieldMagnet.setVisibility(View.VISIBLE);
            }
        });
        entryFieldUSBSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldUSBSmall.setVisibility(View.GONE);
                entryFieldUSB.setVisibility(View.VISIBLE);
            }
        });
        entryFieldUSB2Small.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                if (!NoTC) {
                    entryFieldUSB2Small.setVisibility(View.GONE);
                    entryFieldUSB2.setVisibility(View.VISIBLE);
                }
            }
        });
        entryFieldIRSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                if (!NoTC) {
                    entryFieldIRSmall.setVisibility(View.GONE);
                    entryFieldIR.setVisibility(View.VISIBLE);
                }
            }
        });
        entryFieldEmergencySmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                entryFieldEmergencySmall.setVisibility(View.GONE);
                entryFieldEmergency.setVisibility(View.VISIBLE);
            }
        });
        // Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, the same
        // way onBackPressed does.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
                DeviceActivity.this.finish();
            }
        });
        // One listener serves every confirmation key. Each branch acts only on a true value and
        // first writes it back to false, so a later true write is again a change that notifies.
        // The false write re-enters this method, and every branch ignores it.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The parameter prefs is the store the listener was registered on. This branch
                // means new values arrived: it redraws texts and switches, the daylight tick while
                // that dialog is open, and the entry colours, which depend on the last message
                // type.
                if (key.equals("NewMessage3")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        updateValues();
                        setDayRangeBar();
                        refreshAllSensorBackgrounds();
                    }
                }
                // An alarm leaves this screen for MainActivity, clearing the activities above it.
                if (key.equals("startAlarm2")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
                        DeviceActivity.this.finish();
                    }
                }
                // Switch confirmed. The timeout is cancelled first so it cannot flip the switch
                // back. Colours then come from the stored type and new state rather than from the
                // fields. A type of 0, from a missing key, matches no branch, and only the toast
                // and updateValues run.
                if (key.equals("WaitingSwitchSensorFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (switchSensorHandler != null) {
                            switchSensorHandler.removeCallbacks(switchSensorRunnable);
                            switchSensorHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        hideProgress();
                        // A missing key counts as a switch-on, which selects the success text for
                        // switching on.
                        boolean newState = DeviceActivity.this.prefs.getBoolean("WaitingForSwitchSensorNewState", true);
                        int type = DeviceActivity.this.prefs.getInt("WaitingForSwitchSensorType", 0);
                        String message = getString(R.string.switch_sensor_off_success);
                        if (newState) {
                            message = getString(R.string.switch_sensor_on_success);
                        }
                        if (type == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_MOTION) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_FIRE) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_3G) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_SABOTAGE) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_MAGNET) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_USB) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_USB2) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_IR) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR);
                            }
                        } else if (type == GeneralFunctions.SENSOR_TYPE_EMERGENCY) {
                            if (newState) {
                                enableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY);
                            } else {
                                disableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY);
                            }
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        // updateValues calls checkSensorSwitches, which sets every switch to its
                        // sub-sensor preference. If that preference has not yet been updated to
                        // the new state, the switch flips back there without sending a request.
                        updateValues();
                    }
                }
                // Refresh confirmed. The timeout is cancelled and the waiting flag cleared before
                // the button is restored.
                if (key.equals("WaitingFetchValuesFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (fetchHandler0 != null) {
                            fetchHandler0.removeCallbacks(fetchRunnable0);
                            fetchHandler0 = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        // Uses the in-memory writeFetchValuesType, so only a refresh started from
                        // this activity instance has its button restored.
                        if (writeFetchValuesType != 0) {
                            if (writeFetchValuesType == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                                resetRefreshTemperature();
                            } else if (writeFetchValuesType == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                                resetRefreshHumidity();
                            } else if (writeFetchValuesType == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                                resetRefreshDaylight();
                            }
                        }
                        updateValues();
                    }
                }
                // Threshold write confirmed. The shared threshold timeout is cancelled and the
                // button of writeSetThresholdsType is restored. The 3G zeroing request gets its
                // own success text, and all other types share thresholds_set_success.
                if (key.equals("WaitingForSetThresholdsFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (thresholdHandler != null) {
                            thresholdHandler.removeCallbacks(thresholdRunnable);
                            thresholdHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                        int message = R.string.thresholds_set_success;
                        if (writeSetThresholdsType != 0) {
                            if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                                resetThresholdTemperature();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                                resetThresholdHumidity();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                                resetThresholdDaylight();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_MOTION) {
                                resetThresholdMotion();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_FIRE) {
                                resetThresholdFire();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_3G) {
                                resetThreshold3G();
                            } else if (writeSetThresholdsType == GeneralFunctions.SENSOR_TYPE_3G_ZERO) {
                                resetThreshold3GZero();
                                message = R.string.gyro_zero_success;
                            }
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        updateValues();
                    }
                }
                // Timer write confirmed. Unlike the threshold branch, the type is read from
                // "WaitingForSetTimerType" in preferences, not from a field.
                if (key.equals("WaitingForSetTimerFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (setTimerHandler != null) {
                            setTimerHandler.removeCallbacks(setTimerRunnable);
                            setTimerHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSetTimer", false).commit();
                        int type = DeviceActivity.this.prefs.getInt("WaitingForSetTimerType", 0);
                        if (type != 0) {
                            if (type == GeneralFunctions.SENSOR_TYPE_MOTION) {
                                resetTimerMotion();
                            } else if (type == GeneralFunctions.SENSOR_TYPE_3G) {
                                resetTimer3G();
                            } else if (type == GeneralFunctions.SENSOR_TYPE_FIRE) {
                                resetTimerSmoke();
                            }
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.timer_changed_text, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        updateValues();
                    }
                }
                // Auto-refresh confirmed. The button is restored first, then the failure callback
                // on progressHandler is removed so its toast cannot follow the success toast.
                if (key.equals("WaitingForSetAutorefreshFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        resetAutorefresh();
                        if (progressHandler != null) {
                            progressHandler.removeCallbacks(progressRunnable);
                            progressHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSetAutorefresh", false).commit();
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.set_autorefresh_success, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        updateValues();
                    }
                }
            }
        };
        // Fetch request for the daylight value, type 3. Its timeout waits on fetchHandler0, apart
        // from any pending switch timeout.
        thresholdButton4_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshDaylight();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", GeneralFunctions.SENSOR_TYPE_LIGHT).commit();
                writeFetchValuesType = GeneralFunctions.SENSOR_TYPE_LIGHT;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                // "FetchValues" is written false and then true, so the second write is a change
                // even if an earlier request left it true, and a listener on that key is notified.
                // "FetchValuesNo" tells which central number the fetch is for.
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                // Replacing fetchHandler0 leaves any callback posted through the previous Handler
                // in place. Only the newest one is removed on confirmation or in onStop.
                fetchHandler0 = new Handler();
                fetchRunnable0 = new Runnable() {
                    @Override
                    public void run() {
                        // A refresh timeout is silent: it only clears the waiting flag and
                        // restores the button, with no toast.
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshDaylight();
                    }
                };
                fetchHandler0.postDelayed(fetchRunnable0, 15000);
            }
        });
        // Temperature refresh. The same sequence as the daylight refresh, with
        // SENSOR_TYPE_TEMPERATURE.
        thresholdButton5_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshTemperature();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", GeneralFunctions.SENSOR_TYPE_TEMPERATURE).commit();
                writeFetchValuesType = GeneralFunctions.SENSOR_TYPE_TEMPERATURE;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                fetchHandler0 = new Handler();
                fetchRunnable0 = new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshTemperature();
                    }
                };
                fetchHandler0.postDelayed(fetchRunnable0, 15000);
            }
        });
        // Passes the local SENSOR_TYPE_TEMPERATURE (5), which is the number showThresholdSetDialog
        // compares against.
        thresholdButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_TEMPERATURE);
            }
        });
        // Humidity refresh, restored by resetRefreshHumidity on confirmation or timeout.
        thresholdButton6_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshHumidity();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", GeneralFunctions.SENSOR_TYPE_HUMIDITY).commit();
                writeFetchValuesType = GeneralFunctions.SENSOR_TYPE_HUMIDITY;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                fetchHandler0 = new Handler();
                fetchRunnable0 = new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshHumidity();
                    }
                };
                fetchHandler0.postDelayed(fetchRunnable0, 15000);
            }
        });
        thresholdButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_HUMIDITY);
            }
        });
        thresholdButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_DAYLIGHT);
            }
        });
        // Opens GraphActivity for this sensor's MID with value type "light" and interval "24",
        // both passed as strings. The temperature and humidity buttons below differ only in
        // EXTRA_TYPE.
        thresholdButton4_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                Intent myIntent = new Intent(DeviceActivity.this, GraphActivity.class);
                myIntent.putExtra("EXTRA_CENTRAL_ID", getCentralID());
                myIntent.putExtra("EXTRA_MID", "" + GeneralFunctions.getSensorMID(getApplicationContext(), currCentral, lastPos));
                myIntent.putExtra("EXTRA_TYPE", "light");
                myIntent.putExtra("EXTRA_INTERVAL", "24");
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_right_in_fast, R.anim.slide_none);
            }
        });
        thresholdButton5_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                Intent myIntent = new Intent(DeviceActivity.this, GraphActivity.class);
                myIntent.putExtra("EXTRA_CENTRAL_ID", getCentralID());
                myIntent.putExtra("EXTRA_MID", "" + GeneralFunctions.getSensorMID(getApplicationContext(), currCentral, lastPos));
                myIntent.putExtra("EXTRA_TYPE", "temp");
                myIntent.putExtra("EXTRA_INTERVAL", "24");
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_right_in_fast, R.anim.slide_none);
            }
        });
        thresholdButton6_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                Intent myIntent = new Intent(DeviceActivity.this, GraphActivity.class);
                myIntent.putExtra("EXTRA_CENTRAL_ID", getCentralID());
                myIntent.putExtra("EXTRA_MID", "" + GeneralFunctions.getSensorMID(getApplicationContext(), currCentral, lastPos));
                myIntent.putExtra("EXTRA_TYPE", "hum");
                myIntent.putExtra("EXTRA_INTERVAL", "24");
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_right_in_fast, R.anim.slide_none);
            }
        });
        thresholdButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_MOTION);
            }
        });
        thresholdButton7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_SMOKE);
            }
        });
        thresholdButton8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, SENSOR_TYPE_3G);
            }
        });
        // Zeroing the 3G sensor sends only the type SENSOR_TYPE_3G_ZERO with the usual central,
        // position and trigger keys. No WaitingForSetThresholdsValue keys are written for it.
        thresholdButton8_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingThreshold3GZero();
                int type = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GType", 1);
                int sens = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GSensitivity", 50);
                int duration = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GDuration", 3);
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForSetThresholdsCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_3G_ZERO).commit();
                // The field keeps the zeroing type, so the threshold confirmation restores
                // thresholdButton8_1 and shows gyro_zero_success.
                writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_3G_ZERO;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("SetThresholdsNo", currCentralValueNo).commit();
                prefs.edit().putBoolean("SetThresholds", false).commit();
                prefs.edit().putBoolean("SetThresholds", true).commit();
                thresholdHandler = new Handler();
                thresholdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                        resetThreshold3GZero();
                    }
                };
                thresholdHandler.postDelayed(thresholdRunnable, 15000);
            }
        });
        // The three timer tiles open the same dialog. The GeneralFunctions type passed in selects
        // the motion, 3G or smoke keys.
        timerButtonMotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showTimer(GeneralFunctions.SENSOR_TYPE_MOTION);
            }
        });
        timerButton3G.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showTimer(GeneralFunctions.SENSOR_TYPE_3G);
            }
        });
        timerButtonSmoke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showTimer(GeneralFunctions.SENSOR_TYPE_FIRE);
            }
        });
    }

    /**
     * Runs on each return to the screen. It registers the listener, sets the title and arming
     * tint, clears a leftover switch wait and redraws values. pos_cno is read from
     * "LastDeviceOpen" without the central suffix, unlike lastPos, and feeds the title, the MID
     * and the graph check here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        emergencyOn = false;
        int pos_cno = prefs.getInt("LastDeviceOpen", 0);
        String newName = prefs.getString("sensor" + pos_cno + "" + currCentralSNo + "Caption", "");
        int mid = GeneralFunctions.getSensorMID(getApplicationContext(), currCentral, pos_cno);
        String strMID = "" + mid;
        // Pads one-digit MIDs to two digits: MID 7 gives the title "Name (07)", MID 12 gives "Name
        // (12)".
        if (mid < 10) {
            strMID = "0" + strMID;
        }
        String title = newName + " (" + strMID + ")";
        toolbar.setTitle(title);
        // With an AppCompat toolbar, getActionBar may return null. Any exception from this call is
        // caught and logged, and the toolbar title set above remains.
        try {
            getActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Armed screens get a tinted background and a matching message-button drawable:
        // ARMING_TYPE_LOCAL one style and every other arming type another. Unarmed screens use the
        // plain style.
        boolean armed = prefs.getBoolean("SensorsArmed", false);
        int armType = prefs.getInt("SensorsArmedType", GeneralFunctions.ARMING_TYPE_SILENT);

        if (armed) {
            if (armType == GeneralFunctions.ARMING_TYPE_LOCAL) {
                mainBackground.setBackgroundColor(Color.parseColor("#198F166D"));
                lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text_local);
            } else {
                mainBackground.setBackgroundColor(Color.parseColor("#19501BA0"));
                lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text_silent);
            }
        } else {
            mainBackground.setBackgroundColor(Color.parseColor("#EDF3E9"));
            lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text);
        }

        // Clears a wait flag left by a switch request that was still pending when the activity
        // stopped. onStop already removed that request's timeout.
        prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();

        updateValues();

        // Loads graph values only when the shared map exists and has no entry for this position,
        // so lists from an earlier load are reused. Any exception, such as a null map entry lookup
        // failing, is caught and logged.
        try {
            if (GeneralFunctions.aTemps != null && GeneralFunctions.aTemps.get(pos_cno) == null) {
                Log.e("GetInitialGraphV", "true");
                getGraphValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("HasLoudMotionDev", "_" + prefs.getBoolean("sensor" + pos_cno + "" + currCentralSNo + "SubSensorMotionLoudAlarm", false));

        Log.e("pos_cnoDev", "_"+pos_cno+" |"+currCentralSNo);
    }

    /**
     * super.onBackPressed finishes this activity. MainActivity is then started with
     * FLAG_ACTIVITY_CLEAR_TOP and the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
        finish();
    }

    @Override
    protected void onStop() {

        // Unregistered first, so no confirmation handler can run while the timeouts below are
        // being removed.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        super.onStop();

        // Pending fetch, switch, threshold, timer and progress callbacks are dropped on stop, and their
        // handlers are set to null. This is so they are not seen as still scheduled. The advertise
        // and emergency handlers are kept until onDestroy.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }

        if (fetchHandler0 != null) {
            fetchHandler0.removeCallbacks(fetchRunnable0);
            fetchHandler0 = null;
        }
        if (fetchHandler1 != null) {
            fetchHandler1.removeCallbacks(fetchRunnable1);
            fetchHandler1 = null;
        }
        if (fetchHandler2 != null) {
            fetchHandler2.removeCallbacks(fetchRunnable2);
            fetchHandler2 = null;
        }
        if (fetchHandler3 != null) {
            fetchHandler3.removeCallbacks(fetchRunnable3);
            fetchHandler3 = null;
        }
        if (fetchHandler4 != null) {
            fetchHandler4.removeCallbacks(fetchRunnable4);
            fetchHandler4 = null;
        }
        if (switchSensorHandler != null) {
            switchSensorHandler.removeCallbacks(switchSensorRunnable);
            switchSensorHandler = null;
        }
        if (thresholdHandler != null) {
            thresholdHandler.removeCallbacks(thresholdRunnable);
            thresholdHandler = null;
        }
        if (setTimerHandler != null) {
            setTimerHandler.removeCallbacks(setTimerRunnable);
            setTimerHandler = null;
        }

        // Also dismisses a switch progress dialog. Its timeout was just removed, so nothing else
        // would close it later.
        hideProgress();
    }


    /**
     * Colours are redrawn on every resume, because the last-message type that selects the message
     * background may have changed while the screen was away.
     */
    @Override
    protected void onResume() {


        super.onResume();
        refreshAllSensorBackgrounds();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (advertiseHandler != null) {
            advertiseHandler.removeCallbacks(advertiseRunnable);
            advertiseHandler = null;
        }
        if (advertiseHandler2 != null) {
            advertiseHandler2.removeCallbacks(advertiseRunnable2);
            advertiseHandler2 = null;
        }
        if (advertiseHandler3 != null) {
            advertiseHandler3.removeCallbacks(advertiseRunnable3);
            advertiseHandler3 = null;
        }
        if (advertiseHandler4 != null) {
            advertiseHandler4.removeCallbacks(advertiseRunnable4);
            advertiseHandler4 = null;
        }
        if (emergencyButtonHandler != null) {
            emergencyButtonHandler.removeCallbacks(emergencyButtonRunnable);
            emergencyButtonHandler = null;
        }

    }

    /**
     * Refreshes the three value texts in both entry sizes from the stored last values, syncs
     * switches and timer icons, and sets the auto-refresh label. Example: a formatted temperature
     * of 21 with correction -2 shows "19" plus the central's unit, and humidity 55 with correction
     * 3 shows "58 %".
     */
    private void updateValues() {
        int cT = 0;
        int cH = 0;
        int cD = 0;
        int mode = 2;

        cT = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorTemperatureLastValue", cT);
        cH = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorHumidityLastValue", cH);
        cD = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorDaylightLastValue", cD);
        mode = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "LastMode", mode);

        int temperatureCorrection = 0;
        // getInt throws ClassCastException when the key holds another type. The correction then
        // stays 0 and the trace is logged.
        try {
            temperatureCorrection = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorTemperatureCorrection", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int humidityCorrection = 0;
        try {
            humidityCorrection = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorHumidityCorrection", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The correction is added after formatting, so it applies in the displayed unit rather
        // than to the raw stored value.
        cT = GeneralFunctions.formatTemperatureValue(getApplicationContext(), cT, currCentral);
        cT = cT + temperatureCorrection;
        cH = cH + humidityCorrection;

        String temperatureValueString = "" + cT + " " + GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral);
        String humidityValueString = "" + cH + " %";

        // The raw daylight value is mapped to a range number, then to a level for this sensor,
        // then to that level's display name. No number is shown for daylight.
        int sunLevel = GeneralFunctions.getDaylightValueRange(cD);

        int daylightLevel = GeneralFunctions.getDaylightRangeLevel(getApplicationContext(), currCentral, lastPos, sunLevel);
        String daylightValueString = GeneralFunctions.getDaylightLevelName(getApplicationContext(), daylightLevel);

        subSensorTemperatureValue.setText(temperatureValueString);
        subSensorHumidityValue.setText(humidityValueString);
        subSensorDaylightValue.setText(daylightValueString);
        temperatureValueSmall.setText(temperatureValueString);
        humidityValueSmall.setText(humidityValueString);
        daylightValueSmall.setText(daylightValueString);

        checkSensorSwitches();
        // A missing key shows 10 seconds here. Example: 30 shows the upper-cased
        // auto_refresh_time2 text with "(30 " + seconds_short + ")" on a second line.
        int autoRefreshTime = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "AutoRefreshValue", 10);
        String autoRefreshString = getString(R.string.auto_refresh_time2).toUpperCase() + "\n" + "(" + autoRefreshTime + " " + getString(R.string.seconds_short) + ")";
        autoRefreshButton.setText(autoRefreshString);
        // Auto refresh is not offered in mode 3
        if (mode == 3) {
            autoRefreshContainer.setVisibility(View.GONE);
        } else {
            autoRefreshContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale. The pattern used by
     * the message dialog puts the date and the time on two lines.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Lists up to 20 stored messages for a position in slot order, stopping at the first slot
     * whose time is 0 or missing. Slot keys use two digits below 10: slot 3 reads
     * "...LastMessageTime03" and slot 12 reads "...LastMessageTime12".
     */
    private void showLastMessagesDialog(int posContainer) {

        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.last_10_messages));

        View layout = inflater.inflate(R.layout.log_layout, null);
        LinearLayout mainContainer = (LinearLayout) layout.findViewById(R.id.messagesContainer);
        LinearLayout headlinesContainer = (LinearLayout) layout.findViewById(R.id.headlinesContainer);
        TextView emptyText = (TextView) layout.findViewById(R.id.emptyText);

        String messageText = prefs.getString("sensor" + posContainer + "" + currCentralSNo + "LastMessageText01", "");
        long messageTime = prefs.getLong("sensor" + posContainer + "" + currCentralSNo + "LastMessageTime01", 0);

        // Slot 1 decides between the list and the empty text. Without a first message, no rows are
        // built at all.
        if (messageTime > 0) {
            emptyText.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            headlinesContainer.setVisibility(View.VISIBLE);
            for (int a = 1; a <= 20; a++) {
                View line = inflater.inflate(R.layout.messages_item, null);
                LinearLayout containerData = (LinearLayout) line.findViewById(R.id.line);
                TextView timeText = (TextView) line.findViewById(R.id.time);
                TextView mesText = (TextView) line.findViewById(R.id.message);
                View vertLine = (View) line.findViewById(R.id.vertLine);

                String indexType = "sensor" + posContainer + "" + currCentralSNo + "LastMessage0" + a;
                String indexText = "sensor" + posContainer + "" + currCentralSNo + "LastMessageText0" + a;
                String indexTime = "sensor" + posContainer + "" + currCentralSNo + "LastMessageTime0" + a;
                if (a >= 10) {
                    indexType = "sensor" + posContainer + "" + currCentralSNo + "LastMessage" + a;
                    indexText = "sensor" + posContainer + "" + currCentralSNo + "LastMessageText" + a;
                    indexTime = "sensor" + posContainer + "" + currCentralSNo + "LastMessageTime" + a;
                }
                messageTime = prefs.getLong(indexTime, 0);
                messageText = prefs.getString(indexText, "");

                if (messageTime > 0) {
                    timeText.setText(getDate(messageTime, "dd.MM.yyyy\nHH:mm:ss"));
                    mesText.setText(messageText);
                    // The first row has no connecting vertical line above it. Every later row has
                    // one.
                    if (a == 1) {
                        vertLine.setVisibility(View.GONE);
                    } else {
                        vertLine.setVisibility(View.VISIBLE);
                    }
                    mainContainer.addView(line);
                } else {
                    // Stop
                    break;
                }
            }
        } else {
            mainContainer.setVisibility(View.GONE);
            headlinesContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        builder.setView(layout);

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(10);
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Marks the current daylight value on the 75-tick range bar, where tick a stands for value
     * a+10. Example: value 42 colours tick 32 and labels it current_value2. Values up to 10 mark
     * the first tick, values from 84 the last. All other ticks get a transparent colour and an
     * empty label.
     */
    private void setDayRangeBar() {
        if (DayRangeBar != null) {
            DayRangeBar.setDrawTicks(true);
            DayRangeBar.setConnectingLineColor(Color.parseColor("#303F9F"));

            int cD = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorDaylightLastValue", 0);

            CharSequence[] strs = new CharSequence[75];
            ArrayList<Integer> colors = new ArrayList<>();
            int redC = Color.parseColor("#FFD53458");
            int transC = Color.parseColor("#00FFFFFF");

            for (int a = 0; a < 75; a++) {
                if (a == 0) {
                    if (cD <= 10) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                } else if (a == 74) {
                    if (cD >= 84) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                } else {
                    if (a + 10 == cD) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                }
            }
            DayRangeBar.setTickBottomLabels(strs);
            DayRangeBar.setTickColors(colors);
        }
    }

    /**
     * Builds one layout for every threshold kind and shows only the views for sensor_type, a local
     * SENSOR_TYPE_* number. Initial values come from per-sensor preferences. Set reads the
     * controls back, writes the WaitingForSetThresholds keys and the trigger, and posts the shared
     * 15-second timeout.
     */
    private void showThresholdSetDialog(final int sensor_no_local, final int sensor_type) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.set_thresholds));
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.threshold_dialog, null);

        //pir
        final RadioGroup pirRadioGroup;
        final RadioButton pirRadioButton1, pirRadioButton2, pirRadioButton3;

        final RadioGroup pirRadioGroupDur;
        final RadioButton pirRadioButtonDur1, pirRadioButtonDur2, pirRadioButtonDur3;

        //thermo
        final NumberPicker temperatureLowLevelNumberPicker;
        final NumberPicker temperatureCorrectionNumberPicker;
        final NumberPicker temperatureTopLevelNumberPicker;

        //humidity
        final NumberPicker humidityLowLevelNumberPicker;
        final NumberPicker humidityCorrectionNumberPicker;
        final NumberPicker humidityTopLevelNumberPicker;

        //daylight
        final NumberPicker daylightDarkNumberPicker;
        final NumberPicker daylightDuskNumberPicker;
        final NumberPicker daylightDaylightNumberPicker;
        final NumberPicker daylightBrightsunNumberPicker;

        //accelerometer
        final RadioGroup gyroRadioGroup;
        final RadioButton gyroRadioButton1, gyroRadioButton2;
        final SeekBar gyroSeekBar;

        // pir
        final NumberPicker motionDurationNumberPicker;
        final TextView motionDurationTextField;
        final TextView motionSensitivityTextField;

        // thermo
        final TextView temperatureLowLevelTextField;
        final TextView temperatureCorrectionTextField;
        final TextView temperatureTopLevelTextField;
        final EditText temperatureCorrectionEditText;
        final TextView temperatureLowLevelUnitTextField;
        final TextView temperatureCorrectionUnitTextField;
        final TextView temperatureTopLevelUnitTextField;

        //humidity
        final TextView humidityLowLevelTextField;
        final TextView humidityCorrectionTextField;
        final TextView humidityTopLevelTextField;
        final EditText humidityCorrectionEditText;

        //daylight
        final TextView daylightRangeTextField;
        final TextView daylightDarkTextField;
        final TextView daylightDuskTextField;
        final TextView daylightDaylightTextField;
        final TextView daylightBrightsunTextField;
        final TextView daylightBrightsunTextField2;
        final RangeBar daylightRangeBar;
        final Button daylightRefreshButton;

        //gas
        final TextView smokeSensitivityTextField;

        //accelerometer
        final TextView gyroSensitivityTextField;
        final TextView gyroRadioTypeTextField;
        final TextView gyroSeekBarTextView;

        //pir
        motionSensitivityTextField = view.findViewById(R.id.motionSensitivityTitle);
        pirRadioGroup = view.findViewById(R.id.motionSensitivityRadioGroup);
        pirRadioButton1 = view.findViewById(R.id.motionSensitivityLow);
        pirRadioButton2 = view.findViewById(R.id.motionSensitivityMedium);
        pirRadioButton3 = view.findViewById(R.id.motionSensitivityHigh);
        motionDurationTextField = view.findViewById(R.id.motionDurationTitle);
        motionDurationNumberPicker = view.findViewById(R.id.motionDurationPicker);
        final LinearLayout motionDurationContainer = view.findViewById(R.id.motionDurationPickerContainer);
        pirRadioGroupDur = view.findViewById(R.id.motionDurationRadioGroup);
        pirRadioButtonDur1 = view.findViewById(R.id.motionDurationRadioButton1);
        pirRadioButtonDur2 = view.findViewById(R.id.motionDurationRadioButton2);
        pirRadioButtonDur3 = view.findViewById(R.id.motionDurationRadioButton3);

        //thermo
        temperatureTopLevelTextField = view.findViewById(R.id.temperatureTopLevelTitle);
        temperatureLowLevelTextField = view.findViewById(R.id.temperatureLowLevelTitle);
        temperatureCorrectionTextField = view.findViewById(R.id.temperatureCorrectionTitle);
        temperatureTopLevelNumberPicker = view.findViewById(R.id.temperatureTopLevelPicker);
        temperatureLowLevelNumberPicker = view.findViewById(R.id.temperatureLowLevelPicker);
        final LinearLayout temperatureTopLevelContainer = view.findViewById(R.id.temperatureTopLevelPickerContainer);
        final LinearLayout temperatureLowLevelContainer = view.findViewById(R.id.temperatureLowLevelPickerContainer);
        final LinearLayout temperatureCorrectionContainer = view.findViewById(R.id.temperatureCorrectionContainer);
        temperatureCorrectionEditText = view.findViewById(R.id.temperatureCorrectionInput);
        temperatureCorrectionNumberPicker = view.findViewById(R.id.temperatureCorrectionPicker);
        temperatureTopLevelUnitTextField = view.findViewById(R.id.temperatureTopLevelPickerUnit);
        temperatureLowLevelUnitTextField = view.findViewById(R.id.temperatureLowLevelPickerUnit);
        temperatureCorrectionUnitTextField = view.findViewById(R.id.temperatureCorrectionPickerUnit);

        //daylight
        daylightDarkTextField = view.findViewById(R.id.daylightDarkTitle);
        daylightDuskTextField = view.findViewById(R.id.daylightDuskTitle);
        daylightDaylightTextField = view.findViewById(R.id.daylightDaylightTitle);
        daylightBrightsunTextField = view.findViewById(R.id.daylightBrightsunTitle);
        daylightRangeTextField = view.findViewById(R.id.daylightRangeTitle);
        daylightDarkNumberPicker = view.findViewById(R.id.daylightDarkPicker);
        daylightDuskNumberPicker = view.findViewById(R.id.daylightDuskPicker);
        daylightDaylightNumberPicker = view.findViewById(R.id.daylightDaylightPicker);
        daylightBrightsunNumberPicker = view.findViewById(R.id.daylightBrightsunPicker);
        final LinearLayout daylightDarkContainer = view.findViewById(R.id.daylightDarkPickerContainer);
        final LinearLayout daylightDuskContainer = view.findViewById(R.id.daylightDuskPickerContainer);
        final LinearLayout daylightDaylightContainer = view.findViewById(R.id.daylightDaylightPickerContainer);
        final LinearLayout daylightBrightsunContainer = view.findViewById(R.id.daylightBrightsunPickerContainer);
        daylightBrightsunTextField2 = view.findViewById(R.id.daylightBrightsunTextfield);
        final LinearLayout daylightRangeContainer = view.findViewById(R.id.daylightRangeContainer);
        daylightRangeBar = view.findViewById(R.id.rangebarDaylight);
        daylightRefreshButton = view.findViewById(R.id.daylightThresholdRefresh);

        // humidity
        humidityTopLevelTextField = view.findViewById(R.id.humidityTopLevelTitle);
        humidityLowLevelTextField = view.findViewById(R.id.humidityLowLevelTitle);
        humidityCorrectionTextField = view.findViewById(R.id.humidityCorrectionTitle);
        humidityTopLevelNumberPicker = view.findViewById(R.id.humidityTopLevelPicker);
        humidityLowLevelNumberPicker = view.findViewById(R.id.humidityLowLevelPicker);
        final LinearLayout humidityTopLevelContainer = view.findViewById(R.id.humidityTopLevelPickerContainer);
        final LinearLayout humidityLowLevelContainer = view.findViewById(R.id.humidityLowLevelPickerContainer);
        final LinearLayout humidityCorrectionContainer = view.findViewById(R.id.humidityCorrectionContainer);
        humidityCorrectionEditText = view.findViewById(R.id.humidityCorrectionInput);
        humidityCorrectionNumberPicker = view.findViewById(R.id.humidityCorrectionPicker);

        //gas
        final TextView heatTopLevelTextField = view.findViewById(R.id.heatTopLevelTitle);
        final TextView heatLowLevelTextField = view.findViewById(R.id.heatLowLevelTitle);
        smokeSensitivityTextField = view.findViewById(R.id.heatSensitivityTitle);
        final TextView heatSensitivityTextView = view.findViewById(R.id.heatSensitivityValue);
        final NumberPicker heatTopLevelPicker = view.findViewById(R.id.heatTopLevelPicker);
        final NumberPicker heatLowLevelPicker = view.findViewById(R.id.heatLowLevelPicker);
        final LinearLayout heatTopLevelContainer = view.findViewById(R.id.heatTopLevelPickerContainer);
        final LinearLayout heatLowLevelContainer = view.findViewById(R.id.heatLowLevelPickerContainer);
        final RelativeLayout heatSensitivityContainerView = view.findViewById(R.id.heatSensitivityContainer);
        final SeekBar heatSensitivitySeekbar = view.findViewById(R.id.heatSensitivitySeekBar);

        //accelerometer
        gyroRadioGroup = view.findViewById(R.id.gyroTypeRadioGroup);
        gyroRadioButton1 = view.findViewById(R.id.gyroTypeAnyMotion);
        gyroRadioButton2 = view.findViewById(R.id.gyroTypeFlat);
        gyroSeekBar = view.findViewById(R.id.gyroSensitivitySeekBar);
        gyroRadioTypeTextField = view.findViewById(R.id.gyroTypeTitle);
        gyroSeekBarTextView = view.findViewById(R.id.gyroSensitivityTitle);
        gyroSensitivityTextField = view.findViewById(R.id.gyroSensitivityValue);
        final RelativeLayout gyroSensitivityContainer = view.findViewById(R.id.gyroSensitivityContainer);
        final TextView gyroDurationTextField = view.findViewById(R.id.gyroDurationTitle);
        final NumberPicker gyroDurNumPicker = view.findViewById(R.id.gyroDurationPicker);
        final LinearLayout gyroDurationContainer = view.findViewById(R.id.gyroDurationPickerContainer);
        final TextView gyroTopLevelXlowlevelX = view.findViewById(R.id.gyroXTopLowLevelTitle);
        final TextView gyroTopLevelYlowlevelY = view.findViewById(R.id.gyroYTopLowLevelTitle);
        final TextView gyroTopLevelZlowlevelZ = view.findViewById(R.id.gyroZTopLowLevelTitle);
        final NumberPicker gyroTopLevelXpicker = view.findViewById(R.id.gyroXTopLevelPicker);
        final NumberPicker gyroLowLevelXpicker = view.findViewById(R.id.gyroXLowLevelPicker);
        final NumberPicker gyroTopLevelYpicker = view.findViewById(R.id.gyroYTopLevelPicker);
        final NumberPicker gyroLowLevelYpicker = view.findViewById(R.id.gyroYLowLevelPicker);
        final NumberPicker gyroTopLevelZpicker = view.findViewById(R.id.gyroZTopLevelPicker);
        final NumberPicker gyroLowLevelZpicker = view.findViewById(R.id.gyroZLowLevelPicker);
        final LinearLayout gyroXContainer = view.findViewById(R.id.gyroXTopLowLevelPickerContainer);
        final LinearLayout gyroYContainer = view.findViewById(R.id.gyroYTopLowLevelPickerContainer);
        final LinearLayout gyroZContainer = view.findViewById(R.id.gyroZTopLowLevelPickerContainer);

        //thresholds
        final int motionSens = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionSensitivity", 0);
        final int motionDuration = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionDuration", 15);
        final int temperatureTopLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorTemperatureTopLevel", 35);
        final int temperatureLowLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorTemperatureLowLevel", 15);
        int temperatureCorrection = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorTemperatureCorrection", 0);
        final int daylightDarkLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDarkLevel", 5);
        final int daylightDuskLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDuskLevel", 30);
        final int daylightDaylightLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightDaylightLevel", 87);
        int daylightBrightsunLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightBrightsunLevel", 127);
        int daylightLowLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightLowLevel", 25);
        int daylightTopLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorDaylightTopLevel", 80);
        int humidityTopLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorHumidityTopLevel", 60);
        int humidityLowLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorHumidityLowLevel", 40);
        int humidityCorrection = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorHumidityCorrection", 0);
        int heatTopLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTopLevel", 90);
        int heatLowLevel = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeLowLevel", 0);
        int smokeSens = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeSensitivity", 80);
        int gyroType = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GType", 1);
        int gyroSensitivity = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GSensitivity", 50);
        int gyroDuration = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GDuration", 3);
        temperatureLowLevelUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));
        temperatureTopLevelUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));
        temperatureCorrectionUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));

        // The view ids are captured here so the Set button can map the checked radio id back to a
        // stored number.
        final int pirR1Id = pirRadioButton1.getId();
        final int pirR2Id = pirRadioButton2.getId();
        final int pirR3Id = pirRadioButton3.getId();
        final int pirR4Id = pirRadioButtonDur1.getId();
        final int pirR5Id = pirRadioButtonDur2.getId();
        final int pirR6Id = pirRadioButtonDur3.getId();

        final int gyroselr1 = gyroRadioButton1.getId();
        final int gyroselr2 = gyroRadioButton2.getId();

        if (sensor_type == SENSOR_TYPE_MOTION) { //pir
            int index = pirRadioGroup.indexOfChild(pirRadioButton1); //Getting child index using its instance.

            index = pirRadioGroup.indexOfChild(pirRadioButton2); //Getting child index using its instance.

            index = pirRadioGroup.indexOfChild(pirRadioButton3); //Getting child index using its instance.
            // Stored sensitivity 0, 1 or 2 checks the first, second or third radio button. Any
            // other value falls back to the first.
            switch (motionSens) {
                case 0:
                    pirRadioGroup.check(pirR1Id);
                    break;
                case 1:
                    pirRadioGroup.check(pirR2Id);
                    break;
                case 2:
                    pirRadioGroup.check(pirR3Id);
                    break;

                default:
                    pirRadioGroup.check(pirR1Id);
                    break;
            }
            index = pirRadioGroupDur.indexOfChild(pirRadioButtonDur1); //Getting child index using its instance.

            index = pirRadioGroupDur.indexOfChild(pirRadioButtonDur2); //Getting child index using its instance.

            index = pirRadioGroupDur.indexOfChild(pirRadioButtonDur3); //Getting child index using its instance.
            // Durations 15, 30 and 60 check their radio buttons, and any other stored value checks
            // the 15 button.
            switch (motionDuration) {
                case 15:
                    pirRadioGroupDur.check(pirR4Id);
                    break;
                case 30:
                    pirRadioGroupDur.check(pirR5Id);
                    break;
                case 60:
                    pirRadioGroupDur.check(pirR6Id);
                    break;

                default:
                    pirRadioGroupDur.check(pirR4Id);
                    break;
            }
            motionDurationNumberPicker.setMaxValue(60);
            motionDurationNumberPicker.setMinValue(0);
            motionDurationNumberPicker.setValue(motionDuration);
            motionSensitivityTextField.setVisibility(View.VISIBLE);
            motionDurationTextField.setVisibility(View.VISIBLE);
            pirRadioGroup.setVisibility(View.VISIBLE);
            motionDurationContainer.setVisibility(View.VISIBLE);
        } else if (sensor_type == SENSOR_TYPE_TEMPERATURE) { //thermo

            // Stored corrections outside -10..10 are clamped for display, so a stored 14 shows as
            // 10.
            int maxTCorrection = 10;
            if (temperatureCorrection > maxTCorrection)
                temperatureCorrection = maxTCorrection;
            else if (temperatureCorrection < -maxTCorrection)
                temperatureCorrection = -maxTCorrection;

            temperatureTopLevelTextField.setVisibility(View.VISIBLE);
            temperatureLowLevelTextField.setVisibility(View.VISIBLE);
            temperatureCorrectionTextField.setVisibility(View.VISIBLE);
            temperatureTopLevelContainer.setVisibility(View.VISIBLE);
            temperatureLowLevelContainer.setVisibility(View.VISIBLE);
            temperatureCorrectionContainer.setVisibility(View.VISIBLE);

            // Values are offset by 20 so the non-negative picker can show -20 to 60. A stored top
            // level of 35 becomes value 55 and is formatted back as "35".
            temperatureTopLevelNumberPicker.setMinValue(0);
            temperatureTopLevelNumberPicker.setMaxValue(80);
            temperatureTopLevelNumberPicker.setValue(temperatureTopLevel + 20);
            temperatureTopLevelNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return Integer.toString(value - 20);
                }
            });

            temperatureLowLevelNumberPicker.setMinValue(0);
            temperatureLowLevelNumberPicker.setMaxValue(80);
            temperatureLowLevelNumberPicker.setValue(temperatureLowLevel + 20);
            temperatureLowLevelNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return Integer.toString(value - 20);
                }
            });

            // Range 0..20 shows -10..10. A stored correction of -3 becomes picker value 7.
            temperatureCorrectionNumberPicker.setMinValue(0); //-10
            temperatureCorrectionNumberPicker.setMaxValue(maxTCorrection * 2);
            temperatureCorrectionNumberPicker.setValue(temperatureCorrection - -maxTCorrection);
            temperatureCorrectionNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return Integer.toString(value - maxTCorrection);
                }
            });

            // Blocking descendant focus keeps the picker's text field from taking keyboard input,
            // so values change only by scrolling. Without wrapping, 60 is not followed by -20.
            temperatureLowLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            temperatureTopLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            temperatureCorrectionNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            temperatureLowLevelNumberPicker.setWrapSelectorWheel(false);
            temperatureTopLevelNumberPicker.setWrapSelectorWheel(false);
            temperatureCorrectionNumberPicker.setWrapSelectorWheel(false);

        } else if (sensor_type == SENSOR_TYPE_DAYLIGHT) { //daylight
            // The bar is published through DayRangeBar so "NewMessage3" events can redraw the
            // current-value tick while the dialog is open.
            DayRangeBar = daylightRangeBar;
            daylightRangeTextField.setVisibility(View.VISIBLE);
            setDayRangeBar();
            DayRangeBar.setConnectingLineColor(Color.parseColor("#850D064D"));
            // Stored levels are clamped before the pins are placed by value, so a stored range of
            // 5..90 opens as 10..85.
            if (daylightLowLevel < 10) daylightLowLevel = 10;
            if (daylightTopLevel > 85) daylightTopLevel = 85;
            float leftL, rightL;
            leftL = daylightLowLevel;
            rightL = daylightTopLevel;
            lastRangeLeft = daylightLowLevel;
            lastRangeRight = daylightTopLevel;
            DayRangeBar.setRangePinsByValue(leftL, rightL);
            daylightRangeContainer.setVisibility(View.VISIBLE);
            // Each level picker is confined to its band of range numbers: dark 0 to 1, dusk 2 to
            // 4, daylight 5 to 9, and bright sun fixed at 10. Stored levels are converted into
            // these numbers by getDaylightValueRange.
            daylightDarkNumberPicker.setMaxValue(1);
            daylightDarkNumberPicker.setMinValue(0);
            daylightDuskNumberPicker.setMaxValue(4);
            daylightDuskNumberPicker.setMinValue(2);
            daylightDaylightNumberPicker.setMaxValue(9);
            daylightDaylightNumberPicker.setMinValue(5);
            daylightBrightsunNumberPicker.setMaxValue(10);
            daylightBrightsunNumberPicker.setMinValue(10);
            int daylightDarkLevel2 = GeneralFunctions.getDaylightValueRange(daylightDarkLevel);
            int daylightDuskLevel2 = GeneralFunctions.getDaylightValueRange(daylightDuskLevel);
            int daylightDaylightLevel2 = GeneralFunctions.getDaylightValueRange(daylightDaylightLevel);
            daylightDarkNumberPicker.setValue(daylightDarkLevel2);
            daylightDuskNumberPicker.setValue(daylightDuskLevel2);
            daylightDaylightNumberPicker.setValue(daylightDaylightLevel2);
            daylightBrightsunNumberPicker.setValue(10);

            daylightDarkNumberPicker.setWrapSelectorWheel(false);
            daylightDuskNumberPicker.setWrapSelectorWheel(false);
            daylightDaylightNumberPicker.setWrapSelectorWheel(false);
            String brightsun = GeneralFunctions.getBrightsunText(getApplicationContext(), daylightDaylightLevel2);
            daylightBrightsunTextField2.setText(brightsun);
            // The bright-sun text follows the daylight picker, so it always describes the band
            // that starts above the chosen daylight range.
            daylightDaylightNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    String brightsun1 = GeneralFunctions.getBrightsunText(DeviceActivity.this.getApplicationContext(), newVal);
                    daylightBrightsunTextField2.setText(brightsun1);

                }
            });
        } else if (sensor_type == SENSOR_TYPE_HUMIDITY) { //humidity
            // Humidity levels are shown without an offset on 0..100. The correction uses the same
            // +10 offset as temperature, and its clamped value is also copied into
            // humidityCorrectionEditText.
            int maxHCorrection = 10;
            if (humidityCorrection > maxHCorrection)
                humidityCorrection = maxHCorrection;
            else if (humidityCorrection < -maxHCorrection)
                humidityCorrection = -maxHCorrection;
            humidityTopLevelTextField.setVisibility(View.VISIBLE);
            humidityLowLevelTextField.setVisibility(View.VISIBLE);
            humidityCorrectionTextField.setVisibility(View.VISIBLE);
            humidityTopLevelContainer.setVisibility(View.VISIBLE);
            humidityLowLevelContainer.setVisibility(View.VISIBLE);
            humidityCorrectionContainer.setVisibility(View.VISIBLE);

            humidityTopLevelNumberPicker.setMaxValue(100);
            humidityTopLevelNumberPicker.setMinValue(0);
            humidityLowLevelNumberPicker.setMaxValue(100);
            humidityLowLevelNumberPicker.setMinValue(0);
            humidityTopLevelNumberPicker.setValue(humidityTopLevel);
            humidityLowLevelNumberPicker.setValue(humidityLowLevel);
            humidityCorrectionNumberPicker.setMinValue(0);
            humidityCorrectionNumberPicker.setMaxValue(maxHCorrection * 2);
            humidityCorrectionNumberPicker.setValue(humidityCorrection + maxHCorrection);
            humidityCorrectionNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return Integer.toString(value - maxHCorrection);
                }
            });
            String humidityCorrection2 = Integer.toString(humidityCorrection);
            humidityCorrectionEditText.setText(humidityCorrection2);

            humidityLowLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            humidityTopLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            humidityCorrectionNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            humidityLowLevelNumberPicker.setWrapSelectorWheel(false);
            humidityTopLevelNumberPicker.setWrapSelectorWheel(false);
            humidityCorrectionNumberPicker.setWrapSelectorWheel(false);

        } else if (sensor_type == SENSOR_TYPE_SMOKE) { //gas
            // The smoke label shows the stored sensitivity as a percentage, for example 80 shows
            // "80%". The seek bar's maximum comes from the layout.
            smokeSensitivityTextField.setVisibility(View.VISIBLE);
            heatSensitivityContainerView.setVisibility(View.VISIBLE);
            heatSensitivityTextView.setVisibility(View.VISIBLE);
            String smokeSens2 = Integer.toString(smokeSens) + "%";
            heatSensitivityTextView.setText(smokeSens2);
            heatSensitivitySeekbar.setProgress(smokeSens);

            // The label tracks every progress change, dragged or not, so it always matches the
            // value Set will send.
            heatSensitivitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBarSmoke, int progresValue, boolean fromUser) {
                    progress = progresValue;
                    String progress2 = Integer.toString(progress) + "%";
                    heatSensitivityTextView.setText(progress2);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBarSmoke) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBarSmoke) {
                }
            });

        } else if (sensor_type == SENSOR_TYPE_3G) { //3g gyroton
            gyroRadioTypeTextField.setVisibility(View.VISIBLE);
            gyroSeekBarTextView.setVisibility(View.VISIBLE);
            gyroSensitivityTextField.setVisibility(View.VISIBLE);
            gyroRadioGroup.setVisibility(View.VISIBLE);
            gyroSensitivityContainer.setVisibility(View.VISIBLE);
            String gyroSensitivity2 = Integer.toString(gyroSensitivity) + "%";
            gyroSensitivityTextField.setText(gyroSensitivity2);

            // setMin exists only from API 26. Older versions already start at 0, so both give a
            // 0..100 bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gyroSeekBar.setMin(0); // 0 is the default one
            }
            gyroSeekBar.setMax(100);
            gyroSeekBar.setProgress(gyroSensitivity);
            gyroSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    progress = progresValue;
                    String progress2 = Integer.toString(progress) + "%";
                    gyroSensitivityTextField.setText(progress2);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            int index = gyroRadioGroup.indexOfChild(gyroRadioButton1); //Getting child index using its instance.

            index = gyroRadioGroup.indexOfChild(gyroRadioButton2); //Getting child index using its instance.
            // Stored type 1 checks the any-motion button and 2 the flat button. Any other value
            // falls back to any-motion.
            switch (gyroType) {
                case 1:
                    gyroRadioGroup.check(gyroselr1);
                    break;
                case 2:
                    gyroRadioGroup.check(gyroselr2);
                    break;
                default:
                    gyroRadioGroup.check(gyroselr1);
                    break;
            }
            // The duration picker spans 0 to 30 and starts at the stored duration.
            gyroDurNumPicker.setMaxValue(30);
            gyroDurNumPicker.setMinValue(0);
            gyroDurNumPicker.setValue(gyroDuration);
            gyroDurationTextField.setVisibility(View.VISIBLE);
            gyroDurationContainer.setVisibility(View.VISIBLE);

        }
        b.setView(view);

        b.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() { //Set Positive/Negative buttons
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                dialog.dismiss();
            }
        });

        b.setPositiveButton(R.string.set_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                if (sensor_type == SENSOR_TYPE_DAYLIGHT) { //daylight

                    // Only the range-bar result is sent. The levels are rebuilt from tick indices
                    // with the same +10 offset that setDayRangeBar uses.
                    int numDL = daylightDarkNumberPicker.getValue();
                    int numDUL = daylightDuskNumberPicker.getValue();
                    int numDYL = daylightDaylightNumberPicker.getValue();

                    int daylightDarkLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDL);
                    int daylightDuskLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDUL);
                    int daylightDaylightLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDYL);
                    int daylightTopLevel2 = DayRangeBar.getRightIndex() + 10;
                    int daylightLowLevel2 = DayRangeBar.getLeftIndex() + 10;
                    Log.e("NewDLow0", "_" + daylightLowLevel2);
                    Log.e("NewDTop0", "_" + daylightTopLevel2);

                    // keep the range at least 10 wide and within 10..100
                    if (daylightLowLevel2 < 10) daylightLowLevel2 = 10;
                    // Example: pins at indices 40 and 44 give 50 and 54. The gap of 4 is widened
                    // to 50..60. If widening passes 100, the range becomes 90..100.
                    if (daylightTopLevel2 - daylightLowLevel2 < 10) {
                        daylightTopLevel2 = daylightLowLevel2 + 10;
                        if (daylightTopLevel2 > 100) {
                            daylightTopLevel2 = 100;
                            daylightLowLevel2 = 90;
                        }
                    } else if (daylightTopLevel2 > 100) {
                        daylightTopLevel2 = 100;
                        if (daylightTopLevel2 - daylightLowLevel2 < 10) {
                            daylightLowLevel2 = 90;
                        }
                    }

                    Log.e("NewDLow", "_" + daylightLowLevel2);
                    Log.e("NewDTop", "_" + daylightTopLevel2);

                    // The loading state is set before the timeout is posted, because the timeout
                    // only undoes it.
                    setLoadingThresholdDaylight();

                    // Value1 is the low level and Value2 the top level. The Central, Pos and Type
                    // keys tell the sender which sensor they belong to.
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", daylightLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", daylightTopLevel2).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_LIGHT).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_LIGHT;
                    int connectedNoPositionT3 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT3).commit();
                    // The false-then-true pair makes the write a change even when "SetThresholds"
                    // is still true from an earlier request.
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdDaylight();
                        }
                    };

                    // After 15 seconds the loading state for this sensor is undone by the reset
                    // method. This runs whether or not the device answered. A new Set press
                    // replaces thresholdHandler/thresholdRunnable, but any earlier post
                    // still fires.
                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                    // The dialog is about to close, so later "NewMessage3" events stop touching
                    // its range bar.
                    DayRangeBar = null;


                } else if (sensor_type == SENSOR_TYPE_MOTION) { //pir

                    // With no radio checked, Value1 keeps the stored sensitivity and Value2 falls
                    // back to 15. Example: medium sensitivity and the 30 button send Value1 = 1
                    // and Value2 = 30.
                    int checkedId = pirRadioGroup.getCheckedRadioButtonId();

                    int valueToActuallySet1 = motionSens;
                    int valueToActuallySet2 = 15;

                    if (checkedId == pirR1Id) valueToActuallySet1 = 0;
                    else if (checkedId == pirR2Id) valueToActuallySet1 = 1;
                    else if (checkedId == pirR3Id) valueToActuallySet1 = 2;

                    int checkedIdX = pirRadioGroupDur.getCheckedRadioButtonId();
                    if (checkedIdX == pirR4Id) {
                        valueToActuallySet2 = 15;
                    } else if (checkedIdX == pirR5Id) {
                        valueToActuallySet2 = 30;
                    } else if (checkedIdX == pirR6Id) {
                        valueToActuallySet2 = 60;
                    }
                    setLoadingThresholdMotion();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", valueToActuallySet1).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", valueToActuallySet2).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_MOTION).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_MOTION;
                    int connectedNoPositionPIR = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionPIR).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdMotion();
                        }
                    };

                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                } else if (sensor_type == SENSOR_TYPE_TEMPERATURE) { //thermo
                    // These undo the display offsets: -20 for the levels and -10 for the
                    // correction. The -10 equals maxTCorrection; if that limit changes, this
                    // constant must change with it.
                    int temperatureLowLevel2 = temperatureLowLevelNumberPicker.getValue() - 20;
                    int temperatureTopLevel2 = temperatureTopLevelNumberPicker.getValue() - 20;
                    int temperatureCorrection2 = temperatureCorrectionNumberPicker.getValue() - 10;
                    setLoadingThresholdTemperature();
                    // Value1 is the low level, Value2 the top level and Value3 the correction.
                    // Example: pickers at 35, 60 and 7 send 15, 40 and -3.
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", temperatureLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", temperatureTopLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", temperatureCorrection2).commit();

                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_TEMPERATURE).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_TEMPERATURE;
                    int connectedNoPosition1 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPosition1).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdTemperature();
                        }
                    };

                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                } else if (sensor_type == SENSOR_TYPE_HUMIDITY) { //humidity

                    // Value1 is the low level, Value2 the top level and Value3 the picker value
                    // minus 10. Example: pickers at 40, 65 and 12 send 40, 65 and 2.
                    int humidityTopLevel2 = humidityTopLevelNumberPicker.getValue();
                    int humidityLowLevel2 = humidityLowLevelNumberPicker.getValue();
                    String humidityCorrectionValue2 = humidityCorrectionEditText.getText().toString();
                    int humidityCorrection2 = humidityCorrectionNumberPicker.getValue() - 10;

                    setLoadingThresholdHumidity();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", humidityLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", humidityTopLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", humidityCorrection2).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_HUMIDITY).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_HUMIDITY;
                    int connectedNoPosition2 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPosition2).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //restore in 15 secs
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdHumidity();
                        }
                    };

                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                } else if (sensor_type == SENSOR_TYPE_SMOKE) { //fire
                    // Only Value1 is written for smoke, holding the seek bar progress, for example
                    // 65.
                    int heatSensitivity = heatSensitivitySeekbar.getProgress();
                    final boolean heatDetector = prefs.getBoolean("sensor" + lastPos + "SubSensorSmoke", false);
                    setLoadingThresholdFire();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", heatSensitivity).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_FIRE).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_FIRE;
                    int connectedNoPositionT7 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT7).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdFire();
                        }
                    };

                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                } else if (sensor_type == SENSOR_TYPE_3G) { //3g gyroton

                    // Value1 is the style: 1 or 2, or the stored type when neither radio is
                    // checked. Value2 is the 0..100 sensitivity and Value3 the 0..30 duration.
                    int checkedId = gyroRadioGroup.getCheckedRadioButtonId();
                    final int gyroSens = gyroSeekBar.getProgress();
                    int gyroStyle = 1;

                    if (checkedId == gyroselr1) gyroStyle = 1;
                    else if (checkedId == gyroselr2) gyroStyle = 2;
                    else gyroStyle = gyroType;
                    int gyroDuration3G = gyroDurNumPicker.getValue();

                    final boolean motionDetector3G = prefs.getBoolean("sensor" + lastPos + "SubSensor3G", false);

                    setLoadingThreshold3G();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", gyroStyle).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", gyroSens).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", gyroDuration3G).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", GeneralFunctions.SENSOR_TYPE_3G).commit(); //6 3g
                    writeSetThresholdsType = GeneralFunctions.SENSOR_TYPE_3G;
                    int connectedNoPositionT3G = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT3G).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    thresholdHandler = new Handler();
                    thresholdRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThreshold3G();
                        }
                    };

                    thresholdHandler.postDelayed(thresholdRunnable, 15 * 1000);

                }
                dialog.dismiss();  //Action performed on clicking
            }
        });

        AlertDialog dialog = b.create();
        // Back and outside taps do not close the dialog. Only the Close and Set buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

	/**
	 * Draws characters from the 62 digits and letters until the string reaches minimumSize,
	 * creating a new Random for every character. A minimumSize of 0 or less returns an empty
	 * string, and 8 returns exactly 8 characters.
	 */
	private String randomPhrase(int minimumSize) {
		char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
		String out="";
		while(out.length()<minimumSize){
			out+=(chars[new Random().nextInt(chars.length)]);
		}
		return out;
	}

	/**
	 * Writes two lower-case hex digits per byte. The & 0xFF turns a signed byte into 0..255, so
	 * {0x0A, (byte) 0xFF} gives "0aff".
	 */
	private String byteToHex(byte[] bytes) {
		StringBuffer stringbuffer = new StringBuffer();
		for (byte b : bytes) {
			int i = b & 0xFF;
			// Values below 16 would give a single digit, so a leading zero keeps every byte two
			// characters wide.
			if (i < 0x10) stringbuffer.append('0');
			stringbuffer.append(Integer.toHexString(i));
		}
		return stringbuffer.toString();
	}

	/**
	 * Parses each pair of hex digits into one byte, so "0aff" gives {10, -1}. A trailing odd digit
	 * falls outside length/2 and is ignored. Non-hex pairs throw NumberFormatException.
	 */
	private byte[] HexToByte(String msg) {
		byte[] ret = new byte[msg.length()/2];
		for (int i=0; i<ret.length; i++) ret[i] = Integer.valueOf(msg.substring(i*2, i*2+2), 16).byteValue();
		return ret;
	}

	/**
	 * Returns the string's bytes in the platform default charset, or one zero byte for an empty
	 * string, so the result always holds at least one byte.
	 */
	private byte[] StringToByte(String msg) {
		byte[] ret = new byte[1];
		if (msg.length()>0) {
			ret = msg.getBytes();
		} else {
			ret[0] = 0x00;
		}
		return ret;
	}

	/**
	 * Replaces any visible progress dialog with a new non-cancelable one in MyDialogStyle. Back
	 * cannot dismiss it, so it stays until hideProgress runs.
	 */
	public void showProgress(String message, boolean auto) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressShown = true;
		progressDialog = new ProgressDialog(this, R.style.MyDialogStyle);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);

		progressDialog.show();
	}
	
	/**
	 * Dismiss is guarded because it can throw once the dialog's window has gone. The auto-refresh
	 * timeout on progressHandler is cancelled here as well.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressShown = false;
		if (progressHandler!=null) {
			progressHandler.removeCallbacks(progressRunnable);
			progressHandler=null;
		}
		
	}

	/**
	 * A cancelable message box with a single Close button that vibrates before dismissing.
	 */
	private void showInfoDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceActivity.this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.close, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				vib.vibrate(10);
				dialog.dismiss();
			}
		});
		AlertDialog alert = dialog.create();
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Lower-case hex of number, left-padded with zeros to at least bytes digits. (255, 4) gives
	 * "00ff", while (4096, 2) gives "1000" unshortened. Negative numbers give the eight-digit
	 * two's complement form.
	 */
	private String IntToHex(int number, int bytes) {
		String out = Integer.toHexString(number);
		int fillLen = bytes - out.length();
		String fill="";
		if (fillLen>0) {
			for (int i=0; i<fillLen; i++) 	fill=fill+"0";
		}
		out = fill+out;
		return out;
	}

	/**
	 * Reverses the order of two-digit pairs from IntToHex, turning big-endian text into
	 * little-endian. (255, 4) becomes "00ff" and then "ff00", and (4660, 4) becomes "1234" and
	 * then "3412". Results of two digits or fewer come back unchanged.
	 */
	private String IntToHexReverse(int number, int bytes) {
		String out = IntToHex(number,bytes);
		int len = out.length();
		String reversed="";
		if (len>2) {
			// Walking i down from len-2 over even positions picks the pairs from last to first.
			for (int i=len-2; i>=0; i=i-1) {
				if (i%2 == 0) {
					reversed=reversed+out.substring(i, i+2);
				}
			}
			out=reversed;
		}
		return out;
	}

	/**
	 * Collapses every sub-sensor entry to its small view. RTC is left alone, and USB2 and IR are
	 * collapsed only while NoTC is false.
	 */
	private void resetSubsensorViews() {
		entryFieldTemperature.setVisibility(View.GONE);
		entryFieldHumidity.setVisibility(View.GONE);
		entryFieldDaylight.setVisibility(View.GONE);
		entryFieldMotion.setVisibility(View.GONE);
		entryFieldSmoke.setVisibility(View.GONE);
		entryField3G.setVisibility(View.GONE);
		entryFieldSabotage.setVisibility(View.GONE);
		entryFieldMagnet.setVisibility(View.GONE);
		entryFieldUSB.setVisibility(View.GONE);
		entryFieldEmergency.setVisibility(View.GONE);
		entryFieldTemperatureSmall.setVisibility(View.VISIBLE);
		entryFieldHumiditySmall.setVisibility(View.VISIBLE);
		entryFieldDaylightSmall.setVisibility(View.VISIBLE);
		entryFieldMotionSmall.setVisibility(View.VISIBLE);
		entryFieldSmokeSmall.setVisibility(View.VISIBLE);
		entryField3GSmall.setVisibility(View.VISIBLE);
		entryFieldSabotageSmall.setVisibility(View.VISIBLE);
		entryFieldMagnetSmall.setVisibility(View.VISIBLE);
		entryFieldUSBSmall.setVisibility(View.VISIBLE);
		entryFieldEmergencySmall.setVisibility(View.VISIBLE);

		if (!NoTC) {
			entryFieldUSB2.setVisibility(View.GONE);
			entryFieldIR.setVisibility(View.GONE);
			entryFieldUSB2Small.setVisibility(View.VISIBLE);
			entryFieldIRSmall.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds a form-encoded body: each key and value is URL-encoded as UTF-8 and the pairs are
	 * joined by "&". Pair order follows the HashMap's iteration order. Example: {"pos" -> "3"}
	 * gives "pos=3", and a space in a value becomes "+".
	 */
	private String postDataStr(HashMap<String,String> data) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (HashMap.Entry<String, String> entry : data.entrySet()) {
			if (first)
				first = false;
			else
				sb.append("&");

			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Online state comes from the AppStatus helper for this context.
	 */
	public boolean checkOnline() {
		return (AppStatus.getInstance(this).isOnline(this));
	}

	/**
	 * Cancels a still-running switch task before starting the next, so only the latest toggle's
	 * task is referenced. cancel(true) may interrupt the worker thread, but it cannot undo a
	 * request already sent.
	 */
	private void checkUpdateSwitch(){
		if(checkOnline()){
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
	 * Brings each sub-sensor switch in line with its preference without sending a request, then
	 * sets the timer icons and pictos for motion, 3G and smoke.
	 */
	private void checkSensorSwitches() {


		boolean switcher000=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorTemperature", true);
		boolean switcher001=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorHumidity", true);
		boolean switcher002=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorDaylight", true);
		boolean switcher003=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorMotion", false);
		boolean switcher004=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorSmoke", false);
		boolean switcher005=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensor3G", false);
		boolean switcher006=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorSabotage", true);
		boolean switcher007=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorMagnet", false);
		boolean switcher008=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorRTC", true);
		boolean switcher009=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorUSB", false);
		boolean switcher010=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorUSB2", false);
		boolean switcher011=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorIR", false);
		boolean switcher012=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorEmergency", false);

		boolean switcherTimer003=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorMotionTimer", false);
		boolean switcherTimer005=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensor3GTimer", false);
		boolean switcherTimer004=prefs.getBoolean("sensor"+lastPos+currCentralSNo+"SubSensorSmokeTimer", false);
		// The flag is set only when the state differs. setChecked with an unchanged state calls no
		// listener, which would leave the flag set and make the next user tap skip its request.
		if (switcher000 != SwitcherTemperature.isChecked()) {
			switchNoFunction=true;
			SwitcherTemperature.setChecked(switcher000);
		}
		if (switcher001 != SwitcherHumidity.isChecked()) {
			switchNoFunction=true;
			SwitcherHumidity.setChecked(switcher001);
		}
		if (switcher002 != SwitcherDaylight.isChecked()) {
			switchNoFunction=true;
			SwitcherDaylight.setChecked(switcher002);
		}
		if (switcher003 != SwitcherMotion.isChecked()) {
			switchNoFunction=true;
			SwitcherMotion.setChecked(switcher003);
		}
		if (switcher004 != SwitcherSmoke.isChecked()) {
			switchNoFunction=true;
			SwitcherSmoke.setChecked(switcher004);
		}
		if (switcher005 != Switcher3G.isChecked()) {
			switchNoFunction=true;
			Switcher3G.setChecked(switcher005);
		}
		if (switcher006 != SwitcherSabotage.isChecked()) {
			switchNoFunction=true;
			SwitcherSabotage.setChecked(switcher006);
		}
		if (switcher007 != SwitcherMagnet.isChecked()) {
			switchNoFunction=true;
			SwitcherMagnet.setChecked(switcher007);
		}
		if (switcher009 != SwitcherUSB.isChecked()) {
			switchNoFunction=true;
			SwitcherUSB.setChecked(switcher009);
		}
		if (switcher010 != SwitcherUSB2.isChecked()) {
			switchNoFunction=true;
			SwitcherUSB2.setChecked(switcher010);
		}
		if (switcher011 != SwitcherIR.isChecked()) {
			switchNoFunction=true;
			SwitcherIR.setChecked(switcher011);
		}
		if (switcher012 != SwitcherEmergency.isChecked()) {
			switchNoFunction=true;
			SwitcherEmergency.setChecked(switcher012);
		}
		
		// With a timer configured, the On picto shows while the sub-sensor is on and the On2 picto
		// while it is off. Without a timer, only the Off picto shows.
		if (switcherTimer003) {
			motionIconTimer.setVisibility(View.VISIBLE);
			if (switcher003) {
				pictoTimerMotionOn.setVisibility(View.VISIBLE);
				pictoTimerMotionOn2.setVisibility(View.GONE);
			} else {
				pictoTimerMotionOn.setVisibility(View.GONE);
				pictoTimerMotionOn2.setVisibility(View.VISIBLE);
			}
			pictoTimerMotionOff.setVisibility(View.GONE);
		} else {
			motionIconTimer.setVisibility(View.GONE);
			pictoTimerMotionOn.setVisibility(View.GONE);
			pictoTimerMotionOn2.setVisibility(View.GONE);
			pictoTimerMotionOff.setVisibility(View.VISIBLE);
		}
		
		if (switcherTimer005) {
			gyrIconTimer.setVisibility(View.VISIBLE);
			if (switcher005) {
				pictoTimer3GOn.setVisibility(View.VISIBLE);
				pictoTimer3GOn2.setVisibility(View.GONE);
			} else {
				pictoTimer3GOn.setVisibility(View.GONE);
				pictoTimer3GOn2.setVisibility(View.VISIBLE);
			}
			pictoTimer3GOff.setVisibility(View.GONE);
		} else {
			gyrIconTimer.setVisibility(View.GONE);
			pictoTimer3GOn.setVisibility(View.GONE);
			pictoTimer3GOn2.setVisibility(View.GONE);
			pictoTimer3GOff.setVisibility(View.VISIBLE);
		}
		
		
		if (switcherTimer004) {
			smokeIconTimer.setVisibility(View.VISIBLE);
			if (switcher004) {
				pictoTimerSmokeOn.setVisibility(View.VISIBLE);
				pictoTimerSmokeOn2.setVisibility(View.GONE);
			} else {
				pictoTimerSmokeOn.setVisibility(View.GONE);
				pictoTimerSmokeOn2.setVisibility(View.VISIBLE);
			}
			pictoTimerSmokeOff.setVisibility(View.GONE);
		} else {
			smokeIconTimer.setVisibility(View.GONE);
			pictoTimerSmokeOn.setVisibility(View.GONE);
			pictoTimerSmokeOn2.setVisibility(View.GONE);
			pictoTimerSmokeOff.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Static helper that builds an Intent for cls which reuses an existing top instance and clears
	 * the activities above it.
	 */
	private static Intent getIntent (Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Greys both the full and the small entry of a GeneralFunctions type and disables its
	 * threshold and refresh buttons. The log icon stays visible only when the sensor's last
	 * message maps to this same type. A type with no entry leaves all views untouched.
	 */
	private void disableSensorBackground(int number) {


		LinearLayout view = null;
		LinearLayout viewSmall = null;
		ImageView viewIcon = null;
		boolean showIcon = false;
		if (number == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
			viewIcon = temperatureIconLog;
			view = entryFieldTemperature;
			viewSmall = entryFieldTemperatureSmall;
			thresholdButton5.setEnabled(false);
			thresholdButton5_2.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
			viewIcon = humidityIconLog;
			view = entryFieldHumidity;
			viewSmall = entryFieldHumiditySmall;
			thresholdButton6.setEnabled(false);
			thresholdButton6_2.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_LIGHT) {
			viewIcon = daylightIconLog;
			view = entryFieldDaylight;
			viewSmall = entryFieldDaylightSmall;
			thresholdButton4.setEnabled(false);
			thresholdButton4_2.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_MOTION) {
			viewIcon = motionIconLog;
			view = entryFieldMotion;
			viewSmall = entryFieldMotionSmall;
			thresholdButton1.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_FIRE) {
			viewIcon = smokeIconLog;
			view = entryFieldSmoke;
			viewSmall = entryFieldSmokeSmall;
			thresholdButton7.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_3G) {
			viewIcon = gyrIconLog;
			view = entryField3G;
			viewSmall = entryField3GSmall;
			thresholdButton8.setEnabled(false);
			thresholdButton8_1.setEnabled(false);
		} else if (number == GeneralFunctions.SENSOR_TYPE_SABOTAGE) {
			viewIcon = sabotageIconLog;
			view = entryFieldSabotage;
			viewSmall = entryFieldSabotageSmall;
		} else if (number == GeneralFunctions.SENSOR_TYPE_MAGNET) {
			viewIcon = magnetIconLog;
			view = entryFieldMagnet;
			viewSmall = entryFieldMagnetSmall;
		} else if (number == GeneralFunctions.SENSOR_TYPE_USB) {
			viewIcon = usbIconLog;
			view = entryFieldUSB;
			viewSmall = entryFieldUSBSmall;
		} else if (number == GeneralFunctions.SENSOR_TYPE_USB2) {
			viewIcon = usb2IconLog;
			view = entryFieldUSB2;
			viewSmall = entryFieldUSB2Small;
		} else if (number == GeneralFunctions.SENSOR_TYPE_IR) {
			viewIcon = irIconLog;
			view = entryFieldIR;
			viewSmall = entryFieldIRSmall;
		} else
		if (number == GeneralFunctions.SENSOR_TYPE_EMERGENCY) {
			viewIcon = emergencyIconLog;
			view = entryFieldEmergency;
			viewSmall = entryFieldEmergencySmall;
		}

		// "LastMessage" holds a function code. getSensortypeByFunction turns it into a type number
		// that can be compared with number.
		int lastMsg =  prefs.getInt("sensor"+lastPos+currCentralSNo+"LastMessage", 0);
		if (number == GeneralFunctions.getSensortypeByFunction(getApplicationContext(), lastMsg)) {
			showIcon=true;
		}

		if (view != null && viewSmall != null) {
			view.setBackgroundResource(R.drawable.entry_layout2_disabled);
			viewSmall.setBackgroundResource(R.drawable.entry_layout2_disabled);
			if (showIcon)
				viewIcon.setVisibility(View.VISIBLE);
			else
				viewIcon.setVisibility(View.GONE);
		}
	}

    /**
     * Counterpart of disableSensorBackground: it re-enables the buttons. When the last message
     * belongs to this type, it shows the message background and the log icon; otherwise it shows
     * the normal background with the icon hidden.
     */
    private void enableSensorBackground(int sensortype) {
        LinearLayout ll = null;
        LinearLayout ll_small = null;
        ImageView iv = null;
        boolean showMessage = true;
        int last_message = 0;
        if (sensortype == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
            ll = entryFieldTemperature;
            ll_small = entryFieldTemperatureSmall;
            iv = temperatureIconLog;
            thresholdButton5.setEnabled(true);
            thresholdButton5_2.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
            ll = entryFieldHumidity;
            ll_small = entryFieldHumiditySmall;
            iv = humidityIconLog;
            thresholdButton6.setEnabled(true);
            thresholdButton6_2.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_LIGHT) {
            ll = entryFieldDaylight;
            ll_small = entryFieldDaylightSmall;
            iv = daylightIconLog;
            thresholdButton4.setEnabled(true);
            thresholdButton4_2.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_MOTION) {
            ll = entryFieldMotion;
            ll_small = entryFieldMotionSmall;
            iv = motionIconLog;
            thresholdButton1.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_FIRE) {
            ll = entryFieldSmoke;
            ll_small = entryFieldSmokeSmall;
            iv = smokeIconLog;
            thresholdButton7.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_3G) {
            ll = entryField3G;
            ll_small = entryField3GSmall;
            iv = gyrIconLog;
            thresholdButton8.setEnabled(true);
            thresholdButton8_1.setEnabled(true);
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_SABOTAGE) {
            ll = entryFieldSabotage;
            ll_small = entryFieldSabotageSmall;
            iv = sabotageIconLog;
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_MAGNET) {
            ll = entryFieldMagnet;
            ll_small = entryFieldMagnetSmall;
            iv = magnetIconLog;
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_USB) {
            ll = entryFieldUSB;
            ll_small = entryFieldUSBSmall;
            iv = usbIconLog;
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_USB2) {
            ll = entryFieldUSB2;
            ll_small = entryFieldUSB2Small;
            iv = usb2IconLog;
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_IR) {
            ll = entryFieldIR;
            ll_small = entryFieldIRSmall;
            iv = irIconLog;
        } else if (sensortype == GeneralFunctions.SENSOR_TYPE_EMERGENCY) {
            ll = entryFieldEmergency;
            ll_small = entryFieldEmergencySmall;
            iv = emergencyIconLog;
        }

        last_message = prefs.getInt("sensor" + lastPos + currCentralSNo + "LastMessage", 0);
        if (sensortype != GeneralFunctions.getSensortypeByFunction(getApplicationContext(), last_message)) {
            showMessage = false;
        }
        if (ll != null && ll_small != null) {
            if (showMessage) {
                iv.setVisibility(View.VISIBLE);
                ll.setBackgroundResource(R.drawable.entry_layout2_message);
                ll_small.setBackgroundResource(R.drawable.entry_layout2_message);
            } else {
                iv.setVisibility(View.GONE);
                ll.setBackgroundResource(R.drawable.entry_layout2_2);
                ll_small.setBackgroundResource(R.drawable.entry_layout2_2);
            }
        }
    }

    /**
     * Applies enable or disable to all twelve typed sub-sensors from their preferences, with
     * missing keys counting as enabled. RTC is not included.
     */
    private void refreshAllSensorBackgrounds() {
        boolean subtemp_enable = true;
        boolean subhum_enable = true;
        boolean subdaylight_enable = true;
        boolean submotion_enable = true;
        boolean subsmoke_enable = true;
        boolean sub3G_enable = true;
        boolean subsabotage_enable = true;
        boolean submagnet_enable = true;
        boolean subusb_enable = true;
        boolean subusb2_enable = true;
        boolean subir_enable = true;
        boolean subemergency_enable = true;

        subtemp_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        subhum_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        subdaylight_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        submotion_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotion", true);
        subsmoke_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmoke", true);
        sub3G_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        subsabotage_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSabotage", true);
        submagnet_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMagnet", true);
        subusb_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB", true);
        subusb2_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB2", true);
        subir_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorIR", true);
        subemergency_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorEmergency", true);

        if (subtemp_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE); //Temperatur
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_TEMPERATURE); }
        if (subhum_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY); //Humidity
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_HUMIDITY); }
        if (subdaylight_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT); //Daylight
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_LIGHT); }
        if (submotion_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION); //Motion
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MOTION); }
        if (subsmoke_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE); //Smoke Values
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_FIRE); }
        if (sub3G_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G); //3D Sensor
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_3G); }
        if (subsabotage_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE); //Sabotage
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_SABOTAGE); }
        if (submagnet_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET); //Magnet
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_MAGNET); }
        if (subusb_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB); //USB
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB); }
        if (subusb2_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2); //USB2
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_USB2); }
        if (subir_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR); //IR
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_IR); }
        if (subemergency_enable) {
            enableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY); //Emergency
        } else { disableSensorBackground(GeneralFunctions.SENSOR_TYPE_EMERGENCY); }
    }

    //---------------------------------Loading Button-------------------------------------------------


    private void setLoadingRefreshTemperature() {
        thresholdButton5_2.setEnabled(false);
        thresholdButton5_2.setAlpha((float) 0.2);
        loadingThresholdButton5_2.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes setLoadingRefreshTemperature. The spinner is always hidden, but the button is
     * re-enabled and made opaque only while the sub-sensor preference is on (missing counts as
     * on), so a switched-off sensor keeps a disabled button.
     */
    private void resetRefreshTemperature() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        loadingThresholdButton5_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton5_2.setEnabled(true);
            thresholdButton5_2.setAlpha((float) 1);
        }
    }


    private void setLoadingRefreshHumidity() {
        thresholdButton6_2.setEnabled(false);
        thresholdButton6_2.setAlpha((float) 0.2);
        loadingThresholdButton6_2.setVisibility(View.VISIBLE);
    }

    /**
     * Same restore rule, governed by the humidity sub-sensor preference.
     */
    private void resetRefreshHumidity() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        loadingThresholdButton6_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton6_2.setEnabled(true);
            thresholdButton6_2.setAlpha((float) 1);
        }
    }

    private void setLoadingRefreshDaylight() {
        thresholdButton4_2.setEnabled(false);
        thresholdButton4_2.setAlpha((float) 0.2);
        loadingThresholdButton4_2.setVisibility(View.VISIBLE);
    }

    /**
     * Same restore rule, governed by "SubSensorDaylight". It is called by the fetch timeout and by
     * the fetch-finished branch.
     */
    private void resetRefreshDaylight() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        loadingThresholdButton4_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton4_2.setEnabled(true);
            thresholdButton4_2.setAlpha((float) 1);
        }
    }


    /**
     * Each setLoading method disables its button, dims it to alpha 0.2 and shows its spinner. The
     * matching reset reverses this.
     */
    private void setLoadingThresholdTemperature() {
        thresholdButton5.setEnabled(false);
        thresholdButton5.setAlpha((float) 0.2);
        loadingThresholdButton5.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the temperature threshold button from either the threshold timeout or the
     * confirmation, following the temperature switch preference.
     */
    private void resetThresholdTemperature() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        loadingThresholdButton5.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton5.setEnabled(true);
            thresholdButton5.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdHumidity() {
        thresholdButton6.setEnabled(false);
        thresholdButton6.setAlpha((float) 0.2);
        loadingThresholdButton6.setVisibility(View.VISIBLE);
    }

    private void resetThresholdHumidity() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        loadingThresholdButton6.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton6.setEnabled(true);
            thresholdButton6.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdDaylight() {
        thresholdButton4.setEnabled(false);
        thresholdButton4.setAlpha((float) 0.2);
        loadingThresholdButton4.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the daylight threshold button. It runs after a confirmation or after the 15-second
     * threshold timeout, whichever comes first.
     */
    private void resetThresholdDaylight() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        loadingThresholdButton4.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton4.setEnabled(true);
            thresholdButton4.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdMotion() {
        thresholdButton1.setEnabled(false);
        thresholdButton1.setAlpha((float) 0.2);
        loadingThresholdButton1.setVisibility(View.VISIBLE);
    }

    /**
     * Motion threshold restore, governed by "SubSensorMotion".
     */
    private void resetThresholdMotion() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotion", true);
        loadingThresholdButton1.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton1.setEnabled(true);
            thresholdButton1.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdFire() {
        thresholdButton7.setEnabled(false);
        thresholdButton7.setAlpha((float) 0.2);
        loadingThresholdButton7.setVisibility(View.VISIBLE);
    }

    /**
     * Fire threshold restore, governed by "SubSensorSmoke", the same key as the smoke switch.
     */
    private void resetThresholdFire() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmoke", true);
        loadingThresholdButton7.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton7.setEnabled(true);
            thresholdButton7.setAlpha((float) 1);
        }
    }

    private void setLoadingThreshold3G() {
        thresholdButton8.setEnabled(false);
        thresholdButton8.setAlpha((float) 0.2);
        loadingThresholdButton8.setVisibility(View.VISIBLE);
    }

    /**
     * The 3G threshold button follows the "SubSensor3G" preference.
     */
    private void resetThreshold3G() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        loadingThresholdButton8.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton8.setEnabled(true);
            thresholdButton8.setAlpha((float) 1);
        }
    }

    private void setLoadingThreshold3GZero() {
        thresholdButton8_1.setEnabled(false);
        thresholdButton8_1.setAlpha((float) 0.2);
        loadingThresholdButton8_1.setVisibility(View.VISIBLE);
    }

    /**
     * The zeroing button follows the same 3G preference as thresholdButton8.
     */
    private void resetThreshold3GZero() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        loadingThresholdButton8_1.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton8_1.setEnabled(true);
            thresholdButton8_1.setAlpha((float) 1);
        }
    }


    private void setLoadingTimerMotion() {
        timerButtonMotion.setEnabled(false);
        timerButtonMotion.setAlpha((float) 0.2);
        loadingTimerMotion.setVisibility(View.VISIBLE);
    }

    /**
     * Timer buttons are always re-enabled whatever the sub-sensor state, because
     * disableSensorBackground does not touch them.
     */
    private void resetTimerMotion() {
        loadingTimerMotion.setVisibility(View.GONE);
        timerButtonMotion.setEnabled(true);
        timerButtonMotion.setAlpha((float) 1);
    }

    private void setLoadingTimer3G() {
        timerButton3G.setEnabled(false);
        timerButton3G.setAlpha((float) 0.2);
        loadingTimer3G.setVisibility(View.VISIBLE);
    }

    private void resetTimer3G() {
        loadingTimer3G.setVisibility(View.GONE);
        timerButton3G.setEnabled(true);
        timerButton3G.setAlpha((float) 1);
    }

    private void setLoadingTimerSmoke() {
        timerButtonSmoke.setEnabled(false);
        timerButtonSmoke.setAlpha((float) 0.2);
        loadingTimerSmoke.setVisibility(View.VISIBLE);
    }

    private void resetTimerSmoke() {
        loadingTimerSmoke.setVisibility(View.GONE);
        timerButtonSmoke.setEnabled(true);
        timerButtonSmoke.setAlpha((float) 1);
    }

    private void setLoadingAutorefresh() {
        autoRefreshButton.setEnabled(false);
        autoRefreshButton.setAlpha((float) 0.2);
        loadingButtonAutorefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the auto-refresh button. It runs both on confirmation and from the 15-second
     * failure callback.
     */
    private void resetAutorefresh() {
        loadingButtonAutorefresh.setVisibility(View.GONE);
        autoRefreshButton.setEnabled(true);
        autoRefreshButton.setAlpha((float) 1);
    }

    /**
     * Downloads a week of values for this sensor and stores them through ListValues on the worker
     * thread. On failure, onPostExecute retries once.
     */
    private class JsonGetValuesTask extends AsyncTask<String, Void, String> {
        /**
         * Concatenates lines without their line breaks, which a JSON body does not need. A read
         * error keeps the part read so far. The reader uses the platform default charset.
         */
        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
            return answer;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each attempt, so a successful retry is not counted as a
            // failure.
            gError=0;
        }

        @Override
        protected String doInBackground(String... params) {
            // The "centralID" preference supplies both the cid parameter and the central used for
            // the MID lookup.
            String centralID = prefs.getString("centralID","");
            String mid = "" + GeneralFunctions.getSensorMID(getApplicationContext(),centralID, lastPos);
            String mType="temp";

            // The query asks for type "temp" over interval 168. The listed fields for light and
            // humidity are parsed from the same response.
            String posturl = prefs.getString("ServerURL", "https://sensorhub.example") + "/i/ais/getvaluesgraph2.php" + "?cid=" + centralID + "&mid=" + mid + "&type=" + mType + "&interval=168";

            //create connection
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and socket-read timeouts are both 4000 ms.
            int timeoutConnection = 4000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 4000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // A registry for plain port 80 and TLS port 443 is built on every run. The thread-safe
            // connection manager is shut down in finally, closing its connections even after an
            // error.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", factory, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
            httpclient = new DefaultHttpClient(ccm, httpParameters);
            HttpGet httpget = new HttpGet(posturl);

            try {
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                jsonResult = inputStreamToString(inputStream).toString();
                // ListValues runs here on the worker thread, so it must not touch views. It only
                // fills the GeneralFunctions maps.
                ListValues();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                gError = 1;
            } catch (IOException e) {
                e.printStackTrace();
                gError = 1;
            } catch (Exception e) {
                e.printStackTrace();
                gError = 1;
            } finally {
                ccm.shutdown();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // First failure: the count becomes 1 and getGraphValues retries once. A second
            // consecutive failure makes it 2, which resets it to 0 with no further retry. Any
            // success also resets the count.
            if (gError>0) {
                gErrorCount++;
                if (gErrorCount <= 1) {
                    // retry once
                    getGraphValues();
                } else {
                    gErrorCount=0;
                }
            } else {
                gErrorCount=0;
            }
        }
    }


    /**
     * Posts one sub-sensor switch to the server and returns 0 only for HTTP 200. The result is
     * only logged; the UI waits for the preference confirmation instead.
     */
    private class writeTaskSwitch extends AsyncTask<Void, Void, Integer> {
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Switch Task","Started");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HashMap<String, String> postParams = new HashMap<String, String>();

            String cid = getCentralID();
            // Current time in milliseconds, sent as text.
            String updatetime=System.currentTimeMillis()+"";

            // The new state is sent as 1 for on and 0 for off.
            int mNewState=writeSwitchSensorState?1:0;
            String mType="";
            // Maps the GeneralFunctions type to the name the server expects. A type matching no
            // branch is sent with an empty type value.
            if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_AIS) {
                mType = "ais";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_TEMPERATURE) {
                mType = "temp";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_HUMIDITY) {
                mType = "hum";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_LIGHT) {
                mType="light";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_MOTION) {
                mType="motion";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_FIRE) {
                mType="fire";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_3G) {
                mType="3g";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_SABOTAGE) {
                mType="sabotage";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_MAGNET) {
                mType="magnet";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_USB) {
                mType="usb";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_USB2) {
                mType="usb2";
            } else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_IR) {
                mType="ir";
            }  else if (writeSwitchSensorType == GeneralFunctions.SENSOR_TYPE_EMERGENCY) {
                mType="emergency";
            }

            // The endpoint path is appended to the "ServerURL" preference, or to its default when
            // that key is unset.
            String post_url = prefs.getString("ServerURL", "https://sensorhub.example") + "/i/ais/switchsensor.php";

            postParams.put("cid", cid);
            postParams.put("updatetime", updatetime);
            // maintype is always "ais", whatever was written to "writeSwitchMainType".
            postParams.put("maintype", "ais");
            postParams.put("type", mType);
            postParams.put("pos", lastPos+"");
            postParams.put("newstate", mNewState+"");

            int ret = 1;

            try {
                URL url = new URL(post_url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Only a connect timeout of 8000 ms is set. Reading the response code waits as
                // long as the platform's default read timeout allows.
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written as UTF-8 text before the response code is requested.
                writer.write(postDataStr(postParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                // Any status other than 200, or a failed request, returns 1, which onPostExecute
                // does not log as success.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return 1;
                }
                ret = 0;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;

        }
        @Override
        protected void onPostExecute(Integer result) {
            if (result==0) {
                Log.e("Write Switch","Success");
            }
        }
    }

    /**
     * Edits the daily activation window of the motion, 3G or smoke sub-sensor. It reads the
     * enabled flag and the start and end times from the per-sensor Timer keys. Save writes them to
     * the WaitingForSetTimer keys, toggles "SetTimer" and posts a 15-second reset of the timer
     * button.
     */
    private void showTimer(final int sensorType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceActivity.this);
        alertDialog.setTitle(getString(R.string.activation_time));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.timer_dialog, null);

        TextView tDescription = (TextView) alertLayout.findViewById(R.id.timerDescription);

        final TimePicker startTimePicker = (TimePicker) alertLayout.findViewById(R.id.startTimePicker);
        final TimePicker endTimePicker = (TimePicker) alertLayout.findViewById(R.id.endTimePicker);

        final SwitchCompat switchTimerEnabled = (SwitchCompat) alertLayout.findViewById(R.id.switchTimerEnabled);

        boolean mEnabled=false;
        int mStartHour=0;
        int mStartMinute=0;
        int mEndHour=0;
        int mEndMinute=0;

        if (sensorType == GeneralFunctions.SENSOR_TYPE_MOTION) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerEndMinute", 0);
        } else if (sensorType == GeneralFunctions.SENSOR_TYPE_3G) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3GTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerEndMinute", 0);
        } else if (sensorType == GeneralFunctions.SENSOR_TYPE_FIRE) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerEndMinute", 0);
        }

        switchTimerEnabled.setChecked(mEnabled);
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23. On older devices the pickers keep their own
        // initial time, and Save sends 0:00 for both ends because it reads them under the same
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startTimePicker.setHour(mStartHour);
            startTimePicker.setMinute(mStartMinute);
            endTimePicker.setHour(mEndHour);
            endTimePicker.setMinute(mEndMinute);
        }

        alertDialog.setView(alertLayout);
        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                final boolean setEnabled = switchTimerEnabled.isChecked();
                int setStartHour=0;
                int setStartMinute=0;
                int setEndHour=0;
                int setEndMinute=0;
                // Any exception stops the remaining writes and is logged. The dialog still closes
                // below.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setStartHour = startTimePicker.getHour();
                        setStartMinute = startTimePicker.getMinute();
                        setEndHour = endTimePicker.getHour();
                        setEndMinute = endTimePicker.getMinute();
                    }

                    if (sensorType == GeneralFunctions.SENSOR_TYPE_MOTION) {
                        setLoadingTimerMotion();
                    } else if (sensorType == GeneralFunctions.SENSOR_TYPE_3G) {
                        setLoadingTimer3G();
                    } else if (sensorType == GeneralFunctions.SENSOR_TYPE_FIRE) {
                        setLoadingTimerSmoke();
                    }
                    // "WaitingForSetTimerCentral" reads "CurrentCentral" fresh at save time rather
                    // than using the field.
                    String centralID = prefs.getString("CurrentCentral","");
                    prefs.edit().putString("WaitingForSetTimerCentral",centralID).commit();
                    prefs.edit().putInt("WaitingForSetTimerPos",lastPos).commit();
                    prefs.edit().putInt("WaitingForSetTimerType",sensorType).commit();
                    prefs.edit().putBoolean("WaitingForSetTimerEnable",setEnabled).commit();
                    prefs.edit().putInt("WaitingForSetTimerStartHour",setStartHour).commit();
                    prefs.edit().putInt("WaitingForSetTimerStartMinute",setStartMinute).commit();
                    prefs.edit().putInt("WaitingForSetTimerEndHour",setEndHour).commit();
                    prefs.edit().putInt("WaitingForSetTimerEndMinute",setEndMinute).commit();
                    prefs.edit().putBoolean("WaitingForSetTimer",true).commit();

                    int currCentralNo = prefs.getInt("CurrentCentralNo", 1);

                    prefs.edit().putInt("SetTimerNo",currCentralNo).commit();
                    // The false-then-true pair makes the "SetTimer" write a change even if it was
                    // still true.
                    prefs.edit().putBoolean("SetTimer",false).commit();
                    prefs.edit().putBoolean("SetTimer",true).commit();

                    // The previous Handler is replaced, so only this save's callback can be
                    // removed by the confirmation branch or by onStop.
                    setTimerHandler = new Handler();
                    setTimerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetTimer",false).commit();

                            if (sensorType == GeneralFunctions.SENSOR_TYPE_MOTION) {
                                resetTimerMotion();
                            } else if (sensorType == GeneralFunctions.SENSOR_TYPE_3G) {
                                resetTimer3G();
                            } else if (sensorType == GeneralFunctions.SENSOR_TYPE_FIRE) {
                                resetTimerSmoke();
                            }

                        }
                    };
                    setTimerHandler.postDelayed(setTimerRunnable,15000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                dialog.dismiss();

            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Offers 10, 30 or 60 seconds. The stored value, 30 when missing, preselects its button, and
     * any other value preselects 10.
     */
    private void setAutoRefreshTimer() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceActivity.this);
        alertDialog.setTitle(getString(R.string.auto_refresh_time));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.autorefresh_dialog, null);

        TextView tDescription = alertLayout.findViewById(R.id.Description);
        tDescription.setText(R.string.auto_refresh_description);

        final RadioGroup autorefreshRadioGroup = (RadioGroup) alertLayout.findViewById(R.id.autorefreshRadioGroup);
        final RadioButton autorefreshRadioButton1 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton1);
        final RadioButton autorefreshRadioButton2 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton2);
        final RadioButton autorefreshRadioButton3 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton3);


        int mValue=prefs.getInt("sensor" + lastPos + currCentralSNo + "AutoRefreshValue", 30);

        int rb1 = autorefreshRadioButton1.getId();
        int rb2 = autorefreshRadioButton2.getId();
        int rb3 = autorefreshRadioButton3.getId();

        int rb1Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton1);
        int rb2Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton2);
        int rb3Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton3);

        switch (mValue) {
            case 10: autorefreshRadioGroup.check(rb1);
                break;
            case 30: autorefreshRadioGroup.check(rb2);
                break;
            case 60: autorefreshRadioGroup.check(rb3);
                break;
            default: autorefreshRadioGroup.check(rb1);
                break;
        }

        alertDialog.setView(alertLayout);
        // With no button checked, the stored value is sent unchanged.
        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                int setValue=0;
                int checkedId = autorefreshRadioGroup.getCheckedRadioButtonId();
                if (checkedId==rb1) {
                    setValue=10;
                } else if (checkedId==rb2) {
                    setValue=30;
                } else if (checkedId == rb3) {
                    setValue=60;
                } else {
                    setValue=mValue;
                }

                setLoadingAutorefresh();

                String centralID = prefs.getString("CurrentCentral","");
                prefs.edit().putString("WaitingForSetAutorefreshCentral",centralID).commit();
                prefs.edit().putInt("WaitingForSetAutorefreshPos",lastPos).commit();
                prefs.edit().putInt("WaitingForSetAutorefreshTime",setValue).commit();
                // The time, position and central keys are written before the "SetAutorefresh"
                // trigger below.
                prefs.edit().putBoolean("WaitingForSetAutorefresh",true).commit();

                int currCentralNo = prefs.getInt("CurrentCentralNo", 1);

                prefs.edit().putInt("SetAutorefreshNo",currCentralNo).commit();
                prefs.edit().putBoolean("SetAutorefresh",false).commit();
                prefs.edit().putBoolean("SetAutorefresh",true).commit();

                // The old callback is removed before progressHandler is replaced, so at most one
                // failure toast can be pending.
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
                progressHandler = new Handler();
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resetAutorefresh();
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.set_autorefresh_failures, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM,0,300);
                        toast.show();
                    }
                };
                // After 15000 ms the loading state is reset and a failure toast is shown. Each
                // save cancels and replaces the previously stored handler and runnable.
                progressHandler.postDelayed(progressRunnable,15000);

                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                dialog.dismiss();

            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the "CurrentCentral" preference, or an empty string when it is unset. It serves as
     * cid for switch posts and as EXTRA_CENTRAL_ID for the graph screen.
     */
    private String getCentralID() {
        String retCentralID = "";
        int cNo = prefs.getInt("CurrentCentralNo",1);

        String currCentralID = prefs.getString("CurrentCentral","");

        String prefsCID = "centralID" + cNo;
        if (cNo == 1) {
            prefsCID = "centralID";
        }

        String mStr = prefs.getString(prefsCID, "");
        retCentralID = currCentralID;
        return retCentralID;
    }

    /**
     * Starts a fresh JsonGetValuesTask when online, cancelling the previous one. When offline it
     * does nothing, and that includes the retry from onPostExecute.
     */
    public void getGraphValues() {
        if (checkOnline()) {
            if (getValuesTask != null) {
                getValuesTask.cancel(true);
                getValuesTask = null;
            }
            getValuesTask = new JsonGetValuesTask();
            Utils.executeAsyncTask(getValuesTask);
        }
    }

    /**
     * Parses the "ais_sensor_values" array into four parallel lists and stores them under lastPos
     * in the GeneralFunctions maps. A row with any field that is not a whole number is skipped
     * entirely, which keeps the lists aligned. Example: temp "21", light "40", hum "55", time
     * "1000" adds 21, 40, 55 and 1000000 ms. Malformed JSON is ignored.
     */
    public void ListValues() {
        if(jsonResult != null) {
            try {
                JSONObject jsonResponse = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonResponse.optJSONArray("ais_sensor_values");
                if (jsonArray != null) {
                    Log.e("GraphValues",jsonResult);

                    int arrayLength=jsonArray.length();

                    ArrayList<Integer> temps = new ArrayList<>();
                    ArrayList<Integer> lights = new ArrayList<>();
                    ArrayList<Integer> hums = new ArrayList<>();
                    ArrayList<Long> times = new ArrayList<>();

                    for(int i=0; i<jsonArray.length(); i++){
                        final JSONObject arrayObject = jsonArray.getJSONObject(i);

                        int ojRow = arrayObject.optInt("row");
                        String ojTemp=arrayObject.optString("ais_temp");
                        String ojLight=arrayObject.optString("ais_light");
                        String ojHum=arrayObject.optString("ais_hum");
                        String ojTime=arrayObject.optString("time");

                        try {
                            int ivTemp = Integer.parseInt(ojTemp);
                            int ivLight = Integer.parseInt(ojLight);
                            int ivHum = Integer.parseInt(ojHum);
                            // time is delivered in seconds, stored in milliseconds
                            long ivTime = Long.parseLong(ojTime + "000");

                            temps.add(ivTemp);
                            lights.add(ivLight);
                            hums.add(ivHum);
                            times.add(ivTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // An empty array leaves earlier lists in place. A non-empty one replaces them,
                    // even if every row was skipped.
                    if (jsonArray.length() > 0) {
                        try {
                            GeneralFunctions.aTemps.put(lastPos, temps);
                            GeneralFunctions.aLights.put(lastPos, lights);
                            GeneralFunctions.aHums.put(lastPos, hums);
                            GeneralFunctions.aTimes.put(lastPos, times);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * True for large and extra-large screen layouts, because the masked size bits are compared
     * numerically with SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void fetchValueUpdates() {
    }
}
