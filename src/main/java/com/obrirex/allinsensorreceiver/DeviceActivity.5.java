package com.obrirex.allinsensorreceiver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

public class DeviceActivity extends AppCompatActivity {

	private static boolean NoTC=false;

	private String currCentralSNo;
	private int lastPos;
	private SharedPreferences prefs;
	private Vibrator vib;
	private boolean progressShown = false;
	ProgressDialog progressDialog;
	public Handler progressHandler = null;
	public Runnable progressRunnable = null;

	private SwitchCompat Switcher3G;
	private SwitchCompat SwitcherDaylight;
	private SwitchCompat SwitcherMotion;
	private SwitchCompat SwitcherSmoke;
	private SwitchCompat SwitcherTemperature;
	private SwitchCompat SwitcherHumidity;
	private SwitchCompat SwitcherSabotage;
	private SwitchCompat SwitcherMagnet;
	private SwitchCompat SwitcherUSB;
	private SwitchCompat SwitcherUSB2;
	private SwitchCompat SwitcherIR;
	private SwitchCompat SwitcherEmergency;

	writeTaskSwitch writeSwitchTask;
	private boolean switchNoFunction=false;

	private Button thresholdButton1;
	private Button thresholdButton4;
	private Button thresholdButton4_2;
	private Button thresholdButton5;
	private Button thresholdButton5_2;
	private Button thresholdButton6;
	private Button thresholdButton6_2;
	private Button thresholdButton7;
	private Button thresholdButton8;
	private Button thresholdButton8_1;
	

	private LinearLayout entryFieldTemperature;
	private LinearLayout entryFieldHumidity;
	private LinearLayout entryFieldDaylight;
	private LinearLayout entryFieldMotion;
	private LinearLayout entryFieldSmoke;
	private LinearLayout entryField3G;
	private LinearLayout entryFieldSabotage;
	private LinearLayout entryFieldMagnet;
	private LinearLayout entryFieldUSB;
	private LinearLayout entryFieldUSB2;
	private LinearLayout entryFieldIR;
	private LinearLayout entryFieldEmergency;


	private LinearLayout entryFieldTemperatureSmall;
	private LinearLayout entryFieldHumiditySmall;
	private LinearLayout entryFieldDaylightSmall;
	private LinearLayout entryFieldMotionSmall;
	private LinearLayout entryFieldSmokeSmall;
	private LinearLayout entryField3GSmall;
	private LinearLayout entryFieldSabotageSmall;
	private LinearLayout entryFieldMagnetSmall;
	private LinearLayout entryFieldUSBSmall;
	private LinearLayout entryFieldUSB2Small;
	private LinearLayout entryFieldIRSmall;
	private LinearLayout entryFieldEmergencySmall;

	private ImageView temperatureIconLog;
	private ImageView humidityIconLog;
	private ImageView daylightIconLog;
	private ImageView motionIconLog;
	private ImageView motionIconTimer;
	private ImageView smokeIconLog;
	private ImageView smokeIconTimer;
	private ImageView gyrIconLog;
	private ImageView gyrIconTimer;
	private ImageView sabotageIconLog;
	private ImageView magentIconLog;
	private ImageView usbIconLog;
	private ImageView usb2IconLog;
	private ImageView irIconLog;
	private ImageView emergencyIconLog;

	private ImageView pictoTimerMotionOff;
	private ImageView pictoTimerMotionOn;
	private ImageView pictoTimerMotionOn2;
	private ImageView pictoTimerSmokeOff;
	private ImageView pictoTimerSmokeOn;
	private ImageView pictoTimerSmokeOn2;
	private ImageView pictoTimer3GOff;
	private ImageView pictoTimer3GOn;
	private ImageView pictoTimer3GOn2;

	/**
	 * Draws from digits and both letter cases until the length reaches minimumSize, so zero or
	 * less returns "".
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
	 * Lowercase, two characters per byte. The mask keeps negative bytes at 0x80..0xff, and single
	 * digits are padded, so {0x05, (byte)0xff} gives "05ff".
	 */
	private String byteToHex(byte[] bytes) {
		StringBuffer stringbuffer = new StringBuffer();
		for (byte b : bytes) {
			int i = b & 0xFF;
			if (i < 0x10) stringbuffer.append('0');
			stringbuffer.append(Integer.toHexString(i));
		}
		return stringbuffer.toString();
	}

	/**
	 * Reads two hex characters per byte, e.g. "0aff" gives {0x0a, 0xff}. An odd trailing character
	 * is dropped, and non-hex text throws NumberFormatException.
	 */
	private byte[] HexToByte(String msg) {
		byte[] ret = new byte[msg.length()/2];
		for (int i=0; i<ret.length; i++) ret[i] = Integer.valueOf(msg.substring(i*2, i*2+2), 16).byteValue();
		return ret;
	}

	/**
	 * Uses the platform default charset. An empty string yields one zero byte rather than an empty
	 * array.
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
	 * Any dialog already showing is dismissed first, so only one is on screen. The dialog cannot
	 * be cancelled by the user and must be closed through hideProgress. The auto flag is not read
	 * here.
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
	 * Dismiss can throw if the window is gone, and that is only logged. Pending progress callbacks
	 * are removed and the handler is dropped, so a timeout cannot fire after hiding.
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
	 * Closing vibrates for 10 ms. The dialog can also be dismissed with back or an outside tap.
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
	 * Left-pads the hex digits with zeros to at least "bytes" characters, e.g. (10, 4) gives
	 * "000a". The width counts characters, not bytes. Longer output is never cut, and negative
	 * numbers come out as eight digits.
	 */
	private String IntToHex(int number, int bytes) {
		String out = Integer.toHexString(number);
		int tmp = bytes - out.length();
		String a="";
		if (tmp>0) {
			for (int i=0; i<tmp; i++) 	a=a+"0";
		}
		out = a+out;
		return out;
	}

	/**
	 * Pads like IntToHex, then reverses the order of the two-character pairs, e.g. (0x1234, 4)
	 * gives "1234", then "3412". Results of two characters or fewer come back unchanged. The odd
	 * indices the loop visits are skipped.
	 */
	private String IntToHexReverse(int number, int bytes) {
		String out = IntToHex(number,bytes);
		int len = out.length();
		String reversed="";
		if (len>2) {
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
	 * Collapses every full subsensor entry and shows its small variant instead.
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

		// The USB2 and IR entries are reset only when NoTC is false.
		if (!NoTC) {
			entryFieldUSB2.setVisibility(View.GONE);
			entryFieldIR.setVisibility(View.GONE);
			entryFieldUSB2Small.setVisibility(View.VISIBLE);
			entryFieldIRSmall.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Form-urlencodes each key and value as UTF-8 and joins them with "&". The order follows
	 * HashMap iteration, so it is not fixed. A null key or value throws.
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

	public boolean checkOnline() {
		return (AppStatus.getInstance(this).isOnline(this));
	}

	/**
	 * Does nothing while offline, so no write is queued.
	 */
	private void checkUpdateSwitch(){
		if(checkOnline()){
			Log.e("UpdateSwitch", "true");
			// Any write still running is cancelled before a new one starts, so only one switch
			// write is pending at a time.
			if (writeSwitchTask != null) {
				writeSwitchTask.cancel(true);
				writeSwitchTask = null;
			}
			writeSwitchTask = new writeTaskSwitch();
			Utils.executeAsyncTask(writeSwitchTask);
		}
	}

	private void checkSensorSwitches() {


		// Every key is "sensor" + lastPos + currCentralSNo + a suffix, so settings are kept per
		// sensor slot and per central. Temperature, humidity, daylight, sabotage and RTC default
		// to on; all others default to off.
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
		if (switcher000 != SwitcherTemperature.isChecked()) {
			// Set before each programmatic setChecked so the switch listener can tell a sync from
			// a user toggle; it is only set when the stored value differs from the switch.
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
		
		if (switcherTimer003) {
			motionIconTimer.setVisibility(View.VISIBLE);
			if (switcher003)
				pictoTimerMotionOn.setVisibility(View.VISIBLE);
			else
				pictoTimerMotionOn.setVisibility(View.VISIBLE);
			pictoTimerMotionOff.setVisibility(View.GONE);
		} else {
			motionIconTimer.setVisibility(View.GONE);
			pictoTimerMotionOn.setVisibility(View.GONE);
			pictoTimerMotionOn2.setVisibility(View.GONE);
			pictoTimerMotionOff.setVisibility(View.VISIBLE);
		}
		
		if (switcherTimer005) {
			gyrIconTimer.setVisibility(View.VISIBLE);
			if (switcher005)
				pictoTimer3GOn.setVisibility(View.VISIBLE);
			else
				pictoTimer3GOn.setVisibility(View.VISIBLE);
			pictoTimer3GOff.setVisibility(View.GONE);
		} else {
			gyrIconTimer.setVisibility(View.GONE);
			pictoTimer3GOn.setVisibility(View.GONE);
			pictoTimer3GOn2.setVisibility(View.GONE);
			pictoTimer3GOff.setVisibility(View.VISIBLE);
		}
		
		
		if (switcherTimer004) {
			smokeIconTimer.setVisibility(View.VISIBLE);
			if (switcher005)
				pictoTimerSmokeOn.setVisibility(View.VISIBLE);
			else
				pictoTimerSmokeOn.setVisibility(View.VISIBLE);
			pictoTimerSmokeOff.setVisibility(View.GONE);
		} else {
			smokeIconTimer.setVisibility(View.GONE);
			pictoTimerSmokeOn.setVisibility(View.GONE);
			pictoTimerSmokeOn2.setVisibility(View.GONE);
			pictoTimerSmokeOff.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Reuses an existing instance of cls and clears the activities above it rather than stacking a
	 * new copy.
	 */
	private static Intent getIntent (Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Greys out the full and small entry for one subsensor. 1 temperature, 2 humidity, 3 daylight,
	 * 4 motion, 5 smoke, 6 3G, 7 sabotage, 8 magnet, 9 USB, 10 USB2, 11 IR, 12 emergency.
	 * Thresholds are disabled for 1..6.
	 */
	private void disableSensorBackground(int number) {


		LinearLayout view = null;
		LinearLayout viewSmall = null;
		ImageView viewIcon = null;
		boolean showIcon = false;
		if (number == 1) {
			viewIcon = temperatureIconLog;
			view = entryFieldTemperature;
			viewSmall = entryFieldTemperatureSmall;
			thresholdButton5.setEnabled(false);
			thresholdButton5_2.setEnabled(false);
		} else if (number == 2) {
			viewIcon = humidityIconLog;
			view = entryFieldHumidity;
			viewSmall = entryFieldHumiditySmall;
			thresholdButton6.setEnabled(false);
			thresholdButton6_2.setEnabled(false);
		} else if (number == 3) {
			viewIcon = daylightIconLog;
			view = entryFieldDaylight;
			viewSmall = entryFieldDaylightSmall;
			thresholdButton4.setEnabled(false);
			thresholdButton4_2.setEnabled(false);
		} else if (number == 4) {
			viewIcon = motionIconLog;
			view = entryFieldMotion;
			viewSmall = entryFieldMotionSmall;
			thresholdButton1.setEnabled(false);
		} else if (number == 5) {
			viewIcon = smokeIconLog;
			view = entryFieldSmoke;
			viewSmall = entryFieldSmokeSmall;
			thresholdButton7.setEnabled(false);
		} else if (number == 6) {
			viewIcon = gyrIconLog;
			view = entryField3G;
			viewSmall = entryField3GSmall;
			thresholdButton8.setEnabled(false);
			thresholdButton8_1.setEnabled(false);
		} else if (number == 7) {
			viewIcon = sabotageIconLog;
			view = entryFieldSabotage;
			viewSmall = entryFieldSabotageSmall;
		} else if (number == 8) {
			viewIcon = magentIconLog;
			view = entryFieldMagnet;
			viewSmall = entryFieldMagnetSmall;
		} else if (number == 9) {
			viewIcon = usbIconLog;
			view = entryFieldUSB;
			viewSmall = entryFieldUSBSmall;
		} else if (number == 10) {
			viewIcon = usb2IconLog;
			view = entryFieldUSB2;
			viewSmall = entryFieldUSB2Small;
		} else if (number == 11) {
			viewIcon = irIconLog;
			view = entryFieldIR;
			viewSmall = entryFieldIRSmall;
		} else
		if (number == 12) {
			viewIcon = emergencyIconLog;
			view = entryFieldEmergency;
			viewSmall = entryFieldEmergencySmall;
		}

		// The last message is stored as an int, defaulting to 0 when none was saved. Its sensor
		// type is compared with this number to decide whether the log icon is shown on the greyed
		// entry.
		int lastMsg =  prefs.getInt("sensor"+lastPos+currCentralSNo+"LastMessage", 0);
		if (number == GeneralFunctions.getSensortypeByFunction(getApplicationContext(), lastMsg)) {
			showIcon=true;
		}

		// Numbers outside 1..12 leave view and viewSmall null, so nothing is restyled; some
		// threshold buttons are still disabled for 1..6.
		if (view != null && viewSmall != null) {
			view.setBackgroundResource(R.drawable.entry_layout2_disabled);
			viewSmall.setBackgroundResource(R.drawable.entry_layout2_disabled);
			if (showIcon)
				viewIcon.setVisibility(View.VISIBLE);
			else
				viewIcon.setVisibility(View.GONE);
		}
	}


}
