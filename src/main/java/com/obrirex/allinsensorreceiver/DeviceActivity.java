package com.obrirex.allinsensorreceiver;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.flexbox.FlexboxLayout;
import org.apache.http.client.HttpClient;

/**
 * Activity that shows one central's sensors with their switches, threshold buttons, timer tiles
 * and values. Each sensor appears in a full entry field and a small one, so a state change has to
 * reach both views.
 */
public class DeviceActivity extends AppCompatActivity {

    /**
     * Both flags are non-final instance fields starting false, so they are reset for every new
     * instance of the activity.
     */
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
    private ImageView magentIconLog;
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
     * Not initialised, so this stays null until a response is stored. Reading it earlier needs a
     * null check.
     */
    private String jsonResult;
    private HttpClient httpclient;

    private JsonGetValuesTask getValuesTask;
    writeTaskSwitch writeSwitchTask;

    /**
     * Each Handler is declared beside the Runnable it posts. Handler.removeCallbacks only cancels
     * a post when given that same Runnable object, so keep each pair together.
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

    private Handler fetchHandler0;
    private Runnable fetchRunnable0;

    private Handler switchSensorHandler;
    private Runnable switchSensorRunnable;

    private Handler advertiseHandler3;
    private Runnable advertiseRunnable3;

    private Handler advertiseHandler4;
    private Runnable advertiseRunnable4;

    private Handler setTimerHandler;
    private Runnable setTimerRunnable;

    private Handler emergencyButtonHandler;
    private Runnable emergencyButtonRunnable;

    /**
     * Starts at 0 with the flag below false. A nonzero time is only meaningful while
     * waitingFetchUpdates is true.
     */
    private long waitingFetchUpdatesTime = 0;
    private boolean waitingFetchUpdates = false;

    private int writeFetchValuesType;
    private int writeSwitchSensorType;
    private int writeSetThresholdsType;
    /**
     * Last selected position and range ends. They start at 0 until a selection is stored, so 0 is
     * also the value before any choice.
     */
    private int lastPos;
    private int lastRangeLeft;
    private int lastRangeRight;

    private String currCentral;
    private int currCentralNo;
    private String currCentralSNo;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Starts as an empty string rather than null, so equals() comparisons against it cannot throw
     * before the first message code arrives.
     */
    private String lastMessageCode = "";
    private boolean emergencyOn = false;

    private boolean writeSwitchSensorState;
    /**
     * Starts false, so switch handling runs normally until this is set.
     */
    private boolean switchNoFunction = false;

    /**
     * Both counters start at 0 for each new activity instance. They are not carried over when the
     * activity is recreated.
     */
    private int gError = 0;
    private int gErrorCount = 0;

    private Vibrator vib;

    /**
     * Static, unlike the other fields: one value is shared by every DeviceActivity instance in the
     * process. It outlives a single activity and is not reset when the activity is recreated.
     */
    private static boolean NoTC;

    // sensor type
    final int SENSOR_TYPE_MOTION = 1;
    final int SENSOR_TYPE_SABOTAGE = 2;
    final int SENSOR_TYPE_MAGNET = 3;
    final int SENSOR_TYPE_DAYLIGHT = 4;
    final int SENSOR_TYPE_TEMPERATURE = 5;
    final int SENSOR_TYPE_HUMIDITY = 6;
    final int SENSOR_TYPE_SMOKE = 7;
    final int SENSOR_TYPE_3G = 8;
    /**
     * Has its own code, separate from SENSOR_TYPE_3G (8). A check against 8 does not match this
     * value, so code for both cases has to test each one.
     */
    final int SENSOR_TYPE_3G_ZERO = 80;
    final int SENSOR_TYPE_RTC = 9;
    final int SENSOR_TYPE_USB = 10;
    final int SENSOR_TYPE_IR = 11;

    ProgressDialog progressDialog;
    public Handler progressHandler;
    public Runnable progressRunnable;
    /**
     * Tracks whether progressDialog is currently shown. Keep it in step with show and dismiss
     * calls so a second dialog is not opened over the first.
     */
    private boolean progressShown = false;

    /**
     * Null until a range bar is assigned. Any use before that needs a null check.
     */
    private RangeBar DayRangeBar = null;

}
