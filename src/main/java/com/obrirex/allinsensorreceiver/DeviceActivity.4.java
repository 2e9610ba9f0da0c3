package com.obrirex.allinsensorreceiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyvet.materialrangebar.RangeBar;

public class DeviceActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private String currCentral, currCentralSNo;
    /**
     * The sensor position used in pref keys and sent as WaitingForSetThresholdsPos.
     */
    private int lastPos;
    private RangeBar DayRangeBar;
    /**
     * The daylight range pins as clamped and placed when the dialog last opened.
     */
    private int lastRangeLeft, lastRangeRight;
    private Vibrator vib;
    private Handler switchSensorHandler;
    private Runnable switchSensorRunnable;
    /**
     * The type code of the last threshold write: 1 temperature, 2 humidity, 3 daylight, 4 motion,
     * 5 fire, 6 accelerometer.
     */
    private int writeSetThresholdsType;

    /**
     * Builds and shows the threshold dialog for one sub-sensor, choosing which widget groups to
     * show from sensor_type. The codes are 1 PIR, 4 daylight, 5 temperature, 6 humidity, 7
     * fire/smoke and 8 accelerometer. Any other value shows none of the groups, and Set then only
     * vibrates and dismisses. Pressing Set stores the chosen values in prefs under the
     * WaitingForSetThresholds* keys. It then raises the SetThresholds flag and schedules a UI
     * restore 15 seconds later.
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
        final RelativeLayout layoutRel = view.findViewById(R.id.gyroSensitivityContainer);
        final TextView gyroToplowleveltext = view.findViewById(R.id.gyroDurationTitle);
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
        // All three temperature fields show the unit for the current central.
        temperatureLowLevelUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));
        temperatureTopLevelUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));
        temperatureCorrectionUnitTextField.setText(GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral));

        final int pirR1Id = pirRadioButton1.getId();
        final int pirR2Id = pirRadioButton2.getId();
        final int pirR3Id = pirRadioButton3.getId();
        final int pirR4Id = pirRadioButtonDur1.getId();
        final int pirR5Id = pirRadioButtonDur2.getId();
        final int pirR6Id = pirRadioButtonDur3.getId();

        final int gyroselr1 = gyroRadioButton1.getId();
        final int gyroselr2 = gyroRadioButton2.getId();

        // The sensor_type codes used to pick the widgets differ from the codes written to
        // WaitingForSetThresholdsType. The mapping is PIR 1 to 4, daylight 4 to 3, thermo 5 to 1,
        // humidity 6 to 2, fire 7 to 5 and accelerometer 8 to 6. Keep both sides in step when
        // adding a sensor.
        if (sensor_type == 1) { //pir
            int index = pirRadioGroup.indexOfChild(pirRadioButton1); //Getting child index using its instance.

            index = pirRadioGroup.indexOfChild(pirRadioButton2); //Getting child index using its instance.

            index = pirRadioGroup.indexOfChild(pirRadioButton3); //Getting child index using its instance.
            // Stored sensitivities 0, 1 and 2 map to low, medium and high. Anything else shows
            // low.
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
            // Only 15, 30 and 60 have a button. Any other stored duration shows the 15-second
            // button.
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
            // The duration picker allows 0..60, but the value actually sent comes from the
            // duration radio group, which allows only 15, 30 or 60.
            motionDurationNumberPicker.setMaxValue(60);
            motionDurationNumberPicker.setMinValue(0);
            motionDurationNumberPicker.setValue(motionDuration);
            motionSensitivityTextField.setVisibility(View.VISIBLE);
            motionDurationTextField.setVisibility(View.VISIBLE);
            pirRadioGroup.setVisibility(View.VISIBLE);
            motionDurationContainer.setVisibility(View.VISIBLE);
        } else if (sensor_type == 5) { //thermo

            // The stored correction is clamped to ±10 so the shifted picker value always stays
            // within 0..maxTCorrection*2.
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

            temperatureTopLevelNumberPicker.setMinValue(0);
            temperatureTopLevelNumberPicker.setMaxValue(80);
            // The picker works in 0..80 and shows value minus 20, so it covers temperatures
            // -20..60. Example: a stored top level of 35 is set as 55 and displayed as 35.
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

            temperatureCorrectionNumberPicker.setMinValue(0); //-10
            temperatureCorrectionNumberPicker.setMaxValue(maxTCorrection * 2);
            // Subtracting -maxTCorrection adds 10, shifting the correction -10..10 into the picker
            // range 0..20. Example: a correction of -3 is set as 7 and shown as -3. The clamp
            // above keeps it inside that range.
            temperatureCorrectionNumberPicker.setValue(temperatureCorrection - -maxTCorrection);
            temperatureCorrectionNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return Integer.toString(value - maxTCorrection);
                }
            });

            // Blocking descendant focus stops the picker's inner text field from taking focus and
            // raising the keyboard. Values can then only be changed by scrolling.
            temperatureLowLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            temperatureTopLevelNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            temperatureCorrectionNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // With wrap disabled, scrolling stops at the ends instead of jumping, for example from
            // -20 round to 60.
            temperatureLowLevelNumberPicker.setWrapSelectorWheel(false);
            temperatureTopLevelNumberPicker.setWrapSelectorWheel(false);
            temperatureCorrectionNumberPicker.setWrapSelectorWheel(false);

        } else if (sensor_type == 4) { //daylight
            DayRangeBar = daylightRangeBar;
            daylightRangeTextField.setVisibility(View.VISIBLE);
            setDayRangeBar();
            DayRangeBar.setConnectingLineColor(Color.parseColor("#850D064D"));
            // The stored daylight range is clamped to 10..85 before the pins are placed.
            // lastRangeLeft/Right keep these clamped values, not the raw stored ones.
            if (daylightLowLevel < 10) daylightLowLevel = 10;
            if (daylightTopLevel > 85) daylightTopLevel = 85;
            float leftL, rightL;
            leftL = daylightLowLevel;
            rightL = daylightTopLevel;
            lastRangeLeft = daylightLowLevel;
            lastRangeRight = daylightTopLevel;
            DayRangeBar.setRangePinsByValue(leftL, rightL);
            daylightRangeContainer.setVisibility(View.VISIBLE);
            // Each picker gives a small index range per level: dark 0..1, dusk 2..4, daylight
            // 5..9, bright sun fixed at 10. Stored levels are turned into these indices by
            // getDaylightValueRange and turned back with getDaylightRangeMaxValue.
            daylightDarkNumberPicker.setMaxValue(1);
            daylightDarkNumberPicker.setMinValue(0);
            daylightDuskNumberPicker.setMaxValue(4);
            daylightDuskNumberPicker.setMinValue(2);
            daylightDaylightNumberPicker.setMaxValue(9);
            daylightDaylightNumberPicker.setMinValue(5);
            daylightBrightsunNumberPicker.setMaxValue(10);
            // Min and max are both 10, so the bright-sun picker cannot be changed.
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
            // The bright-sun label starts from the same daylight index the picker was given, so
            // text and picker agree when the dialog opens.
            String brightsun = GeneralFunctions.getBrightsunText(getApplicationContext(), daylightDaylightLevel2);
            daylightBrightsunTextField2.setText(brightsun);
            final TextView finalB = daylightBrightsunTextField2;
            // The bright-sun text depends on the daylight picker, so it is refreshed each time
            // that picker moves.
            daylightDaylightNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    String brightsun1 = GeneralFunctions.getBrightsunText(DeviceActivity.this.getApplicationContext(), newVal);
                    finalB.setText(brightsun1);

                }
            });
        } else if (sensor_type == 6) { //humidity
            // Clamping to ±10 keeps the shifted value valid for the 0..20 picker.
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

            // Humidity levels are plain percentages 0..100 with no offset, so the picker value is
            // stored as is.
            humidityTopLevelNumberPicker.setMaxValue(100);
            humidityTopLevelNumberPicker.setMinValue(0);
            humidityLowLevelNumberPicker.setMaxValue(100);
            humidityLowLevelNumberPicker.setMinValue(0);
            humidityTopLevelNumberPicker.setValue(humidityTopLevel);
            humidityLowLevelNumberPicker.setValue(humidityLowLevel);
            humidityCorrectionNumberPicker.setMinValue(0);
            humidityCorrectionNumberPicker.setMaxValue(maxHCorrection * 2);
            // Same shift as for temperature: a humidity correction of -10..10 becomes picker value
            // 0..20. Example: +4 becomes 14.
            humidityCorrectionNumberPicker.setValue(humidityCorrection + maxHCorrection);
            humidityCorrectionNumberPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // The hard-coded 10 matches maxHCorrection; the two must stay equal for the
                    // shown value to be the stored one.
                    return Integer.toString(value - 10);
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

        } else if (sensor_type == 7) { //gas
            smokeSensitivityTextField.setVisibility(View.VISIBLE);
            heatSensitivityContainerView.setVisibility(View.VISIBLE);
            heatSensitivityTextView.setVisibility(View.VISIBLE);
            // Smoke sensitivity is shown as a percentage and also used directly as the seek bar
            // progress.
            String smokeSens2 = Integer.toString(smokeSens) + "%";
            heatSensitivityTextView.setText(smokeSens2);
            heatSensitivitySeekbar.setProgress(smokeSens);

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

        } else if (sensor_type == 8) { //3g gyroton
            gyroRadioTypeTextField.setVisibility(View.VISIBLE);
            gyroSeekBarTextView.setVisibility(View.VISIBLE);
            gyroSensitivityTextField.setVisibility(View.VISIBLE);
            gyroRadioGroup.setVisibility(View.VISIBLE);
            layoutRel.setVisibility(View.VISIBLE);
            String gyroSensitivity2 = Integer.toString(gyroSensitivity) + "%";
            gyroSensitivityTextField.setText(gyroSensitivity2);

            // SeekBar.setMin exists only from API 26. On older devices the minimum stays at its
            // default of 0, so both paths give a range of 0..100.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gyroSeekBar.setMin(0); // 0 is the default one
            }
            gyroSeekBar.setMax(100);
            // The stored sensitivity is a percentage and is used directly as the seek bar
            // progress.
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
                public void onStartTrackingTouch(SeekBar seekBarDaylight) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBarDaylight) {
                }
            });

            int index = gyroRadioGroup.indexOfChild(gyroRadioButton1); //Getting child index using its instance.

            index = gyroRadioGroup.indexOfChild(gyroRadioButton2); //Getting child index using its instance.
            // Type 1 is any-motion and type 2 is flat. Any other stored type shows any-motion.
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
            // The duration picker covers 0..30, and its value is stored unchanged as Value3.
            gyroDurNumPicker.setMaxValue(30);
            gyroDurNumPicker.setMinValue(0);
            gyroDurNumPicker.setValue(gyroDuration);
            gyroToplowleveltext.setVisibility(View.VISIBLE);
            gyroDurationContainer.setVisibility(View.VISIBLE);

        }
        b.setView(view);

        // These final copies let the button listener below read the widgets and initial values.
        final RadioGroup finalpirRadioGroup = pirRadioGroup;
        final NumberPicker finalmotionDurationNumberPicker = motionDurationNumberPicker;
        final RadioGroup finalpirRadioGroupDur = pirRadioGroupDur;
        final int finalmotionSens = motionSens;
        final NumberPicker finaltemperatureLowNumberPicker = temperatureLowLevelNumberPicker;
        final NumberPicker finaltemperatureTopNumberPicker = temperatureTopLevelNumberPicker;
        final NumberPicker finaltemperatureCorrectionNumberPicker = temperatureCorrectionNumberPicker;
        final RadioGroup finalgyroRadioGroup = gyroRadioGroup;
        final SeekBar finalgyroSeekBar = gyroSeekBar;
        final int finalgyroType = gyroType;
        final NumberPicker finalgyroDurationNumberPicker = gyroDurNumPicker;

        final NumberPicker finalhumidityLowLevelNumberPicker = humidityLowLevelNumberPicker;
        final NumberPicker finalhumidityTopLevelNumberPicker = humidityTopLevelNumberPicker;
        final NumberPicker finalhumidityCorrectionNumberPicker = humidityCorrectionNumberPicker;
        final SeekBar finalsmokeSensitivitySeekBar = heatSensitivitySeekbar;

        // Close only gives haptic feedback and dismisses; nothing is written to prefs.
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
                if (sensor_type == 4) { //daylight

                    int numDL = daylightDarkNumberPicker.getValue();
                    int numDUL = daylightDuskNumberPicker.getValue();
                    int numDYL = daylightDaylightNumberPicker.getValue();

                    int daylightDarkLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDL);
                    int daylightDuskLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDUL);
                    int daylightDaylightLevel3 = GeneralFunctions.getDaylightRangeMaxValue(numDYL);
                    // The range bar reports indices, and adding 10 turns them into stored levels.
                    // For example, index 15 gives level 25. This must match the offset the bar was
                    // set up with, because the pins were placed by value (setRangePinsByValue)
                    // when the dialog opened.
                    int daylightTopLevel2 = DayRangeBar.getRightIndex() + 10;
                    int daylightLowLevel2 = DayRangeBar.getLeftIndex() + 10;
                    Log.e("NewDLow0", "_" + daylightLowLevel2);
                    Log.e("NewDTop0", "_" + daylightTopLevel2);

                    // keep the range at least 10 wide and within 10..100
                    if (daylightLowLevel2 < 10) daylightLowLevel2 = 10;
                    // The range is forced to be at least 10 wide and to end no higher than 100.
                    // Example: low 95 and top 98 gives top 105, which becomes top 100 and low 90.
                    // Example: low 30 and top 35 gives top 40.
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

                    setLoadingThresholdDaylight();

                    // Each value is committed synchronously before WaitingForSetThresholds and
                    // SetThresholds are raised. Whatever reacts to the flag therefore already sees
                    // the new Value1/Value2 and the target central.
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", daylightLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", daylightTopLevel2).commit();
                    // The central is read again from prefs here, and this local hides the field of
                    // the same name.
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", 3).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = 3;
                    int connectedNoPositionT3 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT3).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    // SetThresholds is written false and then true so its stored value really
                    // changes on every request. SharedPreferences change listeners only fire on a
                    // real change, so a flag still left true from an earlier request would
                    // otherwise trigger nothing.
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThreshold", false).commit();
                            resetThresholdDaylight();
                        }
                    };

                    // After 15 seconds the loading state for this sensor is undone by the reset
                    // method. This runs whether or not the device answered. A new Set press
                    // replaces switchSensorHandler/switchSensorRunnable, but any earlier post
                    // still fires.
                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                    // The range bar reference is cleared only after its indices have been read
                    // above. Moving this earlier would make getRightIndex/getLeftIndex throw.
                    DayRangeBar = null;


                } else if (sensor_type == 1) { //pir

                    int checkedId = finalpirRadioGroup.getCheckedRadioButtonId();
                    int tmp = finalmotionDurationNumberPicker.getValue();

                    // If no sensitivity button is checked, the sensitivity read from prefs is
                    // kept. The duration has no such fallback and defaults to 15.
                    int valueToActuallySet1 = finalmotionSens;
                    int valueToActuallySet2 = 15;

                    if (checkedId == pirR1Id) valueToActuallySet1 = 0;
                    else if (checkedId == pirR2Id) valueToActuallySet1 = 1;
                    else if (checkedId == pirR3Id) valueToActuallySet1 = 2;

                    int checkedIdX = finalpirRadioGroupDur.getCheckedRadioButtonId();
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
                    prefs.edit().putInt("WaitingForSetThresholdsType", 4).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = 4;
                    int connectedNoPositionPIR = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionPIR).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThreshold", false).commit();
                            resetThresholdMotion();
                        }
                    };

                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                } else if (sensor_type == 5) { //thermo
                    // These undo the display offsets: -20 for the levels and -10 for the
                    // correction. The -10 equals maxTCorrection; if that limit changes, this
                    // constant and the formatter must change with it.
                    int temperatureLowLevel2 = finaltemperatureLowNumberPicker.getValue() - 20;
                    int temperatureTopLevel2 = finaltemperatureTopNumberPicker.getValue() - 20;
                    int temperatureCorrection2 = finaltemperatureCorrectionNumberPicker.getValue() - 10;
                    setLoadingThresholdTemperature();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", temperatureLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", temperatureTopLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", temperatureCorrection2).commit();

                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", 1).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = 1;
                    int connectedNoPosition1 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPosition1).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThresholds", false).commit();
                            resetThresholdTemperature();
                        }
                    };

                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                } else if (sensor_type == 6) { //humidity

                    int humidityTopLevel2 = finalhumidityTopLevelNumberPicker.getValue();
                    int humidityLowLevel2 = finalhumidityLowLevelNumberPicker.getValue();
                    String humidityCorrectionValue2 = humidityCorrectionEditText.getText().toString();
                    // The correction is taken from the picker, shifted back by 10. The edit-text
                    // value read just above is not what gets stored.
                    int humidityCorrection2 = finalhumidityCorrectionNumberPicker.getValue() - 10;

                    setLoadingThresholdHumidity();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", humidityLowLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", humidityTopLevel2).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", humidityCorrection2).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", 2).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = 2;
                    int connectedNoPosition2 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPosition2).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //restore in 15 secs
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThreshold", false).commit();
                            resetThresholdHumidity();
                        }
                    };

                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                } else if (sensor_type == 7) { //fire
                    // The seek bar progress is sent unchanged as the fire sensitivity in Value1.
                    int heatSensitivity = finalsmokeSensitivitySeekBar.getProgress();
                    final boolean heatDetector = prefs.getBoolean("sensor" + lastPos + "SubSensorSmoke", false);
                    setLoadingThresholdFire();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", heatSensitivity).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", 5).commit(); //1-temperature, 2-humidity, 3-daylight, 4-motion, 5-fire, 6-3g
                    writeSetThresholdsType = 5;
                    int connectedNoPositionT7 = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT7).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThreshold", false).commit();
                            resetThresholdFire();
                        }
                    };

                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                } else if (sensor_type == 8) { //3g gyroton

                    int checkedId = finalgyroRadioGroup.getCheckedRadioButtonId();
                    final int gyroSens = finalgyroSeekBar.getProgress();
                    int gyroStyle = 1;

                    // If neither type button is checked, the type read from prefs is reused.
                    if (checkedId == gyroselr1) gyroStyle = 1;
                    else if (checkedId == gyroselr2) gyroStyle = 2;
                    else gyroStyle = finalgyroType;
                    int gyroDuration3G = finalgyroDurationNumberPicker.getValue();

                    final boolean motionDetector3G = prefs.getBoolean("sensor" + lastPos + "SubSensor3G", false);

                    setLoadingThreshold3G();
                    prefs.edit().putInt("WaitingForSetThresholdsValue1", gyroStyle).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue2", gyroSens).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsValue3", gyroDuration3G).commit();
                    String currCentral = prefs.getString("CurrentCentral", "");
                    prefs.edit().putString("WaitingForSetThresholdsCentral", currCentral).commit();
                    prefs.edit().putBoolean("WaitingForSetThresholds", true).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsPos", lastPos).commit();
                    prefs.edit().putInt("WaitingForSetThresholdsType", 6).commit(); //6 3g
                    writeSetThresholdsType = 6;
                    int connectedNoPositionT3G = prefs.getInt("CurrentCentralNo", 1);
                    prefs.edit().putInt("SetThresholdsNo", connectedNoPositionT3G).commit();
                    prefs.edit().putBoolean("SetThresholds", false).commit();
                    prefs.edit().putBoolean("SetThresholds", true).commit();
                    //prepare restore in 15 sec
                    switchSensorHandler = new Handler();
                    switchSensorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetThreshold", false).commit();
                            resetThreshold3G();
                        }
                    };

                    switchSensorHandler.postDelayed(switchSensorRunnable, 15 * 1000);

                }
                dialog.dismiss();  //Action performed on clicking
            }
        });

        AlertDialog dialog = b.create();
        // The dialog cannot be cancelled, so back and outside touches are ignored and it closes
        // only through Close or Set.
        dialog.setCancelable(false);
        dialog.show();
    }

}
