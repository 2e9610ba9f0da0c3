package com.obrirex.allinsensorreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * Screen for one sensor of the current central. Every per-sensor preference key is built as
 * "sensor" + lastPos + currCentralSNo + a suffix. With lastPos 3 and currCentralSNo "2", the
 * motion switch reads "sensor32SubSensorMotion". Changes to sensor state are not applied locally:
 * they are requested by writing "WaitingFor..." preferences, and confirmed when a matching
 * "...Finished" preference turns true.
 */
public class DeviceActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this screen. While it is true, the USB2 and IR
     * rows ignore taps that would swap between their large and small forms.
     */
    private static boolean NoTC = false;
    /**
     * Position of the sensor shown on this screen, read once in onCreate. It is part of every
     * per-sensor key and of every request written to preferences.
     */
    private int lastPos;
    private int currCentralNo;
    private LinearLayout autoRefreshContainer, entryFieldTemperature, entryFieldHumidity, entryFieldMotion, entryFieldSmoke, entryField3G, entryFieldTemperatureSmall, entryFieldHumiditySmall, entryFieldMotionSmall, entryFieldSmokeSmall, entryField3GSmall, entryFieldDaylight, entryFieldDaylightSmall;
    private LinearLayout entryFieldSabotage, entryFieldMagnet, entryFieldSabotageSmall, entryFieldMagnetSmall, entryFieldRTC, entryFieldRTCSmall, entryFieldIR, entryFieldUSB, entryFieldUSB2, entryFieldIRSmall, entryFieldUSBSmall, entryFieldUSB2Small, entryFieldEmergency, entryFieldEmergencySmall;
    private ImageView humidityIconAlarm, humidityIconLog, motionIconAlarm, motionIconLog, motionIconTimer, gyrIconAlarm, gyrIconLog, gyrIconTimer;
    private ImageView daylightIconAlarm, daylightIconLog, magnetIconAlarm, magentIconLog;
    private ImageView irIconAlarm, irIconLog, emergencyIconAlarm, emergencyIconLog;
    private TextView humidityValueSmall, daylightValueSmall, lastMessagesText;
    private RelativeLayout mainBackground, loadingButtonAutorefresh;
    private RelativeLayout loadingTimerMotion, loadingTimerSmoke, loadingTimer3G;
    private SharedPreferences prefs;
    private SwitchCompat SwitcherTemperature, SwitcherMotion, SwitcherHumidity, SwitcherSmoke, Switcher3G, SwitcherSabotage, SwitcherMagnet;
    private SwitchCompat SwitcherDaylight, SwitcherRTC, SwitcherUSB, SwitcherUSB2, SwitcherIR, SwitcherEmergency;
    private SwitchCompat SwitcherTemperatureAlarm, SwitcherMotionAlarm, SwitcherHumidityAlarm, SwitcherSmokeAlarm, Switcher3GAlarm, SwitcherSabotageAlarm, SwitcherMagnetAlarm;
    private SwitchCompat SwitcherDaylightAlarm, SwitcherUSBAlarm, SwitcherUSB2Alarm, SwitcherIRAlarm, SwitcherEmergencyAlarm;
    private String currCentral, currCentralSNo;
    private Button autoRefreshButton;
    private RelativeLayout loadingThresholdButton1, loadingThresholdButton4, loadingThresholdButton5, loadingThresholdButton6, loadingThresholdButton7, loadingThresholdButton4_2, loadingThresholdButton5_2, loadingThresholdButton6_2, loadingThresholdButton8, loadingThresholdButton8_1;
    private ImageView backButton, pictoTimerMotionOff, pictoTimerMotionOn, pictoTimerMotionOn2, pictoTimer3GOn, pictoTimer3GOff, pictoTimer3GOn2, pictoTimerSmokeOff, pictoTimerSmokeOn, pictoTimerSmokeOn2;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Public and nulled once the auto-refresh request finishes. Anything holding the reference
     * must check for null before posting to it.
     */
    public Handler progressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_main);
        // Phones are locked to portrait. Tablets keep whatever orientation the system chooses.
        if (!isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This must be the same preference file the background side watches. All requests and
        // "Finished" signals travel through it.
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
        magentIconLog = (ImageView) findViewById(R.id.magnetIconLog);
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
        // Falls back to central number 1 and an empty central name when nothing has been chosen
        // yet. GeneralFunctions then derives the short number used inside keys from that name.
        currCentralNo = prefs.getInt("CurrentCentralNo", 1);
        currCentral = prefs.getString("CurrentCentral", "");
        currCentralSNo = GeneralFunctions.getCentralNo(getApplicationContext(), currCentral);
        // The key includes the central's short number, so each central remembers its own
        // last-opened sensor. It defaults to position 0.
        lastPos = prefs.getInt("LastDeviceOpen" + currCentralSNo, 0);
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
        // Sensors default to enabled, while timers and loud alarms default to off, for sensors
        // that have never been stored.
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
        // The switches are restored before any listener is attached. If a listener were set first,
        // restoring the state would vibrate and send a switch request to the device for every
        // sensor.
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
        // Only the visible case is set here. The icons are expected to start hidden in the layout,
        // so a false value leaves them as they are.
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
        // Sensor type numbers used throughout this class: 1 temperature, 2 humidity, 3 daylight, 4
        // motion, 5 smoke, 6 3G, 7 sabotage, 8 magnet, 9 USB, 10 USB2, 11 IR, 12 emergency. The
        // same numbers are written as "WaitingForSwitchSensorType" and read back when the switch
        // finishes.
        if (!valueSwitc_temp) {
            disableSensorBackground(1);
            thresholdButton5.setEnabled(false);
            thresholdButton5_1.setEnabled(false);
            thresholdButton5_2.setEnabled(false);
        }
        if (!valueSwitc_humidity) {
            disableSensorBackground(2);
            thresholdButton6.setEnabled(false);
            thresholdButton6_1.setEnabled(false);
            thresholdButton6_2.setEnabled(false);
        }
        if (!valueSwitc_daylight) {
            disableSensorBackground(3);
            thresholdButton4.setEnabled(false);
            thresholdButton4_1.setEnabled(false);
            thresholdButton4_2.setEnabled(false);
        }
        if (!valueSwitc_motion) {
            disableSensorBackground(4);
            thresholdButton1.setEnabled(false);
        }
        if (!valueSwitc_smoke) {
            disableSensorBackground(5);
            thresholdButton7.setEnabled(false);
        }
        if (!valueSwitc_3g) {
            disableSensorBackground(6);
            thresholdButton8.setEnabled(false);
            thresholdButton8_1.setEnabled(false);
        }
        if (!valueSwitc_sabotage) {
            disableSensorBackground(7);
        }
        if (!valueSwitc_magnet) {
            disableSensorBackground(8);
        }
        // RTC has no type number. It is switched locally, so its background is set directly here
        // instead of going through disableSensorBackground.
        if (!valueSwitc_rtc) {
            entryFieldRTC.setBackgroundResource(R.drawable.entry_layout2_disabled);
            thresholdButton9.setEnabled(false);
        }
        if (!valueSwitc_usb) {
            disableSensorBackground(9);
        }
        if (!valueSwitc_usb2) {
            disableSensorBackground(10);
        }
        if (!valueSwitc_ir) {
            disableSensorBackground(11);
            thresholdButton10.setEnabled(false);
        }
        if (!valueSwitc_em) {
            disableSensorBackground(12);
        }
        // Loud-alarm switches only store a local preference and toggle their icon. They send no
        // request and need no confirmation.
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
        // Brings the rows into their starting large or small state before any tap listeners exist.
        resetSubsensorViews();
        sensorMessagesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showLastMessagesDialog(lastPos);
            }
        });
        // Turning a sensor on or off is a request to the central and is not applied at once. The
        // row's background changes only once "WaitingSwitchSensorFinished" arrives, or when the 15
        // s timeout flips the switch back.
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
                    showProgress(progressString, false);
                    // The full request (central, position, main type, sensor type and new state)
                    // is committed before checkUpdateSwitch runs. The finish handler later reads
                    // the type and new state back from these keys, not from fields.
                    prefs.edit().putString("WaitingForSwitchSensorCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensor", true).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorPos", lastPos).commit();
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 1).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    // In-memory copy of the request. The timeout runnable uses
                    // writeSwitchSensorState to decide which way to revert.
                    writeSwitchSensorType = 1;
                    writeSwitchSensorState = isChecked;
                    checkUpdateSwitch();
                    // A new Handler replaces any earlier one in switchSensorHandler. Only the most
                    // recent pending timeout can still be cancelled by a "Finished" signal.
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // The flag must be set before setChecked, so that the re-entered
                            // listener takes the repaint-only branch.
                            switchNoFunction = true;
                            String message = getString(R.string.switch_sensor_off_failed);
                            // Reverting sets the switch to the opposite of the requested state. If
                            // the user asked for on, it goes back to off, and the reverse.
                            if (writeSwitchSensorState) {
                                message = getString(R.string.switch_sensor_on_failed);
                                switchView.setChecked(false);
                            } else {
                                switchView.setChecked(true);
                            }
                            // Clears the waiting flag so that a late confirmation is no longer
                            // treated as pending.
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    // The device has 15000 ms (15 s) to confirm before the switch is reverted.
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(1);
                    } else {
                        disableSensorBackground(1);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 2).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 2;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(2);
                    } else {
                        disableSensorBackground(2);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 4).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 4;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(4);
                    } else {
                        disableSensorBackground(4);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 5).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 5;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(5);
                    } else {
                        disableSensorBackground(5);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 6).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 6;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(6);
                    } else {
                        disableSensorBackground(6);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // RTC is the only main switch applied locally. It stores the preference at once, repaints
        // both the large and small rows, and enables or disables thresholdButton9. There is no
        // confirmation round-trip.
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
                // Shown near the bottom, 300 px above the edge, like the other result toasts on
                // this screen.
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.show();
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 7).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 7;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(7);
                    } else {
                        disableSensorBackground(7);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 8).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 8;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(8);
                    } else {
                        disableSensorBackground(8);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 3).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 3;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(3);
                    } else {
                        disableSensorBackground(3);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 9).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 9;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(9);
                    } else {
                        disableSensorBackground(9);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 10).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 10;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(10);
                    } else {
                        disableSensorBackground(10);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 11).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 11;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(11);
                    } else {
                        disableSensorBackground(11);
                    }
                    switchNoFunction = false;
                }
            }
        });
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
                    prefs.edit().putInt("writeSwitchMainType", 1).commit();
                    prefs.edit().putInt("WaitingForSwitchSensorType", 12).commit();
                    prefs.edit().putBoolean("WaitingForSwitchSensorNewState", isChecked).commit();
                    writeSwitchSensorType = 12;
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
                            prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        }
                    };
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
                } else {
                    if (isChecked) {
                        enableSensorBackground(12);
                    } else {
                        disableSensorBackground(12);
                    }
                    switchNoFunction = false;
                }
            }
        });
        // Tapping a row collapses every row through resetSubsensorViews, then swaps this row's
        // large form for its small one. At most one row stays toggled this way.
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
        entryFieldUSB2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                resetSubsensorViews();
                // While NoTC is true, the tap still vibrates and collapses all rows, but this row
                // does not expand.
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
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                // CLEAR_TOP returns to the existing main screen instead of stacking a new one on
                // top of this activity.
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
                DeviceActivity.this.finish();
            }
        });
        // All replies from the background side arrive as boolean preferences. Each handler acts
        // only when its key turns true, then resets the key to false so the next true is seen as a
        // new change.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // A new message refreshes the values, the day range bar and every row background.
                if (key.equals("NewMessage3")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        updateValues();
                        setDayRangeBar();
                        refreshAllSensorBackgrounds();
                    }
                }
                // An alarm leaves this screen and returns to the main screen.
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
                if (key.equals("WaitingSwitchSensorFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        // Cancels the pending 15 s revert. Without this, a confirmed switch would
                        // later be flipped back.
                        if (switchSensorHandler != null) {
                            switchSensorHandler.removeCallbacks(switchSensorRunnable);
                            switchSensorHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();
                        hideProgress();
                        // Read from preferences, not from the fields, so the result matches the
                        // request that was actually committed. It defaults to on and type 0. Type
                        // 0, or any type outside 1 to 12, repaints no row but still shows the
                        // toast and refreshes the values.
                        boolean newState = DeviceActivity.this.prefs.getBoolean("WaitingForSwitchSensorNewState", true);
                        int type = DeviceActivity.this.prefs.getInt("WaitingForSwitchSensorType", 0);
                        String message = getString(R.string.switch_sensor_off_success);
                        if (newState) {
                            message = getString(R.string.switch_sensor_on_success);
                        }
                        if (type == 1) {
                            if (newState) {
                                enableSensorBackground(1);
                            } else {
                                disableSensorBackground(1);
                            }
                        } else if (type == 2) {
                            if (newState) {
                                enableSensorBackground(2);
                            } else {
                                disableSensorBackground(2);
                            }
                        } else if (type == 3) {
                            if (newState) {
                                enableSensorBackground(3);
                            } else {
                                disableSensorBackground(3);
                            }
                        } else if (type == 4) {
                            if (newState) {
                                enableSensorBackground(4);
                            } else {
                                disableSensorBackground(4);
                            }
                        } else if (type == 5) {
                            if (newState) {
                                enableSensorBackground(5);
                            } else {
                                disableSensorBackground(5);
                            }
                        } else if (type == 6) {
                            if (newState) {
                                enableSensorBackground(6);
                            } else {
                                disableSensorBackground(6);
                            }
                        } else if (type == 7) {
                            if (newState) {
                                enableSensorBackground(7);
                            } else {
                                disableSensorBackground(7);
                            }
                        } else if (type == 8) {
                            if (newState) {
                                enableSensorBackground(8);
                            } else {
                                disableSensorBackground(8);
                            }
                        } else if (type == 9) {
                            if (newState) {
                                enableSensorBackground(9);
                            } else {
                                disableSensorBackground(9);
                            }
                        } else if (type == 10) {
                            if (newState) {
                                enableSensorBackground(10);
                            } else {
                                disableSensorBackground(10);
                            }
                        } else if (type == 11) {
                            if (newState) {
                                enableSensorBackground(11);
                            } else {
                                disableSensorBackground(11);
                            }
                        } else if (type == 12) {
                            if (newState) {
                                enableSensorBackground(12);
                            } else {
                                disableSensorBackground(12);
                            }
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        updateValues();
                    }
                }
                if (key.equals("WaitingFetchValuesFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (switchSensorHandler != null) {
                            switchSensorHandler.removeCallbacks(switchSensorRunnable);
                            switchSensorHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        // Uses the in-memory writeFetchValuesType: 1 temperature, 2 humidity, 3
                        // daylight. If the screen was recreated while waiting, this value is 0 and
                        // no spinner is reset.
                        if (writeFetchValuesType != 0) {
                            if (writeFetchValuesType == 1) {
                                resetRefreshTemperature();
                            } else if (writeFetchValuesType == 2) {
                                resetRefreshHumidity();
                            } else if (writeFetchValuesType == 3) {
                                resetRefreshDaylight();
                            }
                        }
                        updateValues();
                    }
                }
                if (key.equals("WaitingForSetThresholdsFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        if (switchSensorHandler != null) {
                            switchSensorHandler.removeCallbacks(switchSensorRunnable);
                            switchSensorHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                        int message = R.string.thresholds_set_success;
                        // Threshold types 1 to 6 follow the sensor numbering. 61 is the 3G zeroing
                        // request from thresholdButton8_1 and gets its own success text.
                        if (writeSetThresholdsType != 0) {
                            if (writeSetThresholdsType == 1) {
                                resetThresholdTemperature();
                            } else if (writeSetThresholdsType == 2) {
                                resetThresholdHumidity();
                            } else if (writeSetThresholdsType == 3) {
                                resetThresholdDaylight();
                            } else if (writeSetThresholdsType == 4) {
                                resetThresholdMotion();
                            } else if (writeSetThresholdsType == 5) {
                                resetThresholdFire();
                            } else if (writeSetThresholdsType == 6) {
                                resetThreshold3G();
                            } else if (writeSetThresholdsType == 61) {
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
                if (key.equals("WaitingForSetTimerFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        // Timers use their own handler, so finishing a timer request does not
                        // cancel a pending switch, fetch or threshold timeout.
                        if (setTimerHandler != null) {
                            setTimerHandler.removeCallbacks(setTimerRunnable);
                            setTimerHandler = null;
                        }
                        DeviceActivity.this.prefs.edit().putBoolean("WaitingForSetTimer", false).commit();
                        // Timer types reuse the sensor numbers: 4 motion, 5 smoke, 6 3G.
                        int type = DeviceActivity.this.prefs.getInt("WaitingForSetTimerType", 0);
                        if (type != 0) {
                            if (type == 4) {
                                resetTimerMotion();
                            } else if (type == 6) {
                                resetTimer3G();
                            } else if (type == 5) {
                                resetTimerSmoke();
                            }
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.timer_changed_text, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.show();
                        updateValues();
                    }
                }
                if (key.equals("WaitingForSetAutorefreshFinished")) {
                    if (prefs.getBoolean(key, false)) {
                        DeviceActivity.this.prefs.edit().putBoolean(key, false).commit();
                        resetAutorefresh();
                        // Auto-refresh waits on progressHandler rather than switchSensorHandler.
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
        // Fetch request for the daylight value, type 3. It reuses switchSensorHandler, so starting
        // it replaces any pending switch timeout.
        thresholdButton4_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshDaylight();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", 3).commit();
                writeFetchValuesType = 3;
                // The central number again falls back to 1, matching onCreate.
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                // FetchValues is set to false and then to true. If it were already true, a single
                // true write would not be reported to preference listeners, and the fetch would
                // not start.
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                switchSensorHandler = new Handler();
                switchSensorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout, only the waiting flag and the spinner are cleared. No stored
                        // value is changed.
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshDaylight();
                    }
                };
                switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
            }
        });
        // Same fetch request for temperature, type 1.
        thresholdButton5_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshTemperature();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", 1).commit();
                writeFetchValuesType = 1;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                switchSensorHandler = new Handler();
                switchSensorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshTemperature();
                    }
                };
                switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
            }
        });
        thresholdButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, 5);
            }
        });
        // Same fetch request for humidity, type 2.
        thresholdButton6_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingRefreshHumidity();
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForFetchValuesCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForFetchValues", true).commit();
                prefs.edit().putInt("WaitingForFetchValuesPos", lastPos).commit();
                prefs.edit().putInt("WaitingForFetchValuesType", 2).commit();
                writeFetchValuesType = 2;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("FetchValuesNo", currCentralValueNo).commit();
                prefs.edit().putBoolean("FetchValues", false).commit();
                prefs.edit().putBoolean("FetchValues", true).commit();
                switchSensorHandler = new Handler();
                switchSensorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean("WaitingForFetchValues", false).commit();
                        resetRefreshHumidity();
                    }
                };
                switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
            }
        });
        thresholdButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, 6);
            }
        });
        thresholdButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, 4);
            }
        });
        thresholdButton4_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                // The graph screen receives the central ID, the sensor's MID as a string, a value
                // type ("light", "temp" or "hum") and a 24 interval.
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
                showThresholdSetDialog(lastPos, 1);
            }
        });
        thresholdButton7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, 7);
            }
        });
        thresholdButton8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showThresholdSetDialog(lastPos, 8);
            }
        });
        // Zeroes the 3G sensor, request type 61. It uses the same false-then-true pulse on
        // "SetThresholds" as the fetch buttons, so the trigger fires even if the flag was left
        // set.
        thresholdButton8_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                setLoadingThreshold3GZero();
                // These are read with their stored defaults: type 1, sensitivity 50, duration 3.
                int type = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GType", 1);
                int sens = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GSensitivity", 50);
                int duration = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GDuration", 3);
                String currCentralValue = prefs.getString("CurrentCentral", "");
                prefs.edit().putString("WaitingForSetThresholdsCentral", currCentralValue).commit();
                prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                prefs.edit().putInt("WaitingForSetThresholdsType", 61).commit();
                writeSetThresholdsType = 61;
                int currCentralValueNo = prefs.getInt("CurrentCentralNo", 1);
                prefs.edit().putInt("SetThresholdsNo", currCentralValueNo).commit();
                // Writing false first ensures the following true is a real change that listeners
                // will receive.
                prefs.edit().putBoolean("SetThresholds", false).commit();
                prefs.edit().putBoolean("SetThresholds", true).commit();
                switchSensorHandler = new Handler();
                switchSensorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout, the waiting flag is cleared and the loading state for
                        // zeroing is reset.
                        prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                        resetThreshold3GZero();
                    }
                };
                switchSensorHandler.postDelayed(switchSensorRunnable, 15000);
            }
        });
        timerButtonMotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                // Timer dialogs take the sensor type number: 4 motion, 6 3G, 5 smoke.
                showTimer(4);
            }
        });
        timerButton3G.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showTimer(6);
            }
        });
        timerButtonSmoke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                showTimer(5);
            }
        });
    }

}
