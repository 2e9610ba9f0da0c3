/*
 * Static helpers that keep a registry of devices for each central in the AllInReceiver_Prefs
 * SharedPreferences file, and that turn numeric function codes and subtype codes into drawables,
 * sensor-type constants and display strings. Nearly every stored key joins four parts: a family
 * prefix ("sensor", "sensorTC", "sensorPP" or "sensorSE"), a number, the central suffix that
 * getCentralNo derives from a central ID, and a field name, so most methods resolve that suffix
 * first. Each family is a dense list at positions 0 to its count key minus one: add methods append
 * at the count, remove methods copy the survivors down to positions 0..count-2 and clear the last
 * position, and removeAll methods repeat that removal from the end. getFunctionName and the
 * addNew...Message methods also write: they record the latest readings and push messages onto a
 * 20-slot history per sensor. The date helpers encode the current local time as integers or as a
 * hex string.
 */
package com.obrirex.allinsensorreceiver;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * All members are static. Persistent state lives in one preferences file that every method opens
 * under the same name with MODE_PRIVATE, so keys of all families and all centrals share a single
 * namespace and must not collide.
 */
public class GeneralFunctions {
	
	/**
	 * Four public static maps keyed by Integer: three hold Integer lists and aTimes holds Long
	 * lists. They are plain HashMaps, which are not thread-safe, so code that touches them from
	 * more than one thread has to synchronize on its own.
	 */
	public static Map<Integer, ArrayList<Integer>> aTemps = new HashMap<Integer, ArrayList<Integer>>();
	public static Map<Integer, ArrayList<Integer>> aLights = new HashMap<Integer, ArrayList<Integer>>();
	public static Map<Integer, ArrayList<Integer>> aHums = new HashMap<Integer, ArrayList<Integer>>();
	public static Map<Integer, ArrayList<Long>> aTimes = new HashMap<Integer, ArrayList<Long>>();
		
	/**
	 * Main device categories passed as mainType to getSensorTypeName. That method also handles a
	 * sixth category, the literal 6, which has no constant here.
	 */
	public static final int MAIN_SENSOR_TYPE_AIS = 1;
	public static final int MAIN_SENSOR_TYPE_RC = 2;
	public static final int MAIN_SENSOR_TYPE_TC = 3;
	public static final int MAIN_SENSOR_TYPE_DOOR = 4;
	public static final int MAIN_SENSOR_TYPE_SENSOR = 5;
	
	public static final int SENSOR_RC_RC = 1;
	public static final int SENSOR_RC_EMERGENCY = 2;

	/**
	 * Sensor types returned by getSensortypeByFunction, which falls back to SENSOR_TYPE_AIS, value
	 * 0, for any function code it does not list.
	 */
	public static final int SENSOR_TYPE_AIS = 0;
	public static final int SENSOR_TYPE_TEMPERATURE = 1;
	public static final int SENSOR_TYPE_HUMIDITY = 2;
	public static final int SENSOR_TYPE_LIGHT = 3;
	public static final int SENSOR_TYPE_MOTION = 4;
	public static final int SENSOR_TYPE_FIRE = 5;
	/**
	 * SENSOR_TYPE_3G and SENSOR_TYPE_POWERPLUG share the value 6. A returned 6 equals both
	 * constants, and one switch cannot use both as case labels, because duplicate labels do not
	 * compile.
	 */
	public static final int SENSOR_TYPE_3G = 6;
	public static final int SENSOR_TYPE_POWERPLUG = 6;
	public static final int SENSOR_TYPE_3G_ZERO = 61;
	public static final int SENSOR_TYPE_SABOTAGE = 7;
	public static final int SENSOR_TYPE_MAGNET = 8;
	public static final int SENSOR_TYPE_USB = 9;
	public static final int SENSOR_TYPE_USB2 = 10;
	public static final int SENSOR_TYPE_IR = 11;
	public static final int SENSOR_TYPE_EMERGENCY = 12;

	/**
	 * Subtypes of MAIN_SENSOR_TYPE_SENSOR devices. getIconPictoSE, getPictoByFunctionSE and
	 * getSensorTypeName branch on them, and the door, window and combined window-glass subtypes
	 * share one magnet icon.
	 */
	public static final int SENSOR_SENSOR_MOTION = 1;
	public static final int SENSOR_SENSOR_SMOKE = 2;
	public static final int SENSOR_SENSOR_GAS = 3;
	public static final int SENSOR_SENSOR_AURA = 4;
	public static final int SENSOR_SENSOR_LIGHTBARRIER = 5;
	public static final int SENSOR_SENSOR_WATER = 6;
	public static final int SENSOR_SENSOR_REPEATER = 7;
	public static final int SENSOR_SENSOR_DOOR = 8;
	public static final int SENSOR_SENSOR_WINDOW = 9;
	public static final int SENSOR_SENSOR_COMBI_WINDOW_GLASS = 10;
	public static final int SENSOR_SENSOR_DSP = 11;
	public static final int SENSOR_SENSOR_COMBI_NARCOTIC_GAS = 12;
	public static final int SENSOR_SENSOR_HEAT = 13;
	public static final int SENSOR_SENSOR_RADAR = 14;
	public static final int SENSOR_SENSOR_VIBRATION = 15;
	public static final int SENSOR_SENSOR_COMBI_CO_SMOKE_HEAT = 16;

	/**
	 * Kinds of TC device stored under the SensorType field. SENSOR_TC_SWITCH is the default
	 * whenever that field is missing, and isSensorTCSiren tests for SENSOR_TC_SIREN.
	 */
	public static final int SENSOR_TC_SWITCH = 1;
	public static final int SENSOR_TC_SIREN = 2;
	public static final int SENSOR_TC_SPEAKER = 3;

	/**
	 * Daylight levels in rising brightness. getDaylightRangeLevel and getDaylightLevelByValue
	 * return them, and getDaylightLevelName turns them into text.
	 */
	public static final int DAYLIGHT_LEVEL_DARK = 1;
	public static final int DAYLIGHT_LEVEL_DUSK = 2;
	public static final int DAYLIGHT_LEVEL_DAYLIGHT = 3;
	public static final int DAYLIGHT_LEVEL_BRIGHTSUN = 4;

	/**
	 * Inclusive upper bounds that getDaylightValueIcon tests in rising order to pick one of five
	 * icons. Values above DAYLIGHT_ICON_VALUE4 get the full icon, so these must stay ascending.
	 */
	public static final int DAYLIGHT_ICON_VALUE1 = 5;
	public static final int DAYLIGHT_ICON_VALUE2 = 40;
	public static final int DAYLIGHT_ICON_VALUE3 = 55;
	public static final int DAYLIGHT_ICON_VALUE4 = 87;

	/**
	 * Inclusive upper bounds of the eleven daylight ranges 0..10. getDaylightValueRange maps a
	 * reading to a range and getDaylightRangeMaxValue maps a range back to its bound. Because the
	 * values rise strictly, the round trip holds: bound 30 gives range 3, and range 3 gives 30.
	 */
	public static final int DAYLIGHT_RANGE_VALUE0 = 5;
	public static final int DAYLIGHT_RANGE_VALUE1 = 12;
	public static final int DAYLIGHT_RANGE_VALUE2 = 22;
	public static final int DAYLIGHT_RANGE_VALUE3 = 30;
	public static final int DAYLIGHT_RANGE_VALUE4 = 45;
	public static final int DAYLIGHT_RANGE_VALUE5 = 60;
	public static final int DAYLIGHT_RANGE_VALUE6 = 75;
	public static final int DAYLIGHT_RANGE_VALUE7 = 87;
	public static final int DAYLIGHT_RANGE_VALUE8 = 100;
	public static final int DAYLIGHT_RANGE_VALUE9 = 110;
	public static final int DAYLIGHT_RANGE_VALUE10 = 127;
	
	public static final int ARMING_TYPE_LOCAL = 1;
	public static final int ARMING_TYPE_SILENT = 2;
	
	/**
	 * Tests the inclusive bounds in rising order, so the first bound the value does not exceed
	 * wins. 5 gives the zero icon, 40 the quarter-past icon and 41 the half icon. Anything above
	 * 87 gives the full icon, including readings beyond any expected range, and negative values
	 * give the zero icon.
	 */
	public static int getDaylightValueIcon(int iValue) {
		
		if (iValue <= DAYLIGHT_ICON_VALUE1) {
			return R.drawable.picto_lightcircle_zero;
		} else if (iValue <= DAYLIGHT_ICON_VALUE2) {
			return R.drawable.picto_lightcircle_quarterpast;
		} else if (iValue <= DAYLIGHT_ICON_VALUE3) {
			return R.drawable.picto_lightcircle_half;
		} else if (iValue <= DAYLIGHT_ICON_VALUE4) {
			return R.drawable.picto_lightcircle_quarterto;
		} else {
			return R.drawable.picto_lightcircle_full;
		}
	}
	
	/**
	 * Maps a reading to a range index 0..10 by the first DAYLIGHT_RANGE bound it does not exceed.
	 * For example, 23 is above 22 and at most 30, so it gives 3. Anything above 110 gives 10, and
	 * anything at or below 5, negatives included, gives 0.
	 */
	public static int getDaylightValueRange(int iValue) {
		
		if (iValue <= DAYLIGHT_RANGE_VALUE0) {
			return 0;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE1) {
			return 1;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE2) {
			return 2;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE3) {
			return 3;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE4) {
			return 4;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE5) {
			return 5;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE6) {
			return 6;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE7) {
			return 7;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE8) {
			return 8;
		} else if (iValue <= DAYLIGHT_RANGE_VALUE9) {
			return 9;
		} else {
			return 10;
		}

	}

	/**
	 * Returns the drawable for a subtype of a MAIN_SENSOR_TYPE_SENSOR device. Every branch assigns
	 * iCurrentIcon, so the starting magnet value never survives, and unknown subtypes get the
	 * generic picto_sensor. The mapping is the same one used by case 46 of getPictoByFunctionSE,
	 * so a change to one belongs in the other too.
	 */
	public static int getIconPictoSE(Context context, int sensorType) {
		
        int iCurrentIcon = R.drawable.picto_sensor_magnet;
		
		if (sensorType == SENSOR_SENSOR_MOTION) {
			iCurrentIcon = R.drawable.picto_sensor_motion;
		} else if (sensorType == SENSOR_SENSOR_SMOKE) {
			iCurrentIcon = R.drawable.picto_flame_white;
		} else if (sensorType == SENSOR_SENSOR_GAS) {
			iCurrentIcon = R.drawable.picto_sensor_gas;
		} else if (sensorType == SENSOR_SENSOR_AURA) {
			iCurrentIcon = R.drawable.picto_sensor_aura;
		} else if (sensorType == SENSOR_SENSOR_LIGHTBARRIER) {
			iCurrentIcon = R.drawable.picto_sensor_light;
		} else if (sensorType == SENSOR_SENSOR_WATER) {
			iCurrentIcon = R.drawable.picto_sensor_water;
		} else if (sensorType == SENSOR_SENSOR_REPEATER) {
			iCurrentIcon = R.drawable.picto_sensor_repeater;
		} else if (sensorType == SENSOR_SENSOR_DOOR || sensorType == SENSOR_SENSOR_WINDOW || sensorType == SENSOR_SENSOR_COMBI_WINDOW_GLASS) {
			iCurrentIcon = R.drawable.picto_sensor_magnet;
		} else if (sensorType == SENSOR_SENSOR_DSP) {
			iCurrentIcon = R.drawable.picto_sensor_dsp;
		} else if (sensorType == SENSOR_SENSOR_COMBI_NARCOTIC_GAS) {
			iCurrentIcon = R.drawable.picto_sensor_narcotic;
		} else if (sensorType == SENSOR_SENSOR_HEAT) {
			iCurrentIcon = R.drawable.picto_sensor_temperature2;
		} else if (sensorType == SENSOR_SENSOR_RADAR) {
			iCurrentIcon = R.drawable.picto_radius;
		} else if (sensorType == SENSOR_SENSOR_VIBRATION) {
			iCurrentIcon = R.drawable.picto_sensor_vibration;
		} else if (sensorType == SENSOR_SENSOR_COMBI_CO_SMOKE_HEAT) {
			iCurrentIcon = R.drawable.picto_sensor_co;
		} else {
			iCurrentIcon = R.drawable.picto_sensor;
		}
		
		return iCurrentIcon;
		
	}

	/**
	 * Maps a message function code to a drawable. Codes that share an icon fall through to one
	 * return, and any code without a case gets picto_sensor. getSensortypeByFunction,
	 * subsensorEnabled, subsensorLoudAlarm and getFunctionName test the same codes explicitly, so
	 * a code added here is unknown to them until they get a case as well.
	 */
	public static int getPictoByFunction(Context context, int function) {
		
		switch (function) {
		
		// Sabotage central
		case 35:
			return R.drawable.picto_sensor_sabotage_central;
		// Temperature
		case 32:
			return R.drawable.picto_sensor_temperature2;
		// Motion
		case 33:
			return R.drawable.picto_sensor_motion;
		// Humidity
		case 34:
			return R.drawable.picto_sensor_humidity;
		// Magnetic
		case 36:
			return R.drawable.picto_sensor_magnet;
		// IR
		case 45:
			return R.drawable.picto_sensor_light;
		// Daylight
		case 43:
			return R.drawable.picto_sensor_light2;
		case 39:
		case 40: // Smoke
			return R.drawable.picto_flame_white;
		case 44:
			return R.drawable.picto_sensor_vibration;
		case 11: // Sabotage central
			return R.drawable.picto_alarm;
		case 37:
			return R.drawable.picto_sensor_usb;
		case 14: // Emergency
			return R.drawable.picto_alarm;
		case 15:
		case 16:
			return R.drawable.picto_turnoff;
		// Codes 64 through 67 all fall through to the USB icon, so the USB and USB2 pairs look
		// alike here, while getSensortypeByFunction returns different types for them.
		case 64: // USB
		case 65:
		case 66: // USB2
		case 67:
			return R.drawable.picto_sensor_usb;
		case 49:
			return R.drawable.picto_sensor_usb;
		default: 
			return R.drawable.picto_sensor;
		}
		
	}
	
	/**
	 * Drawable lookup used for MAIN_SENSOR_TYPE_SENSOR devices. Only function 46 looks at
	 * sensorType, with the same subtype mapping as getIconPictoSE. Codes 11, 14, 15 and 16 have
	 * fixed icons, and every other code gets picto_sensor. Here code 11 gives the sabotage-central
	 * icon, whereas getPictoByFunction gives it the alarm icon.
	 */
	public static int getPictoByFunctionSE(Context context, int function, int sensorType) {
		
		switch (function) {
		
		// Every branch of this if-chain returns, so case 46 never falls through into case 11 below
		// it.
		case 46:
			if (sensorType == SENSOR_SENSOR_MOTION) {
				return R.drawable.picto_sensor_motion;
			} else if (sensorType == SENSOR_SENSOR_SMOKE) {
				return R.drawable.picto_flame_white;
			} else if (sensorType == SENSOR_SENSOR_GAS) {
				return R.drawable.picto_sensor_gas;
			} else if (sensorType == SENSOR_SENSOR_AURA) {
				return R.drawable.picto_sensor_aura;
			} else if (sensorType == SENSOR_SENSOR_LIGHTBARRIER) {
				return R.drawable.picto_sensor_light;
			} else if (sensorType == SENSOR_SENSOR_WATER) {
				return R.drawable.picto_sensor_water;
			} else if (sensorType == SENSOR_SENSOR_REPEATER) {
				return R.drawable.picto_sensor_repeater;
			} else if (sensorType == SENSOR_SENSOR_DOOR || sensorType == SENSOR_SENSOR_WINDOW || sensorType == SENSOR_SENSOR_COMBI_WINDOW_GLASS) {
				return R.drawable.picto_sensor_magnet;
			} else if (sensorType == SENSOR_SENSOR_DSP) {
				return R.drawable.picto_sensor_dsp;
			} else if (sensorType == SENSOR_SENSOR_COMBI_NARCOTIC_GAS) {
				return R.drawable.picto_sensor_narcotic;
			} else if (sensorType == SENSOR_SENSOR_HEAT) {
				return R.drawable.picto_sensor_temperature2;
			} else if (sensorType == SENSOR_SENSOR_RADAR) {
				return R.drawable.picto_radius;
			} else if (sensorType == SENSOR_SENSOR_VIBRATION) {
				return R.drawable.picto_sensor_vibration;
			} else if (sensorType == SENSOR_SENSOR_COMBI_CO_SMOKE_HEAT) {
				return R.drawable.picto_sensor_co;
			} else {
				return R.drawable.picto_sensor;
			}
		
		case 11: // Sabotage central
			return R.drawable.picto_sensor_sabotage_central;
		case 14: // Emergency
			return R.drawable.picto_alarm;
		case 15:
		case 16:
			return R.drawable.picto_turnoff;
		default: 
			return R.drawable.picto_sensor;
		}
		
	}
	
	/**
	 * Reduces a function code to a SENSOR_TYPE constant. 11 and 35 both give sabotage; 39, 40 and
	 * 49 give fire; 43 and 45 give light; 64 and 65 give USB; 66 and 67 give USB2. Unknown codes
	 * return SENSOR_TYPE_AIS, which is 0, so a caller cannot tell an unknown code from a real AIS
	 * result.
	 */
	public static int getSensortypeByFunction(Context context, int function) {
		
		switch (function) {
		
		case 11:
			return SENSOR_TYPE_SABOTAGE;
		case 39:
		case 40:
		case 49:
			return SENSOR_TYPE_FIRE;
		case 14:
			return SENSOR_TYPE_EMERGENCY;
		case 32:
			return SENSOR_TYPE_TEMPERATURE;
		case 33:
			return SENSOR_TYPE_MOTION;
		case 34:
			return SENSOR_TYPE_HUMIDITY;
		case 35:
			return SENSOR_TYPE_SABOTAGE;
		case 36:
			return SENSOR_TYPE_MAGNET;
		case 37:
			return SENSOR_TYPE_USB;
		case 43:
		case 45:
			return SENSOR_TYPE_LIGHT;
		case 44:
			return SENSOR_TYPE_3G;
		case 64:
		case 65:
			return SENSOR_TYPE_USB;
		case 66:
		case 67:
			return SENSOR_TYPE_USB2;
		default:
			return SENSOR_TYPE_AIS;
		}
		
	}
	
	/**
	 * Formats an epoch time in milliseconds with the given SimpleDateFormat pattern, in the
	 * device's default locale and time zone. A new formatter is built on every call, so no
	 * SimpleDateFormat instance, which is not thread-safe, is shared between callers. An invalid
	 * pattern makes the constructor throw IllegalArgumentException, and a null pattern throws
	 * NullPointerException.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
	    // Create a calendar object that will convert the date and time value in milliseconds to date. 
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(milliSeconds);
	    return formatter.format(calendar.getTime());
	}
	
	/**
	 * Chooses a display name by main category and, only for MAIN_SENSOR_TYPE_SENSOR, by subtype.
	 * The door category and any unknown category both return the AIS name, and the unnamed
	 * category 6 returns the power-plug name. An unknown subtype under MAIN_SENSOR_TYPE_SENSOR
	 * returns an empty string instead of a fallback name, so callers have to handle an empty
	 * result.
	 */
	public static String getSensorTypeName(Context context, int mainType, int sensorType) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		if (mainType == MAIN_SENSOR_TYPE_AIS) {
    		return context.getString(R.string.sensor_ais);
    	} else if (mainType == MAIN_SENSOR_TYPE_RC) {
    		return context.getString(R.string.sensor_rc);
    	} else if (mainType == MAIN_SENSOR_TYPE_TC) {
    		return context.getString(R.string.sensor_tc);
    	} else if (mainType == MAIN_SENSOR_TYPE_DOOR) {
    		return context.getString(R.string.sensor_ais);
    	} else if (mainType == MAIN_SENSOR_TYPE_SENSOR) {
    		if (sensorType == SENSOR_SENSOR_MOTION) {
    			return context.getString(R.string.sensor_sensor_motion);
    		} else if (sensorType == SENSOR_SENSOR_SMOKE) {
    			return context.getString(R.string.sensor_sensor_smoke);
    		} else if (sensorType == SENSOR_SENSOR_GAS) {
    			return context.getString(R.string.sensor_sensor_gas);
    		} else if (sensorType == SENSOR_SENSOR_AURA) {
    			return context.getString(R.string.sensor_sensor_aura);
    		} else if (sensorType == SENSOR_SENSOR_LIGHTBARRIER) {
    			return context.getString(R.string.sensor_sensor_lightbarrier);
    		} else if (sensorType == SENSOR_SENSOR_WATER) {
    			return context.getString(R.string.sensor_sensor_water);
    		} else if (sensorType == SENSOR_SENSOR_REPEATER) {
    			return context.getString(R.string.sensor_sensor_repeater);
    		} else if (sensorType == SENSOR_SENSOR_DOOR) {
    			return context.getString(R.string.sensor_sensor_door);
    		} else if (sensorType == SENSOR_SENSOR_WINDOW) {
    			return context.getString(R.string.sensor_sensor_window);
    		} else if (sensorType == SENSOR_SENSOR_COMBI_WINDOW_GLASS) {
    			return context.getString(R.string.sensor_sensor_combi_window_glass);
    		} else if (sensorType == SENSOR_SENSOR_DSP) {
    			return context.getString(R.string.sensor_sensor_dsp);
    		} else if (sensorType == SENSOR_SENSOR_COMBI_NARCOTIC_GAS) {
    			return context.getString(R.string.sensor_sensor_combi_narcotic_gas);
    		} else if (sensorType == SENSOR_SENSOR_HEAT) {
    			return context.getString(R.string.sensor_sensor_heat);
    		} else if (sensorType == SENSOR_SENSOR_RADAR) {
    			return context.getString(R.string.sensor_sensor_radar);
    		} else if (sensorType == SENSOR_SENSOR_VIBRATION) {
    			return context.getString(R.string.sensor_sensor_vibration);
    		} else if (sensorType == SENSOR_SENSOR_COMBI_CO_SMOKE_HEAT) {
    			return context.getString(R.string.sensor_sensor_combi_co_smoke_heat);
    		} else {
    			// The only branch that returns no resource string; an empty name here means the
    			// subtype was not recognized.
    			return "";
    		}
    	} else if (mainType == 6) {
    		return context.getString(R.string.sensor_powerplug);
    	} else {
    		return context.getString(R.string.sensor_ais);
    	}
		
	}
	
	/**
	 * Encodes the current local date and time as 8 bytes in 16 lowercase hex digits: the year as
	 * two bytes, then one byte each for month 1..12, day, weekday (Calendar's 1 = Sunday to 7 =
	 * Saturday), hour 0..23, minute and second. Without realSwap the year comes low byte first and
	 * the other fields follow in that order. With realSwap the year is written high byte first and
	 * then the whole string is reversed byte by byte, so the seconds come first and the year ends
	 * the string, low byte first.
	 */
	public static String getDateHexValue(Context context, boolean realSwap) {
			
			Calendar c = Calendar.getInstance();
			
			TimeZone tz = TimeZone.getDefault();
			c.setTimeZone(tz);
			int Year = c.get(Calendar.YEAR);
			int Month = c.get(Calendar.MONTH);
			Month++; // january = 0, that's why...1
			int Day = c.get(Calendar.DAY_OF_MONTH);
			// day of week 
			int DayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			
			int Hour = c.get(Calendar.HOUR_OF_DAY);
			int Minute = c.get(Calendar.MINUTE);
			int Second = c.get(Calendar.SECOND);
			
			String sHex = "";
			
			// lower, upper
			String s1 = IntToHexReverse(Year, 4);
			// Worked example with field values year 4660 (hex 1234), month 3, day 5, weekday 2,
			// hour 14, minute 7, second 9. sHex becomes "34120305020e0709". The realSwap string
			// starts as "12340305020e0709" and, after reversal, becomes "09070e0205033412".
			String s2 = IntToHex(Month, 2);
			String s3 = IntToHex(Day, 2);
			String s4 = IntToHex(DayOfWeek, 2);
			String s5 = IntToHex(Hour, 2);
			String s6 = IntToHex(Minute, 2);
			String s7 = IntToHex(Second, 2);
			// IntToHex pads every field to its width, so the result has exactly 16 digits as long
			// as the year stays below 65536 and every other field below 256, which the Calendar
			// values do.
			sHex = s1 + s2 + s3 + s4 + s5 + s6 + s7;
			// upper, lower
			String s1b = IntToHex(Year, 4);
			String sHexb = s1b + s2 + s3 + s4 + s5 + s6 + s7;
			// Both strings are built on every call; realSwap only decides which one is
			// byte-reversed and returned.
			if (realSwap) {
				sHexb = IntToHexReverse2(sHexb);
			}
			
			return realSwap ? sHexb : sHex;
		}
		
		/**
		 * Returns the same seven local-time fields as getDateHexValue, as plain integers in the
		 * same order: year, month 1..12, day of month, weekday with 1 = Sunday, hour 0..23,
		 * minute, second. All fields are read from one Calendar instance, so they describe a
		 * single instant and cannot straddle a second or midnight boundary.
		 */
		public static ArrayList<Integer> getDateValues(Context context) {
			
			ArrayList<Integer> vReturn = new ArrayList<Integer>();
			
			Calendar c = Calendar.getInstance();
			
			TimeZone tz = TimeZone.getDefault();
			c.setTimeZone(tz);
			int Year = c.get(Calendar.YEAR);
			int Month = c.get(Calendar.MONTH);
			Month++; // january = 0, that's why...1
			int Day = c.get(Calendar.DAY_OF_MONTH);
			// day of week 
			int DayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			
			int Hour = c.get(Calendar.HOUR_OF_DAY);
			int Minute = c.get(Calendar.MINUTE);
			int Second = c.get(Calendar.SECOND);

			vReturn.add(Year);
			vReturn.add(Month);
			vReturn.add(Day);
			vReturn.add(DayOfWeek);
			vReturn.add(Hour);
			vReturn.add(Minute);
			vReturn.add(Second);

			return vReturn;
		}
		
		/**
		 * Renders sValue as lowercase hex and left-pads it with zeros to len digits. Longer output
		 * is never cut: IntToHex(10, 2) is "0a", but IntToHex(300, 2) is "12c". A negative value
		 * yields all eight digits of its two's-complement form.
		 */
		private static String IntToHex(int sValue, int len) {
			
			String sReturn = Integer.toHexString(sValue);
			// Example: bytes 000008 instead of 8
			int fillLen = len - sReturn.length();
			String sFill = "";
			if (fillLen > 0) {
				for (int i2=0; i2<fillLen; i2++) {
					sFill += "0";
				}
			}
			sReturn = sFill + sReturn;
			return sReturn;
		}
		
		/**
		 * Pads to len digits and then reverses the order of the two-digit byte pairs, turning a
		 * big-endian hex string into a little-endian one. For example, 4660 with len 4 is "1234"
		 * and comes back as "3412". Strings of two digits or fewer are returned unchanged.
		 */
		private static String IntToHexReverse(int sValue, int len) {
			
			String sHex = IntToHex(sValue, len);
			
			int sSize = sHex.length();
			String sNewHex = "";
			if (sSize > 2) {
			    // For length 4, iCnt runs 2, 1, 0, and only the even offsets 2 and 0 add a pair,
			    // so the pair at offset 2 is appended before the pair at offset 0.
			    for (int iCnt=sSize-2; iCnt>=0; iCnt--) {
					if (iCnt % 2 == 0) {
						sNewHex += sHex.substring(iCnt, iCnt + 2);
					}
				}
			    sHex = sNewHex;
			}			
			
			return sHex;
		}
		
		/**
		 * The same pair reversal as IntToHexReverse, applied to a hex string that is already
		 * built: "12340305" becomes "05033412". Strings of at most two characters come back
		 * unchanged.
		 */
		private static String IntToHexReverse2(String sHex) {
			
			int sSize = sHex.length();
			String sNewHex = "";
			if (sSize > 2) {
			    for (int iCnt=sSize-2; iCnt>=0; iCnt--) {
					if (iCnt % 2 == 0) {
						sNewHex += sHex.substring(iCnt, iCnt + 2);
					}
				}
			    sHex = sNewHex;
			}			
			
			return sHex;
		}
	
	/**
	 * Tells whether any "sensor" entry of the resolved central has the given address. The
	 * comparison ignores case, so "A1B2" matches "a1b2". Every position up to sensorCount is
	 * checked without stopping at the first hit. A null sensorID throws NullPointerException, but
	 * only once at least one entry exists.
	 */
	public static boolean isSensorAdded(Context context, String ID, String sensorID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		// The central ID becomes the key suffix: "" for the first central, "2", "3" and so on for
		// later ones, and "0" when the ID is unknown. An unknown ID therefore reads and writes its
		// own separate set of "0" keys instead of failing.
		String sCentralNo = getCentralNo(context, ID);
		// A missing count reads as 0, so for a central with no sensors the loop never runs and the
		// not-found result is returned.
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		boolean bAdded = false;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		// A missing address key reads as "", so a gap in the list never matches a non-empty
    		// address.
    		String sSensorID = prefs.getString("sensor" + iCnt + sCentralNo + "Address", "");
    		if (sSensorID.toLowerCase().equals(sensorID.toLowerCase())) {
    			bAdded = true;
    		}
    	}
		return bAdded;
		
	}
	
	/**
	 * Returns the position of the entry whose address equals sensorID exactly, or -1 if there is
	 * none. Unlike isSensorAdded, this comparison is case-sensitive. The loop does not break, so a
	 * duplicated address yields its last position.
	 */
	public static int getSensorPos(Context context, String ID, String sensorID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		int iSensorPos = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		String sSensorID = prefs.getString("sensor" + iCnt + sCentralNo + "Address", "");
    		if (sSensorID.equals(sensorID)) {
    			iSensorPos = iCnt;
    		}
    	}
		return iSensorPos;
		
	}
	
	/**
	 * Finds the position of the "sensor" entry that carries MID iMID, or -1. The loop runs to the
	 * end, so the last match wins. An entry with no stored MID reads as 0, so searching for iMID 0
	 * can match such an entry.
	 */
	public static int getSensorPosByMID(Context context, String ID, int iMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		int iSensorPos = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iSensorMID = prefs.getInt("sensor" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID == iMID) {
    			iSensorPos = iCnt;
    		}
    	}
		return iSensorPos;
		
	}
	
	/**
	 * The same last-match search as getSensorPosByMID, run over the "sensorSE" list with its own
	 * sensorSECount key; -1 when no entry carries iMID.
	 */
	public static int getSensorSEPosByMID(Context context, String ID, int iMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorSECount" + sCentralNo, 0);
		int iSensorPos = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iSensorMID = prefs.getInt("sensorSE" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID == iMID) {
    			iSensorPos = iCnt;
    		}
    	}
		return iSensorPos;
		
	}
	
	/**
	 * The same last-match search over the "sensorTC" list, bounded by sensorTCCount; -1 when no
	 * entry carries iMID, and an entry with no stored MID counts as MID 0.
	 */
	public static int getSensorTCPosByMID(Context context, String ID, int iMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
		int iSensorPos = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iSensorMID = prefs.getInt("sensorTC" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID == iMID) {
    			iSensorPos = iCnt;
    		}
    	}
		return iSensorPos;
		
	}
	
	/**
	 * The same last-match search over the "sensorPP" list, bounded by sensorPPCount; -1 when no
	 * entry carries iMID.
	 */
	public static int getSensorPPPosByMID(Context context, String ID, int iMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);
		int iSensorPos = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iSensorMID = prefs.getInt("sensorPP" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID == iMID) {
    			iSensorPos = iCnt;
    		}
    	}
		return iSensorPos;
		
	}
		
	/**
	 * Returns the MID stored at position iPos, or -1 when iPos is outside 0..count-1. A position
	 * inside the range that has no stored MID gives 0, not -1. removeAllSensors relies on this
	 * lookup to turn positions into MIDs for removeSensor.
	 */
	public static int getSensorMID(Context context, String ID, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		int iSensorMID = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iMID = prefs.getInt("sensor" + iCnt + sCentralNo + "MID", 0);
    		if (iCnt == iPos) {
    			iSensorMID = iMID;
    		}
    	}
		return iSensorMID;
		
	}
	
	/**
	 * Position-to-MID lookup for the "sensorTC" list, with the same results as getSensorMID: -1
	 * out of range, 0 for a missing MID.
	 */
	public static int getSensorTCMID(Context context, String ID, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
		int iSensorMID = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iMID = prefs.getInt("sensorTC" + iCnt + sCentralNo + "MID", 0);
    		if (iCnt == iPos) {
    			iSensorMID = iMID;
    		}
    	}
		return iSensorMID;
		
	}
	
	/**
	 * Position-to-MID lookup for the "sensorPP" list, used by removeAllPPSensors; -1 when iPos is
	 * outside 0..count-1.
	 */
	public static int getSensorPPMID(Context context, String ID, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);
		int iSensorMID = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iMID = prefs.getInt("sensorPP" + iCnt + sCentralNo + "MID", 0);
    		if (iCnt == iPos) {
    			iSensorMID = iMID;
    		}
    	}
		return iSensorMID;
		
	}
	
	/**
	 * Position-to-MID lookup for the "sensorSE" list, used by removeAllSESensors; -1 when iPos is
	 * outside 0..count-1.
	 */
	public static int getSensorSEMID(Context context, String ID, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorSECount" + sCentralNo, 0);
		int iSensorMID = -1;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iMID = prefs.getInt("sensorSE" + iCnt + sCentralNo + "MID", 0);
    		if (iCnt == iPos) {
    			iSensorMID = iMID;
    		}
    	}
		return iSensorMID;
		
	}
	
	/**
	 * Appends a "sensor" entry at position sensorCount and raises the count, so the list stays
	 * dense from 0. First the caption loses one leading space and every comma: " Hall, left"
	 * becomes "Hall left". Neither the address nor the MID is checked for duplicates. removeSensor
	 * needs unique MIDs, so a caller that needs uniqueness has to test with isSensorAdded or
	 * getSensorPosByMID first.
	 */
	public static void addSensor(Context context, String ID, String sensorID, String sensorCaption, int sensorMID, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		// Only a single leading space is removed, so "  x" keeps one space. A null caption throws
		// NullPointerException here, before anything is written.
		if (sensorCaption.length() > 0) {
			if (sensorCaption.substring(0, 1).equals(" ")) {
				sensorCaption = sensorCaption.substring(1, sensorCaption.length());
			}
		}
		if (sensorCaption.length() > 0) {
			if (sensorCaption.contains(",")) {
				// replaceAll takes a regular expression, but a comma has no special meaning in
				// one, so every comma is removed literally.
				sensorCaption = sensorCaption.replaceAll(",", "");
			}
		}
		// new sensor = max sensor counts
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
    	
		// set counts
		SharedPreferences.Editor editor = prefs.edit();
		// The new count and the new entry's fields go through one editor and reach the store in
		// the single commit below, so the count is never raised without its entry.
		editor.putInt("sensorCount" + sCentralNo, iSensorCount + 1);
		// Save: set sensor as last
        editor.putString("sensor" + iSensorCount + sCentralNo + "Address", sensorID);
        editor.putString("sensor" + iSensorCount + sCentralNo + "Caption", sensorCaption);
        editor.putInt("sensor" + iSensorCount + sCentralNo + "MID", sensorMID);
        // A new entry starts with PowerConnected true. No subsensor flags are written, so every
        // reader's own default applies until something stores a flag.
        editor.putBoolean("sensor" + iSensorCount + sCentralNo + "PowerConnected", true);
        // save it all
        editor.commit();
        
        // RefreshMain is committed as false and then as true. The stored value therefore changes
        // on the second commit even when it was already true, which lets a listener registered for
        // changes to that key be notified each time.
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Deletes the "sensor" entry with MID iMID by compacting: every other entry is read at its old
	 * position and written to the next free position from 0, then the last position's keys are
	 * removed and the count drops by one. Example: count 3 with MIDs 7, 9, 4 and iMID 9 leaves 7
	 * at position 0 and 4 at position 1, with count 2 and position 2 cleared. Exactly one entry
	 * must carry iMID; if none does, the survivors overflow the arrays and
	 * ArrayIndexOutOfBoundsException is thrown before any commit. A count of 0 gives arrays of
	 * size -1 and NegativeArraySizeException.
	 */
	public static void removeSensor(Context context, String ID, int iMID, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		// There is one array per copied field, indexed by new position. Adding a field to the
		// entry means adding an array here, a read in the first loop, a write in the second loop
		// and a removal for the last position.
		String[] vSensorAddress = new String[iSensorCount - 1];
		String[] vSensorCaption = new String[iSensorCount - 1];
		int[] vSensorMID = new int[iSensorCount - 1];
		boolean[] vSensorPowerConnected = new boolean[iSensorCount - 1];
		boolean[] vSensorTemperature = new boolean[iSensorCount - 1];
		boolean[] vSensorHumidity = new boolean[iSensorCount - 1];
		boolean[] vSensorMotion = new boolean[iSensorCount - 1];
		boolean[] vSensorSmoke = new boolean[iSensorCount - 1];
		boolean[] vSensor3G = new boolean[iSensorCount - 1];
		boolean[] vSensorSabotage = new boolean[iSensorCount - 1];
		boolean[] vSensorMagnet = new boolean[iSensorCount - 1];
		boolean[] vSensorDaylight = new boolean[iSensorCount - 1];
		boolean[] vSensorUSB = new boolean[iSensorCount - 1];
		boolean[] vSensorUSB2 = new boolean[iSensorCount - 1];
		int[] vSensorLastMessage = new int[iSensorCount - 1];
		long[] vSensorLastMessageTime = new long[iSensorCount - 1];
        
		int[] vSensorLastMessage01 = new int[iSensorCount - 1];
        int[] vSensorLastMessage02 = new int[iSensorCount - 1];
        int[] vSensorLastMessage03 = new int[iSensorCount - 1];
        int[] vSensorLastMessage04 = new int[iSensorCount - 1];
        int[] vSensorLastMessage05 = new int[iSensorCount - 1];
        int[] vSensorLastMessage06 = new int[iSensorCount - 1];
        int[] vSensorLastMessage07 = new int[iSensorCount - 1];
        int[] vSensorLastMessage08 = new int[iSensorCount - 1];
        int[] vSensorLastMessage09 = new int[iSensorCount - 1];
        int[] vSensorLastMessage10 = new int[iSensorCount - 1];

        long[] vSensorLastMessageTime01 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime02 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime03 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime04 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime05 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime06 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime07 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime08 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime09 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime10 = new long[iSensorCount - 1];
		
		SharedPreferences.Editor editor = prefs.edit();
		int iSensor = 0;
		// This pass reads every surviving entry before anything is committed. Positions are
		// renumbered, so committing as we read would overwrite entries not yet copied.
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
			// Entries are matched by MID, not by position. iSensor counts the survivors so far and
			// is the new position, never greater than iCnt.
			int iSensorMID = prefs.getInt("sensor" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID != iMID) {
        		vSensorAddress[iSensor] = prefs.getString("sensor" + iCnt + sCentralNo + "Address", "");
        		vSensorCaption[iSensor] = prefs.getString("sensor" + iCnt + sCentralNo + "Caption", "");
        		vSensorMID[iSensor] = iSensorMID;
        		vSensorPowerConnected[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "PowerConnected", false);
        		// The defaults here, true for temperature, humidity, sabotage and daylight and
        		// false for the rest, are those of isSubsensorDisabled, so there an unset flag
        		// reads the same after the entry moves position.
        		vSensorTemperature[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorTemperature", true);
        		vSensorHumidity[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorHumidity", true);
        		vSensorMotion[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorMotion", false);
        		vSensorSmoke[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorSmoke", false);
        		vSensor3G[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensor3G", false);
        		vSensorSabotage[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorSabotage", true);
        		vSensorMagnet[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorMagnet", false);
        		vSensorDaylight[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorDaylight", true);
        		vSensorUSB[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorUSB", false);
        		vSensorUSB2[iSensor] = prefs.getBoolean("sensor" + iCnt + sCentralNo + "SubSensorUSB2", false);
        		// last message data
        		vSensorLastMessage[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage", 0);
        		// LastMessageTime, like the LastMessage code before it, is a single field kept
        		// apart from the numbered history, and it moves through the arrays like the flags
        		// do.
        		vSensorLastMessageTime[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime", 0L);
        		
        		// last messages
        		vSensorLastMessage01[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage01", 0);
                vSensorLastMessage02[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage02", 0);
                vSensorLastMessage03[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage03", 0);
                vSensorLastMessage04[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage04", 0);
                vSensorLastMessage05[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage05", 0);
                vSensorLastMessage06[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage06", 0);
                vSensorLastMessage07[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage07", 0);
                vSensorLastMessage08[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage08", 0);
                vSensorLastMessage09[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage09", 0);
                vSensorLastMessage10[iSensor] = prefs.getInt("sensor" + iCnt + sCentralNo + "LastMessage10", 0);

                vSensorLastMessageTime01[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime01", 0L);
                vSensorLastMessageTime02[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime02", 0L);
                vSensorLastMessageTime03[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime03", 0L);
                vSensorLastMessageTime04[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime04", 0L);
                vSensorLastMessageTime05[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime05", 0L);
                vSensorLastMessageTime06[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime06", 0L);
                vSensorLastMessageTime07[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime07", 0L);
                vSensorLastMessageTime08[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime08", 0L);
                vSensorLastMessageTime09[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime09", 0L);
                vSensorLastMessageTime10[iSensor] = prefs.getLong("sensor" + iCnt + sCentralNo + "LastMessageTime10", 0L);

                // The whole history, texts and slots 11..20 included, moves with the entry.
                for (int iSlot=1; iSlot<=20; iSlot++) {
                	// Slot numbers are zero-padded to two digits, "01" to "20", the same form of
                	// slot key that addNewSensorMessage writes.
                	String sNo = (iSlot < 10 ? "0" : "") + iSlot;
                	String sFrom = "sensor" + iCnt + sCentralNo + "LastMessage";
                	String sTo = "sensor" + iSensor + sCentralNo + "LastMessage";
                	// The values are read from prefs, which holds only committed data, so writing
                	// slots for new position iSensor cannot disturb an old position that is still
                	// to be read. Slots 01..10 are written again by the second loop with the same
                	// values.
                	editor.putInt(sTo + sNo, prefs.getInt(sFrom + sNo, 0));
                	editor.putString(sTo + "Text" + sNo, prefs.getString(sFrom + "Text" + sNo, ""));
                	editor.putLong(sTo + "Time" + sNo, prefs.getLong(sFrom + "Time" + sNo, 0L));
                }
                // The mode moves with the entry too; one without a mode leaves none at its new position.
                Object oMode = prefs.getAll().get("sensor" + iCnt + sCentralNo + "Mode");
                if (oMode instanceof Integer) {
                	editor.putInt("sensor" + iSensor + sCentralNo + "Mode", (Integer) oMode);
                } else {
                	editor.remove("sensor" + iSensor + sCentralNo + "Mode");
                }
                iSensor++;
    		}
    	}
		
		// The second pass writes the survivors at positions 0..count-2 into the same editor. For a
		// given key, a later put or remove in an editor replaces an earlier one. These positions
		// never reach count-1, so the removals below cannot cancel any of these writes.
		for (int iCnt=0; iCnt<iSensorCount - 1; iCnt++) {
			
			// save it all
			editor.putString("sensor" + iCnt + sCentralNo + "Address", vSensorAddress[iCnt]);
	        editor.putString("sensor" + iCnt + sCentralNo + "Caption", vSensorCaption[iCnt]);
	        editor.putInt("sensor" + iCnt + sCentralNo + "MID", vSensorMID[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "PowerConnected", vSensorPowerConnected[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorTemperature", vSensorTemperature[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorHumidity", vSensorHumidity[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorMotion", vSensorMotion[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorSmoke", vSensorSmoke[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensor3G", vSensor3G[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorSabotage", vSensorSabotage[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorMagnet", vSensorMagnet[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorDaylight", vSensorDaylight[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorUSB", vSensorUSB[iCnt]);
	        editor.putBoolean("sensor" + iCnt + sCentralNo + "SubSensorUSB2", vSensorUSB2[iCnt]);
	        // last message data
	        editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage", vSensorLastMessage[iCnt]);
	        editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime", vSensorLastMessageTime[iCnt]);
	        
	        // last messages
	        editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage01", vSensorLastMessage01[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage02", vSensorLastMessage02[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage03", vSensorLastMessage03[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage04", vSensorLastMessage04[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage05", vSensorLastMessage05[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage06", vSensorLastMessage06[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage07", vSensorLastMessage07[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage08", vSensorLastMessage08[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage09", vSensorLastMessage09[iCnt]);
            editor.putInt("sensor" + iCnt + sCentralNo + "LastMessage10", vSensorLastMessage10[iCnt]);

            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime01", vSensorLastMessageTime01[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime02", vSensorLastMessageTime02[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime03", vSensorLastMessageTime03[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime04", vSensorLastMessageTime04[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime05", vSensorLastMessageTime05[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime06", vSensorLastMessageTime06[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime07", vSensorLastMessageTime07[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime08", vSensorLastMessageTime08[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime09", vSensorLastMessageTime09[iCnt]);
            editor.putLong("sensor" + iCnt + sCentralNo + "LastMessageTime10", vSensorLastMessageTime10[iCnt]);            

		}
		
		// The count drops by exactly one. The old last position is cleared because its entry has
		// either been copied one position down or was the removed one.
		editor.putInt("sensorCount" + sCentralNo, iSensorCount - 1);
		// clean last sensor data
		editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "Address");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "Caption");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "MID");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "Mode");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "PowerConnected");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorTemperature");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorHumidity");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorMotion");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorSmoke");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensor3G");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorSabotage");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorMagnet");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorDaylight");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorUSB");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "SubSensorUSB2");

        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime");

        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage01");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage02");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage03");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage04");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage05");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage06");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage07");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage08");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage09");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage10");

        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime01");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime02");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime03");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime04");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime05");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime06");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime07");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime08");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime09");
        editor.remove("sensor" + (iSensorCount - 1) + sCentralNo + "LastMessageTime10");
        // The old last position also loses its history slots 01..20 with their texts and times, so
        // a later addSensor at that position starts with no history.
        for (int iSlot=1; iSlot<=20; iSlot++) {
        	String sNo = (iSlot < 10 ? "0" : "") + iSlot;
        	String sLast = "sensor" + (iSensorCount - 1) + sCentralNo + "LastMessage";
        	editor.remove(sLast + sNo);
        	editor.remove(sLast + "Text" + sNo);
        	editor.remove(sLast + "Time" + sNo);
        }

        // save it all
        editor.commit();
        
        // The same false-then-true RefreshMain toggle as in addSensor; removeAllSensors passes
        // false so its loop skips it.
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Removes every "sensor" entry of the central one at a time, from the last position down. Each
	 * call to removeSensor needs the MID at that position to be unique in the list, and
	 * RefreshMain is never toggled along the way.
	 */
	public static void removeAllSensors(Context context, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorCount" + sCentralNo, 0);
		if (iSensorCount > 0) {
			// Working from the end means removing the entry at iCnt leaves positions 0..iCnt-1
			// untouched, so the next iteration still finds its entry where it was.
			for (int iCnt=iSensorCount-1; iCnt>=0; iCnt--) {
				int iSensorMID = GeneralFunctions.getSensorMID(context, ID, iCnt);
				GeneralFunctions.removeSensor(context, ID, iSensorMID, false);
			}
			// Written in a commit of its own after the loop, in which each removal has already
			// lowered the count by one.
			prefs.edit().putInt("sensorCount" + sCentralNo, 0).commit();
		}
		
	}
	
	/**
	 * Appends a "sensorTC" entry the way addSensor does, with the same caption cleanup and the
	 * sensorTCCount count key. It stores the switch state, the enabled flag, the TC kind, the
	 * preset timer in seconds, the switched duration and the switch time. No history keys are
	 * written for this family.
	 */
	public static void addSensorTC(Context context, String ID, String sensorID, String sensorCaption, int sensorMID, boolean switchOn, int sensorType, boolean switchEnabled, int iTimerS, int iSwitchedS, long lSwitchedTime, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		if (sensorCaption.length() > 0) {
			if (sensorCaption.substring(0, 1).equals(" ")) {
				sensorCaption = sensorCaption.substring(1, sensorCaption.length());
			}
		}
		if (sensorCaption.length() > 0) {
			if (sensorCaption.contains(",")) {
				sensorCaption = sensorCaption.replaceAll(",", "");
			}
		}
		// new sensor = max sensor counts
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
    	
		// set counts
		SharedPreferences.Editor editor = prefs.edit();
		// The count and the entry are committed together, so position sensorTCCount is always the
		// next free one.
		editor.putInt("sensorTCCount" + sCentralNo, iSensorCount + 1);
		// Save: set sensor as last
        editor.putString("sensorTC" + iSensorCount + sCentralNo + "Address", sensorID);
        editor.putString("sensorTC" + iSensorCount + sCentralNo + "Caption", sensorCaption);
        editor.putInt("sensorTC" + iSensorCount + sCentralNo + "MID", sensorMID);
        editor.putBoolean("sensorTC" + iSensorCount + sCentralNo + "Switched", switchOn);
        editor.putBoolean("sensorTC" + iSensorCount + sCentralNo + "Enabled", switchEnabled);
        editor.putInt("sensorTC" + iSensorCount + sCentralNo + "SensorType", sensorType);
        editor.putInt("sensorTC" + iSensorCount + sCentralNo + "PresetTimer", iTimerS);
        editor.putInt("sensorTC" + iSensorCount + sCentralNo + "SwitchedDuration", iSwitchedS);
        editor.putLong("sensorTC" + iSensorCount + sCentralNo + "SwitchedTime", lSwitchedTime);
        // save it all
        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Compacting removal for the "sensorTC" list, with the same preconditions as removeSensor: a
	 * count of at least 1 and exactly one entry with iMID. No history slots are moved, because
	 * none are stored for this family in this class.
	 */
	public static void removeSensorTC(Context context, String ID, int iMID, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
		String[] vSensorAddress = new String[iSensorCount - 1];
		String[] vSensorCaption = new String[iSensorCount - 1];
		int[] vSensorMID = new int[iSensorCount - 1];
		int[] vSensorTimer = new int[iSensorCount - 1];
		int[] vSensorSwitchedS = new int[iSensorCount - 1];
		long[] vSensorSwitchedTime = new long[iSensorCount - 1];
		boolean[] vSensorSwitched = new boolean[iSensorCount - 1];
		boolean[] vSensorEnabled = new boolean[iSensorCount - 1];
		int[] vSensorSensorType = new int[iSensorCount - 1];
		
		int iSensor = 0;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
			int iSensorMID = prefs.getInt("sensorTC" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID != iMID) {
        		vSensorAddress[iSensor] = prefs.getString("sensorTC" + iCnt + sCentralNo + "Address", "");
        		vSensorCaption[iSensor] = prefs.getString("sensorTC" + iCnt + sCentralNo + "Caption", "");
        		vSensorMID[iSensor] = iSensorMID;
        		vSensorSwitched[iSensor] = prefs.getBoolean("sensorTC" + iCnt + sCentralNo + "Switched", false);
        		// Missing fields of a survivor take these defaults, Enabled true and false or 0
        		// for the other flags and numbers, and the defaults become stored values at the
        		// new position.
        		vSensorEnabled[iSensor] = prefs.getBoolean("sensorTC" + iCnt + sCentralNo + "Enabled", true);
        		// A missing preset timer becomes 30 at the new position, a value getTimerText
        		// labels as thirty seconds.
        		vSensorTimer[iSensor] = prefs.getInt("sensorTC" + iCnt + sCentralNo + "PresetTimer", 30);
        		vSensorSwitchedS[iSensor] = prefs.getInt("sensorTC" + iCnt + sCentralNo + "SwitchedDuration", 0);
        		vSensorSwitchedTime[iSensor] = prefs.getLong("sensorTC" + iCnt + sCentralNo + "SwitchedTime", 0L);
				vSensorSensorType[iSensor] = prefs.getInt("sensorTC" + iCnt + sCentralNo + "SensorType", SENSOR_TC_SWITCH);
        		iSensor++;
    		}
    	}
		
		// The editor is created only after all the reads. Its writes reach the store in the commit
		// below, together with the new count and the last position's removals.
		SharedPreferences.Editor editor = prefs.edit();
		for (int iCnt=0; iCnt<iSensorCount - 1; iCnt++) {
			
			// save it all
			editor.putString("sensorTC" + iCnt + sCentralNo + "Address", vSensorAddress[iCnt]);
	        editor.putString("sensorTC" + iCnt + sCentralNo + "Caption", vSensorCaption[iCnt]);
	        editor.putInt("sensorTC" + iCnt + sCentralNo + "MID", vSensorMID[iCnt]);
	        editor.putBoolean("sensorTC" + iCnt + sCentralNo + "Switched", vSensorSwitched[iCnt]);
	        editor.putBoolean("sensorTC" + iCnt + sCentralNo + "Enabled", vSensorEnabled[iCnt]);
	        editor.putInt("sensorTC" + iCnt + sCentralNo + "PresetTimer", vSensorTimer[iCnt]);
	        editor.putInt("sensorTC" + iCnt + sCentralNo + "SwitchedDuration", vSensorSwitchedS[iCnt]);
	        editor.putLong("sensorTC" + iCnt + sCentralNo + "SwitchedTime", vSensorSwitchedTime[iCnt]);
			editor.putInt("sensorTC" + iCnt + sCentralNo + "SensorType", vSensorSensorType[iCnt]);
	        
		}
		
		// The count falls by one; the old last position held either a moved survivor or the
		// removed entry, so clearing it loses nothing.
		editor.putInt("sensorTCCount" + sCentralNo, iSensorCount - 1);
		// clean last sensor data
		editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "Address");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "Caption");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "MID");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "Switched");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "Enabled");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "PresetTimer");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "SwitchedDuration");
        editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "SwitchedTime");
		editor.remove("sensorTC" + (iSensorCount - 1) + sCentralNo + "SensorType");

        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Empties the "sensorTC" list from the last position down, using the same MID-based removal as
	 * removeAllSensors without the RefreshMain toggle, then commits a count of 0.
	 */
	public static void removeAllTCSensors(Context context, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
		if (iSensorCount > 0) {
			for (int iCnt=iSensorCount-1; iCnt>=0; iCnt--) {
				int iSensorMID = GeneralFunctions.getSensorTCMID(context, ID, iCnt);
				GeneralFunctions.removeSensorTC(context, ID, iSensorMID, false);
			}
			prefs.edit().putInt("sensorTCCount" + sCentralNo, 0).commit();
		}
		
	}
	
	/**
	 * Appends a "sensorPP" entry with the same caption cleanup and a single commit of count and
	 * fields. It stores the connected state, the switch state, the timer flag taken from
	 * bOverTimer, the preset timer, the switched duration and the switch time.
	 */
	public static void addSensorPP(Context context, String ID, String sensorID, String sensorCaption, int sensorMID, boolean bPowerConnected, boolean switchOn, boolean bOverTimer, int iTimerS, int iSwitchedS, long lSwitchedTime, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		if (sensorCaption.length() > 0) {
			if (sensorCaption.substring(0, 1).equals(" ")) {
				sensorCaption = sensorCaption.substring(1, sensorCaption.length());
			}
		}
		if (sensorCaption.length() > 0) {
			if (sensorCaption.contains(",")) {
				sensorCaption = sensorCaption.replaceAll(",", "");
			}
		}
		// new sensor = max sensor counts
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);
    	
		// set counts
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sensorPPCount" + sCentralNo, iSensorCount + 1);
		// Save: set sensor as last
        editor.putString("sensorPP" + iSensorCount + sCentralNo + "Address", sensorID);
        editor.putString("sensorPP" + iSensorCount + sCentralNo + "Caption", sensorCaption);
        editor.putInt("sensorPP" + iSensorCount + sCentralNo + "MID", sensorMID);
        // Connected stores the caller's bPowerConnected, whereas addSensor always writes
        // PowerConnected true for its entries.
        editor.putBoolean("sensorPP" + iSensorCount + sCentralNo + "Connected", bPowerConnected);
        editor.putBoolean("sensorPP" + iSensorCount + sCentralNo + "Switched", switchOn);
        editor.putBoolean("sensorPP" + iSensorCount + sCentralNo + "Timer", bOverTimer);
        editor.putInt("sensorPP" + iSensorCount + sCentralNo + "PresetTimer", iTimerS);
        editor.putInt("sensorPP" + iSensorCount + sCentralNo + "SwitchedDuration", iSwitchedS);
        editor.putLong("sensorPP" + iSensorCount + sCentralNo + "SwitchedTime", lSwitchedTime);
        // save it all
        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Compacting removal for the "sensorPP" list, with the same preconditions as removeSensor: a
	 * count of at least 1 and exactly one entry carrying iMID, or the arrays overflow or get size
	 * -1.
	 */
	public static void removeSensorPP(Context context, String ID, int iMID, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);
		String[] vSensorAddress = new String[iSensorCount - 1];
		String[] vSensorCaption = new String[iSensorCount - 1];
		int[] vSensorMID = new int[iSensorCount - 1];
		int[] vSensorTimer = new int[iSensorCount - 1];
		int[] vSensorSwitchedS = new int[iSensorCount - 1];
		long[] vSensorSwitchedTime = new long[iSensorCount - 1];
		boolean[] vSensorSwitched = new boolean[iSensorCount - 1];
		boolean[] vSensorOverTimer = new boolean[iSensorCount - 1];
		boolean[] vSensorConnected = new boolean[iSensorCount - 1];
		
		int iSensor = 0;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
			int iSensorMID = prefs.getInt("sensorPP" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID != iMID) {
        		vSensorAddress[iSensor] = prefs.getString("sensorPP" + iCnt + sCentralNo + "Address", "");
        		vSensorCaption[iSensor] = prefs.getString("sensorPP" + iCnt + sCentralNo + "Caption", "");
        		vSensorMID[iSensor] = iSensorMID;
        		// Connected defaults to false, so a survivor without that key is stored as not
        		// connected after the move.
        		vSensorConnected[iSensor] = prefs.getBoolean("sensorPP" + iCnt + sCentralNo + "Connected", false);
        		vSensorSwitched[iSensor] = prefs.getBoolean("sensorPP" + iCnt + sCentralNo + "Switched", false);
        		vSensorOverTimer[iSensor] = prefs.getBoolean("sensorPP" + iCnt + sCentralNo + "Timer", false);
        		// A missing preset timer becomes 30, as in removeSensorTC.
        		vSensorTimer[iSensor] = prefs.getInt("sensorPP" + iCnt + sCentralNo + "PresetTimer", 30);
        		vSensorSwitchedS[iSensor] = prefs.getInt("sensorPP" + iCnt + sCentralNo + "SwitchedDuration", 0);
        		vSensorSwitchedTime[iSensor] = prefs.getLong("sensorPP" + iCnt + sCentralNo + "SwitchedTime", 0L);
        		iSensor++;
    		}
    	}
		
		// All reads are done before this editor is created; the rewrites, the new count and the
		// removals commit together.
		SharedPreferences.Editor editor = prefs.edit();
		for (int iCnt=0; iCnt<iSensorCount - 1; iCnt++) {
			
			// save it all
			editor.putString("sensorPP" + iCnt + sCentralNo + "Address", vSensorAddress[iCnt]);
	        editor.putString("sensorPP" + iCnt + sCentralNo + "Caption", vSensorCaption[iCnt]);
	        editor.putInt("sensorPP" + iCnt + sCentralNo + "MID", vSensorMID[iCnt]);
	        editor.putBoolean("sensorPP" + iCnt + sCentralNo + "Connected", vSensorConnected[iCnt]);
	        editor.putBoolean("sensorPP" + iCnt + sCentralNo + "Switched", vSensorSwitched[iCnt]);
	        editor.putBoolean("sensorPP" + iCnt + sCentralNo + "Timer", vSensorOverTimer[iCnt]);
	        editor.putInt("sensorPP" + iCnt + sCentralNo + "PresetTimer", vSensorTimer[iCnt]);
	        editor.putInt("sensorPP" + iCnt + sCentralNo + "SwitchedDuration", vSensorSwitchedS[iCnt]);
	        editor.putLong("sensorPP" + iCnt + sCentralNo + "SwitchedTime", vSensorSwitchedTime[iCnt]);
	        
		}
		
		editor.putInt("sensorPPCount" + sCentralNo, iSensorCount - 1);
		// clean last sensor data
		editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "Address");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "Caption");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "MID");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "Connected");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "Switched");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "Timer");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "PresetTimer");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "SwitchedDuration");
        editor.remove("sensorPP" + (iSensorCount - 1) + sCentralNo + "SwitchedTime");

        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Empties the "sensorPP" list from the last position down with removeSensorPP, then commits a
	 * count of 0.
	 */
	public static void removeAllPPSensors(Context context, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);
		if (iSensorCount > 0) {
			for (int iCnt=iSensorCount-1; iCnt>=0; iCnt--) {
				int iSensorMID = GeneralFunctions.getSensorPPMID(context, ID, iCnt);
				GeneralFunctions.removeSensorPP(context, ID, iSensorMID, false);
			}
			prefs.edit().putInt("sensorPPCount" + sCentralNo, 0).commit();
		}
		
	}
	
	/**
	 * Appends a "sensorSE" entry with its address, cleaned caption, MID and subtype in one commit.
	 * Its message history is filled later by addNewSensorSEMessage.
	 */
	public static void addSensorSE(Context context, String ID, String sensorID, String sensorCaption, int sensorMID, int sensorType, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		if (sensorCaption.length() > 0) {
			if (sensorCaption.substring(0, 1).equals(" ")) {
				sensorCaption = sensorCaption.substring(1, sensorCaption.length());
			}
		}
		if (sensorCaption.length() > 0) {
			if (sensorCaption.contains(",")) {
				sensorCaption = sensorCaption.replaceAll(",", "");
			}
		}
		// new sensor = max sensor counts
		int iSensorCount = prefs.getInt("sensorSECount" + sCentralNo, 0);
		
		// set counts
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sensorSECount" + sCentralNo, iSensorCount + 1);
		// Save: set sensor as last
        editor.putString("sensorSE" + iSensorCount + sCentralNo + "Address", sensorID);
        editor.putString("sensorSE" + iSensorCount + sCentralNo + "Caption", sensorCaption);
        editor.putInt("sensorSE" + iSensorCount + sCentralNo + "MID", sensorMID);
        editor.putInt("sensorSE" + iSensorCount + sCentralNo + "SensorType", sensorType);
        // save it all
        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Same compact-and-rewrite removal as removeSensor, applied to the "sensorSE" entries,
	 * including their message history, all 20 slots with their texts.
	 */
	public static void removeSensorSE(Context context, String ID, int iMID, boolean bRefreshStatus) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		// The same preconditions as removeSensor apply: with a count of 0 the arrays get size -1,
		// and with no entry carrying iMID the survivors overflow them.
		int iSensorCount = prefs.getInt("sensorSECount" + sCentralNo, 0);
		
		String[] vSensorAddress = new String[iSensorCount - 1];
		String[] vSensorCaption = new String[iSensorCount - 1];
		int[] vSensorMID = new int[iSensorCount - 1];
		int[] vSensorSensorType = new int[iSensorCount - 1];
		int[] vSensorLastMessage = new int[iSensorCount - 1];
		long[] vSensorLastMessageTime = new long[iSensorCount - 1];
		
		int[] vSensorLastMessage01 = new int[iSensorCount - 1];
        int[] vSensorLastMessage02 = new int[iSensorCount - 1];
        int[] vSensorLastMessage03 = new int[iSensorCount - 1];
        int[] vSensorLastMessage04 = new int[iSensorCount - 1];
        int[] vSensorLastMessage05 = new int[iSensorCount - 1];
        int[] vSensorLastMessage06 = new int[iSensorCount - 1];
        int[] vSensorLastMessage07 = new int[iSensorCount - 1];
        int[] vSensorLastMessage08 = new int[iSensorCount - 1];
        int[] vSensorLastMessage09 = new int[iSensorCount - 1];
        int[] vSensorLastMessage10 = new int[iSensorCount - 1];

        long[] vSensorLastMessageTime01 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime02 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime03 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime04 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime05 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime06 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime07 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime08 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime09 = new long[iSensorCount - 1];
        long[] vSensorLastMessageTime10 = new long[iSensorCount - 1];
		
		// As in removeSensor, the editor exists before the read pass, because the history loop
		// writes the slots through it while reading.
		SharedPreferences.Editor editor = prefs.edit();
		int iSensor = 0;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
			int iSensorMID = prefs.getInt("sensorSE" + iCnt + sCentralNo + "MID", 0);
    		if (iSensorMID != iMID) {
        		vSensorAddress[iSensor] = prefs.getString("sensorSE" + iCnt + sCentralNo + "Address", "");
        		vSensorCaption[iSensor] = prefs.getString("sensorSE" + iCnt + sCentralNo + "Caption", "");
        		vSensorMID[iSensor] = iSensorMID;
        		// A survivor with no stored subtype is written back with subtype 0.
        		vSensorSensorType[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "SensorType", 0);
        		// last message data
        		vSensorLastMessage[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage", 0);
        		vSensorLastMessageTime[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime", 0L);
        		
        		// last messages
        		vSensorLastMessage01[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage01", 0);
                vSensorLastMessage02[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage02", 0);
                vSensorLastMessage03[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage03", 0);
                vSensorLastMessage04[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage04", 0);
                vSensorLastMessage05[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage05", 0);
                vSensorLastMessage06[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage06", 0);
                vSensorLastMessage07[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage07", 0);
                vSensorLastMessage08[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage08", 0);
                vSensorLastMessage09[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage09", 0);
                vSensorLastMessage10[iSensor] = prefs.getInt("sensorSE" + iCnt + sCentralNo + "LastMessage10", 0);

                vSensorLastMessageTime01[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime01", 0L);
                vSensorLastMessageTime02[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime02", 0L);
                vSensorLastMessageTime03[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime03", 0L);
                vSensorLastMessageTime04[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime04", 0L);
                vSensorLastMessageTime05[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime05", 0L);
                vSensorLastMessageTime06[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime06", 0L);
                vSensorLastMessageTime07[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime07", 0L);
                vSensorLastMessageTime08[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime08", 0L);
                vSensorLastMessageTime09[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime09", 0L);
                vSensorLastMessageTime10[iSensor] = prefs.getLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime10", 0L);

                // The whole history, texts and slots 11..20 included, moves with the entry.
                for (int iSlot=1; iSlot<=20; iSlot++) {
                	String sNo = (iSlot < 10 ? "0" : "") + iSlot;
                	String sFrom = "sensorSE" + iCnt + sCentralNo + "LastMessage";
                	String sTo = "sensorSE" + iSensor + sCentralNo + "LastMessage";
                	editor.putInt(sTo + sNo, prefs.getInt(sFrom + sNo, 0));
                	editor.putString(sTo + "Text" + sNo, prefs.getString(sFrom + "Text" + sNo, ""));
                	editor.putLong(sTo + "Time" + sNo, prefs.getLong(sFrom + "Time" + sNo, 0L));
                }
        		iSensor++;
    		}
    	}
		
		// Rewrites the survivors at positions 0..count-2; none of them is the old last position,
		// so the removals below do not cancel these writes.
		for (int iCnt=0; iCnt<iSensorCount - 1; iCnt++) {
			
			// save it all
			editor.putString("sensorSE" + iCnt + sCentralNo + "Address", vSensorAddress[iCnt]);
	        editor.putString("sensorSE" + iCnt + sCentralNo + "Caption", vSensorCaption[iCnt]);
	        editor.putInt("sensorSE" + iCnt + sCentralNo + "MID", vSensorMID[iCnt]);
	        editor.putInt("sensorSE" + iCnt + sCentralNo + "SensorType", vSensorSensorType[iCnt]);
	        // last message data
	        editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage", vSensorLastMessage[iCnt]);
	        editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime", vSensorLastMessageTime[iCnt]);
	        
	        // last messages
	        editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage01", vSensorLastMessage01[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage02", vSensorLastMessage02[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage03", vSensorLastMessage03[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage04", vSensorLastMessage04[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage05", vSensorLastMessage05[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage06", vSensorLastMessage06[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage07", vSensorLastMessage07[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage08", vSensorLastMessage08[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage09", vSensorLastMessage09[iCnt]);
            editor.putInt("sensorSE" + iCnt + sCentralNo + "LastMessage10", vSensorLastMessage10[iCnt]);

            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime01", vSensorLastMessageTime01[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime02", vSensorLastMessageTime02[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime03", vSensorLastMessageTime03[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime04", vSensorLastMessageTime04[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime05", vSensorLastMessageTime05[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime06", vSensorLastMessageTime06[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime07", vSensorLastMessageTime07[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime08", vSensorLastMessageTime08[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime09", vSensorLastMessageTime09[iCnt]);
            editor.putLong("sensorSE" + iCnt + sCentralNo + "LastMessageTime10", vSensorLastMessageTime10[iCnt]);            

		}
		
		// The count falls by one. The old last position's entry now lives at count-2 or was the
		// removed one, so all its keys are cleared below.
		editor.putInt("sensorSECount" + sCentralNo, iSensorCount - 1);
		// clean last sensor data
		editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "Address");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "Caption");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "MID");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "SensorType");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime");
        
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage01");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage02");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage03");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage04");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage05");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage06");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage07");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage08");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage09");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage10");

        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime01");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime02");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime03");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime04");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime05");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime06");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime07");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime08");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime09");
        editor.remove("sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessageTime10");
        // Clears the old last position's history slots 01..20, texts and times included, matching
        // the slot keys that addNewSensorSEMessage writes.
        for (int iSlot=1; iSlot<=20; iSlot++) {
        	String sNo = (iSlot < 10 ? "0" : "") + iSlot;
        	String sLast = "sensorSE" + (iSensorCount - 1) + sCentralNo + "LastMessage";
        	editor.remove(sLast + sNo);
        	editor.remove(sLast + "Text" + sNo);
        	editor.remove(sLast + "Time" + sNo);
        }

        editor.commit();
        
        if (bRefreshStatus) {
        	// refresh main list status area
            prefs.edit().putBoolean("RefreshMain", false).commit();
            prefs.edit().putBoolean("RefreshMain", true).commit();
        }
		
	}
	
	/**
	 * Empties the "sensorSE" list from the last position down with removeSensorSE, history
	 * included, then commits a count of 0.
	 */
	public static void removeAllSESensors(Context context, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorSECount" + sCentralNo, 0);
		if (iSensorCount > 0) {
			for (int iCnt=iSensorCount-1; iCnt>=0; iCnt--) {
				int iSensorMID = GeneralFunctions.getSensorSEMID(context, ID, iCnt);
				GeneralFunctions.removeSensorSE(context, ID, iSensorMID, false);
			}
			prefs.edit().putInt("sensorSECount" + sCentralNo, 0).commit();
		}
		
	}
	
	/**
	 * Scans the stored central IDs and stops at the first exact, case-sensitive match. The first
	 * ID is stored under "centralID" and the n-th, for n of 2 or more, under "centralID" + n. An
	 * empty ID or a CentralCounts of 0 gives false, and a null ID throws NullPointerException.
	 */
	public static boolean isCentralAdded(Context context, String ID) {
		
		boolean bReturn = false;
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		int iCentralCount = prefs.getInt("CentralCounts", 0);
		if (ID.equals("") == false && iCentralCount > 0) {
			for (int iCnt=0; iCnt<iCentralCount; iCnt++) {
	    		String sCentral = "centralID" + (iCnt + 1);
	    		if (iCnt == 0) {
	    			sCentral = "centralID";
	    		}
	    		String sValue = prefs.getString(sCentral, "");
	    		if (sValue.equals(ID)) {
	    			bReturn = true;
	    			break;
	    		}
	    	}
		}
		
		return bReturn;
		
	}
	
	/**
	 * Resolves a central ID to the suffix used in every per-central key: "" for the first central,
	 * "2", "3", … for later ones, and "0" when the ID is empty, unknown or no central is stored.
	 * Example: with CentralCounts 3 and the ID stored under "centralID2", the loop matches at iCnt
	 * 1 and returns "2", so that central's sensor count lives under "sensorCount2".
	 */
	public static String getCentralNo(Context context, String ID) {
		
		String sCentralNo = "0";
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		int iCentralCount = prefs.getInt("CentralCounts", 0);
		if (ID.equals("") == false && iCentralCount > 0) {
			for (int iCnt=0; iCnt<iCentralCount; iCnt++) {
	    		// The key and the suffix follow one rule, "centralID2" pairing with suffix "2".
	    		// Only the first central differs, having neither a number in its key nor a suffix.
	    		String sNo = "" + (iCnt + 1);
	    		String sCentral = "centralID" + (iCnt + 1);
	    		if (iCnt == 0) {
	    			sNo = "";
	    			sCentral = "centralID";
	    		}
	    		String sValue = prefs.getString(sCentral, "");
	    		if (sValue.equals(ID)) {
	    			sCentralNo = sNo;
	    			break;
	    		}
	    	}
		}
		
		return sCentralNo;
		
	}
	
	/**
	 * Runs the same search but returns the 1-based position as a number: 1 for the first central,
	 * whose string suffix is "", and 0 when the ID is not found, where getCentralNo gives "0".
	 */
	public static int getCentralNoInt(Context context, String ID) {
		
		int iCentralNo = 0;
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		int iCentralCount = prefs.getInt("CentralCounts", 0);
		if (ID.equals("") == false && iCentralCount > 0) {
			for (int iCnt=0; iCnt<iCentralCount; iCnt++) {
	    		String sNo = "" + (iCnt + 1);
	    		String sCentral = "centralID" + (iCnt + 1);
	    		if (iCnt == 0) {
	    			sNo = "";
	    			sCentral = "centralID";
	    		}
	    		String sValue = prefs.getString(sCentral, "");
	    		if (sValue.equals(ID)) {
	    			iCentralNo = iCnt + 1;
	    			break;
	    		}
	    	}
		}
		
		return iCentralNo;
		
	}
	
	/**
	 * Reads the ID stored at 1-based position iPos, using the plain key for position 1. A position
	 * never written gives "". iPos is not checked against CentralCounts, so 0 reads key
	 * "centralID0".
	 */
	public static String getCentralID(Context context, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		int iCentralCount = prefs.getInt("CentralCounts", 0);
		String s = "centralID" + iPos;
		if (iPos == 1) {
			s = "centralID";
		}
		String sID = prefs.getString(s, "");
		return sID;
		
	}
	
	/**
	 * Labels a duration in seconds only on exact matches of 0, 5, 15, 20, 30, 60, 300, 900 and
	 * 1800. 0 gives the unlimited label, and any other value, 45 for example, gives the no-limit
	 * label.
	 */
	public static String getTimerText(Context context, int iSeconds) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		if (iSeconds == 0) {
			return context.getString(R.string.duration_unlimited);
		} else if (iSeconds == 5) {
			return context.getString(R.string.duration_5s);
		} else if (iSeconds == 15) {
			return context.getString(R.string.duration_15s);
		} else if (iSeconds == 20) {
			return context.getString(R.string.duration_20s);
		} else if (iSeconds == 30) {
			return context.getString(R.string.duration_30s);
		} else if (iSeconds == 60) {
			return context.getString(R.string.duration_1m);
		} else if (iSeconds == 5 * 60) {
			return context.getString(R.string.duration_5m);
		} else if (iSeconds == 15 * 60) {
			return context.getString(R.string.duration_15m);
		} else if (iSeconds == 30 * 60) {
			return context.getString(R.string.duration_30m);
		} else {
			return context.getString(R.string.duration_no_limit);
		}
		
	}
	
	/**
	 * Takes the same values as getTimerText but returns the short labels, except that 0 still
	 * gives the long unlimited label.
	 */
	public static String getTimerTextShort(Context context, int iSeconds) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		if (iSeconds == 0) {
			return context.getString(R.string.duration_unlimited);
		} else if (iSeconds == 5) {
			return context.getString(R.string.duration_5s_short);
		} else if (iSeconds == 15) {
			return context.getString(R.string.duration_15s_short);
		} else if (iSeconds == 20) {
			return context.getString(R.string.duration_20s_short);
		} else if (iSeconds == 30) {
			return context.getString(R.string.duration_30s_short);
		} else if (iSeconds == 60) {
			return context.getString(R.string.duration_1m_short);
		} else if (iSeconds == 5 * 60) {
			return context.getString(R.string.duration_5m_short);
		} else if (iSeconds == 15 * 60) {
			return context.getString(R.string.duration_15m_short);
		} else if (iSeconds == 30 * 60) {
			return context.getString(R.string.duration_30m_short);
		} else {
			return context.getString(R.string.duration_no_limit_short);
		}
		
	}
	
	/**
	 * Stores ID at 1-based position iPos, using the plain key for 1, and then raises CentralCounts
	 * by one. It checks neither whether the ID is already stored nor whether iPos equals the new
	 * count. The lookups only scan positions 1..CentralCounts, so an ID written outside that range
	 * is never found.
	 */
	public static void addNewCentral(Context context, String ID, int iPos) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String s = "centralID" + iPos;
		String sCentral = "centralIDCaption" + iPos;
		if (iPos == 1) {
			s = "centralID";
		}
		// The ID and the raised count are committed separately, so a read between the two commits
		// sees the ID without the new count.
		prefs.edit().putString(s, ID).commit();
		int iCount = prefs.getInt("CentralCounts", 0);
		prefs.edit().putInt("CentralCounts", iCount + 1).commit();
		
	}
	
	/**
	 * Formats a countdown. At 60 seconds or more it shows minutes and zero-padded seconds: 125
	 * gives "2:05" plus the short minutes label. Below 60 it shows plain seconds: 59 gives "59"
	 * plus the short seconds label. Negative input also takes the seconds branch.
	 */
	public static String getTimeLeftText(Context context, int iSeconds) {
		
		String sReturn = "";
		
		if (iSeconds >= 60) {
			
			int iMinutes = iSeconds / 60;
			int iSecs = iSeconds % 60;
			String sSecs = "" + iSecs;
			if (iSecs < 10) {
				sSecs = "0" + sSecs;
			}
			
			sReturn = iMinutes + ":" + sSecs + " " + context.getString(R.string.minutes_short);
			
		} else {
			sReturn = iSeconds + " " + context.getString(R.string.seconds_short);
		}
		
		return sReturn;
		
	}
	
	/**
	 * Returns the caption of the "sensorTC" entry that carries sensorMID, or "" when none does.
	 * The loop runs to the end, so a duplicated MID yields the last caption.
	 */
	public static String getTCCaption(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);

		String sCaption = "";
		if (iSensorCount > 0) {
			for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
	    		int iMID = prefs.getInt("sensorTC" + iCnt + sCentralNo + "MID", 0);
	    		String sCaptionCheck = prefs.getString("sensorTC" + iCnt + sCentralNo + "Caption", "");
	    		if (iMID == sensorMID) {
	    			sCaption = sCaptionCheck;
	    		}
	    	}
		}
		
		return sCaption;
		
	}
	
	/**
	 * Same caption lookup over the "sensorPP" list; "" when no entry carries sensorMID, and the
	 * last match wins on duplicates.
	 */
	public static String getPPCaption(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorPPCount" + sCentralNo, 0);

		String sCaption = "";
		if (iSensorCount > 0) {
			for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
	    		int iMID = prefs.getInt("sensorPP" + iCnt + sCentralNo + "MID", 0);
	    		String sCaptionCheck = prefs.getString("sensorPP" + iCnt + sCentralNo + "Caption", "");
	    		if (iMID == sensorMID) {
	    			sCaption = sCaptionCheck;
	    		}
	    	}
		}
		
		return sCaption;
		
	}
	
	/**
	 * True only when the first "sensorTC" entry carrying sensorMID has kind SENSOR_TC_SIREN. The
	 * loop stops at that first match, unlike the caption lookups, and an entry with no stored kind
	 * counts as SENSOR_TC_SWITCH. Here sensorMID comes before ID in the parameter list.
	 */
	public static boolean isSensorTCSiren(Context context, int sensorMID, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iSensorCount = prefs.getInt("sensorTCCount" + sCentralNo, 0);
		
		boolean bReturn = false;
		for (int iCnt=0; iCnt<iSensorCount; iCnt++) {
    		int iMIDCheck = prefs.getInt("sensorTC" + iCnt + sCentralNo + "MID", 0);
    		int iSensorType = prefs.getInt("sensorTC" + iCnt + sCentralNo + "SensorType", SENSOR_TC_SWITCH);
    		if (iMIDCheck == sensorMID) {
    			if (iSensorType == SENSOR_TC_SIREN) {
    				bReturn = true;
    			}
    			break;
    		}
    	}
		
		return bReturn;
		
	}
	
	/**
	 * Computes in double and truncates toward zero on the cast. 25 gives 77, 21 gives 69 because
	 * 69.8 is cut, and -1 gives 30 because 30.2 is cut.
	 */
	public static int calcCelsiusToFahrenheit(int iCelsius) {
		
		int iFahrenheit = (int) ((iCelsius * 9.0 / 5.0) + 32);
		return iFahrenheit;
		
	}
	
	/**
	 * Inverse of getDaylightValueRange: returns the inclusive upper bound of range iRange, so 3
	 * gives 30. Any value outside 0..9, negatives included, gives the top bound 127.
	 */
	public static int getDaylightRangeMaxValue(int iRange) {
		
		if (iRange == 0) {
			return DAYLIGHT_RANGE_VALUE0;
		} else if (iRange == 1) {
			return DAYLIGHT_RANGE_VALUE1;
		} else if (iRange == 2) {
			return DAYLIGHT_RANGE_VALUE2;
		} else if (iRange == 3) {
			return DAYLIGHT_RANGE_VALUE3;
		} else if (iRange == 4) {
			return DAYLIGHT_RANGE_VALUE4;
		} else if (iRange == 5) {
			return DAYLIGHT_RANGE_VALUE5;
		} else if (iRange == 6) {
			return DAYLIGHT_RANGE_VALUE6;
		} else if (iRange == 7) {
			return DAYLIGHT_RANGE_VALUE7;
		} else if (iRange == 8) {
			return DAYLIGHT_RANGE_VALUE8;
		} else if (iRange == 9) {
			return DAYLIGHT_RANGE_VALUE9;
		} else {
			return DAYLIGHT_RANGE_VALUE10;
		}
		
	}
	
	/**
	 * Classifies a whole range by its upper bound against the sensor's three stored thresholds,
	 * tested in order: dark (default 5), dusk (default 30) and daylight (default 87). A bound
	 * above all three gives bright sun. Because the tests run in order, a dusk threshold stored
	 * below the dark one can never yield DUSK.
	 */
	public static int getDaylightRangeLevel(Context context, String ID, int sensorMID, int iRange) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iMax = GeneralFunctions.getDaylightRangeMaxValue(iRange);
		int iLevel = DAYLIGHT_LEVEL_BRIGHTSUN;
		// The comparisons use <=, so a bound equal to a threshold falls into the lower level. With
		// defaults, range 0 (bound 5) is DARK and range 3 (bound 30) is DUSK.
		if (iMax <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDarkLevel", 5)) {
			iLevel = DAYLIGHT_LEVEL_DARK;
		} else if (iMax <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDuskLevel", 30)) {
			iLevel = DAYLIGHT_LEVEL_DUSK;
		} else if (iMax <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDaylightLevel", 87)) {
			iLevel = DAYLIGHT_LEVEL_DAYLIGHT;
		}
		
		return iLevel;
		
	}
	
	/**
	 * The same threshold ladder as getDaylightRangeLevel, applied to a raw reading instead of a
	 * range bound. With defaults, 5 gives DARK, 6 to 30 give DUSK, 50 gives DAYLIGHT, and 88 or
	 * more give BRIGHTSUN.
	 */
	public static int getDaylightLevelByValue(Context context, String ID, int sensorMID, int iDaylightValue) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		int iLevel = DAYLIGHT_LEVEL_BRIGHTSUN;
		if (iDaylightValue <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDarkLevel", 5)) {
			iLevel = DAYLIGHT_LEVEL_DARK;
		} else if (iDaylightValue <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDuskLevel", 30)) {
			iLevel = DAYLIGHT_LEVEL_DUSK;
		} else if (iDaylightValue <= prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightDaylightLevel", 87)) {
			iLevel = DAYLIGHT_LEVEL_DAYLIGHT;
		}
		
		return iLevel;
		
	}
	
	/**
	 * Unknown levels fall back to the generic dark_title string, a different resource from the
	 * DARK level's own title.
	 */
	public static String getDaylightLevelName(Context context, int iLevel) {
		
		if (iLevel == DAYLIGHT_LEVEL_DARK) {
			return context.getString(R.string.sensor_daylight_dark_title);
		} else if (iLevel == DAYLIGHT_LEVEL_DUSK) {
			return context.getString(R.string.sensor_daylight_dusk_title);
		} else if (iLevel == DAYLIGHT_LEVEL_DAYLIGHT) {
			return context.getString(R.string.sensor_daylight_daylight_title);
		} else if (iLevel == DAYLIGHT_LEVEL_BRIGHTSUN) {
			return context.getString(R.string.sensor_daylight_brightsun_title);
		} else {
			return context.getString(R.string.dark_title);
		}
		
	}
	
	/**
	 * Shows the 1-based range number and adds the "and higher" text below 10. iRange 3 gives "4"
	 * plus that text; iRange 9 gives just "10".
	 */
	public static String getBrightsunText(Context context, int iRange) {
		
		String sReturn = "" + (iRange + 1);
		if ((iRange + 1) < 10) {
			sReturn += " " + context.getString(R.string.and_higher);
		}
		
		return sReturn;
		
	}
	 
	/**
	 * True when the reading lies outside the normal band: at or below the stored low level
	 * (default 25) or strictly above the top level (default 80). 25 and 81 give true; 26 and 80
	 * give false. These bounds match getFunctionName's daylight branch.
	 */
	public static boolean isDaylightValueLoworTop(Context context, String ID, int sensorMID, int iDaylightLevel) {

		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		int iLowLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLowLevel", 25);
		int iTopLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightTopLevel", 80);
		if (iDaylightLevel <= iLowLevel || iDaylightLevel > iTopLevel) {
			bReturn = true;
		}
		
		return bReturn;

	}
	
	/**
	 * The low half of isDaylightValueLoworTop, inclusive, so a reading equal to the low level
	 * counts as low.
	 */
	public static boolean isDaylightValueLow(Context context, String ID, int sensorMID, int iDaylightLevel) {

		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		int iLowLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLowLevel", 25);
		if (iDaylightLevel <= iLowLevel) {
			bReturn = true;
		}
		
		return bReturn;

	}
	
	/**
	 * The top half, exclusive, so a reading equal to the top level is not top; 81 is the first top
	 * value with the default 80.
	 */
	public static boolean isDaylightValueTop(Context context, String ID, int sensorMID, int iDaylightLevel) {

		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		int iTopLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightTopLevel", 80);
		if (iDaylightLevel > iTopLevel) {
			bReturn = true;
		}
		
		return bReturn;

	}
	
	/**
	 * Every flag defaults to true here, so a single flag that was never written keeps the result
	 * false. The twelve flags include IR and Emergency, which isSubsensorDisabled does not read,
	 * and leave out RTC, which it does.
	 */
	public static boolean allSubsensorsDisabled(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		// true only if every subsensor is switched off
		bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorTemperature", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorHumidity", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotion", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmoke", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3G", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSabotage", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMagnet", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorDaylight", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorIR", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorEmergency", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB", true) && 
		!prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB2", true);
		
		return bReturn;
		
	}
	
	/**
	 * Looks up the enable flag for a function code: 32 temperature, 34 humidity, 33 motion, 40
	 * smoke, 41, 42 and 44 the shared 3G flag, 35 sabotage, 36 magnet, 43 daylight, 45 IR, 14
	 * emergency, 64 and 65 USB, 66 and 67 USB2. Unset flags and codes with no flag, 11 for
	 * example, count as enabled.
	 */
	public static boolean subsensorEnabled(Context context, String ID, int sensorMID, int function) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = true;
		
		if (function == 32) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorTemperature", true);
		} else if (function == 34) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorHumidity", true);
		} else if (function == 33) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotion", true);
		} else if (function == 40) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmoke", true);
		} else if (function == 41 || function == 42 || function == 44) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3G", true);
		} else if (function == 35) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSabotage", true);
		} else if (function == 36) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMagnet", true);
		} else if (function == 43) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorDaylight", true);
		} else if (function == 45) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorIR", true);
		} else if (function == 14) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorEmergency", true);
		} else if (function == 64 || function == 65) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB", true);
		} else if (function == 66 || function == 67) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB2", true);
		}
		
		return bReturn;
		
	}
	
	/**
	 * True when any of the motion, 3G or smoke timer flags is set. All three default to false, so
	 * a sensor with none of them stored has no timer.
	 */
	public static boolean hasSubsensorTimerEnabled(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotionTimer", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3GTimer", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmokeTimer", false);
		
		return bReturn;
		
	}
	
	/**
	 * True if any of the twelve LoudAlarm flags is set, for the same subsensors that
	 * allSubsensorsDisabled reads. Each flag defaults to false, and the || chain stops reading at
	 * the first true one.
	 */
	public static boolean hasSubsensorLoudAlarm(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorHumidityLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotionLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmokeLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3GLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSabotageLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMagnetLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorIRLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorEmergencyLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSBLoudAlarm", false) || 
		prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB2LoudAlarm", false);
		
		return bReturn;
		
	}
	
	/**
	 * The per-function counterpart of hasSubsensorLoudAlarm, using the same code-to-subsensor
	 * mapping as subsensorEnabled. Unset flags and unmapped codes give false here, whereas
	 * subsensorEnabled gives true for them.
	 */
	public static boolean subsensorLoudAlarm(Context context, String ID, int sensorMID, int function) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		
		if (function == 32) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureLoudAlarm", false);
		} else if (function == 34) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorHumidityLoudAlarm", false);
		} else if (function == 33) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotionLoudAlarm", false);
		} else if (function == 40) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmokeLoudAlarm", false);
		} else if (function == 41 || function == 42 || function == 44) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3GLoudAlarm", false);
		} else if (function == 35) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSabotageLoudAlarm", false);
		} else if (function == 36) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMagnetLoudAlarm", false);
		} else if (function == 43) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLoudAlarm", false);
		} else if (function == 45) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorIRLoudAlarm", false);
		} else if (function == 14) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorEmergencyLoudAlarm", false);
		} else if (function == 64 || function == 65) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSBLoudAlarm", false);
		} else if (function == 66 || function == 67) {
			bReturn = prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB2LoudAlarm", false);
		}
		
		return bReturn;
		
	}
	
	/**
	 * True when at least one subsensor flag reads false; the flags are checked in a fixed order
	 * and the method stops at the first false one. The defaults differ per flag: true for
	 * temperature, humidity, sabotage, daylight and RTC, false for motion, smoke, 3G, magnet, USB
	 * and USB2. With no flags stored, temperature and humidity pass, and the motion default of
	 * false already makes the result true.
	 */
	public static boolean isSubsensorDisabled(Context context, String ID, int sensorMID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		boolean bReturn = false;
		
		bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorTemperature", true);
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorHumidity", true);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMotion", false);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSmoke", false);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensor3G", false);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorSabotage", true);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorMagnet", false);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorDaylight", true);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB", false);
		}
		if (!bReturn) {
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorUSB2", false);
		}
		
		if (!bReturn) {
			// RTC defaults to true, so it changes the result only after something has stored false
			// under it.
			bReturn = !prefs.getBoolean("sensor" + sensorMID + sCentralNo + "SubSensorRTC", true);
		}
		
		return bReturn;
		
	}
	
	/**
	 * Classifies a function code by exclusion: 12, 13, 15, 16, 37, 62 and 63 are not alarms, and
	 * every other code, unknown ones included, is.
	 */
	public static boolean isAlarmMessage(Context context, int sensorMID, int function, byte[] value) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		boolean bReturn = true;
		
		if (function == 12 || function == 13 || function == 15 || function == 16) {
			bReturn = false;
		} else if (function == 62 || function == 63) {
			bReturn = false;
		} else if (function == 37) {
			bReturn = false;
		}
		
		return bReturn;
		
	}

	/**
	 * Converts a Celsius value to Fahrenheit only when the central's UnitImperial flag, keyed with
	 * the central suffix, is true; otherwise iTemp comes back unchanged. The conversion truncates
	 * as calcCelsiusToFahrenheit does, so 21 becomes 69.
	 */
	public static int formatTemperatureValue(Context context, int iTemp, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		boolean bUnitImperial = prefs.getBoolean("UnitImperial" + getCentralNo(context, ID), false);
		if (bUnitImperial) {
			iTemp = calcCelsiusToFahrenheit(iTemp);
		}
		
		return iTemp;
		
	}
	
	/**
	 * Reads the same UnitImperial flag as formatTemperatureValue, so a value from that method and
	 * the label from this one always refer to the same unit for a given central.
	 */
	public static String getTemperatureUnit(Context context, String ID) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		
		boolean bUnitImperial = prefs.getBoolean("UnitImperial" + getCentralNo(context, ID), false);
		String sUnit = context.getString(R.string.unit_celsius);
		if (bUnitImperial) {
			sUnit = context.getString(R.string.unit_fahrenheit);
		}
		
		return sUnit;
		
	}
	
	/**
	 * Returns display text for a message function code and, for temperature, humidity and
	 * daylight, also stores the last raw value as a side effect. Functions 32, 34 and 45 read
	 * value[0], and function 43 reads value[1], so value must be at least that long for those
	 * codes. Unknown codes return the number itself as text.
	 */
	public static String getFunctionName(Context context, String ID, int sensorMID, int function, byte[] value) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		String sFunctionName = "";
		switch (function) {
        case 1:
        	sFunctionName = context.getString(R.string.message_1);
        	break;
        case 2:
        	sFunctionName = context.getString(R.string.message_2);
        	break;
        case 3:
        	sFunctionName = context.getString(R.string.message_3);
        	break;
        case 4:
        	sFunctionName = context.getString(R.string.message_4);
        	break;
        case 5:
        	sFunctionName = context.getString(R.string.message_5);
        	break;
        case 6:
        	sFunctionName = context.getString(R.string.message_6);
        	break;
        case 7:
        	sFunctionName = context.getString(R.string.message_7);
        	break;
        case 8:
        	sFunctionName = context.getString(R.string.message_8);
        	break;
        case 9:
        	sFunctionName = context.getString(R.string.message_9);
        	break;
        case 10:
        	sFunctionName = context.getString(R.string.message_10);
        	break;
        case 11:
        	sFunctionName = context.getString(R.string.message_11);
        	break;
        case 12:
        	sFunctionName = context.getString(R.string.message_12);
        	break;
        case 13:
        	sFunctionName = context.getString(R.string.message_13);
        	break;
        case 14:
        	sFunctionName = context.getString(R.string.message_14);
        	break;
        case 15:
        	sFunctionName = context.getString(R.string.message_15);
        	break;
        case 16:
        	sFunctionName = context.getString(R.string.message_16);
        	break;
        case 17:
        	sFunctionName = context.getString(R.string.message_17);
        	break;
        case 18:
        	sFunctionName = context.getString(R.string.message_18);
        	break;
        case 19:
        	sFunctionName = context.getString(R.string.message_19);
        	break;
        case 20:
        	sFunctionName = context.getString(R.string.message_20);
        	break;
        case 21:
        	sFunctionName = context.getString(R.string.message_21);
        	break;
        case 22:
        	sFunctionName = context.getString(R.string.message_22);
        	break;
        case 23:
        	sFunctionName = context.getString(R.string.message_23);
        	break;
        case 24:
        	sFunctionName = context.getString(R.string.message_24);
        	break;
        case 25:
        	sFunctionName = context.getString(R.string.message_25);
        	break;
        case 26:
        	sFunctionName = context.getString(R.string.message_26);
        	break;
        case 27:
        	sFunctionName = context.getString(R.string.message_27);
        	break;
        case 28:
        	sFunctionName = context.getString(R.string.message_28);
        	break;
        case 29:
        	sFunctionName = context.getString(R.string.message_29);
        	break;
        case 30:
        	sFunctionName = context.getString(R.string.message_30);
        	break;
        case 31:
        	sFunctionName = context.getString(R.string.message_31);
        	break;
        case 32:
        	sFunctionName = context.getString(R.string.message_32);
        	// The default thresholds, top 35 and low 15, are compared with the converted and
        	// corrected value, so they count in whatever unit the central displays.
        	int iTopLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureTopLevel", 35);
        	int iLowLevel = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureLowLevel", 15);
    		// value[0] is a signed byte, so readings run from -128 to 127, and raw bytes above
    		// 0x7F come out negative.
    		byte bCelsius = value[0];
    		int iValue = bCelsius;
    		// The stored last value is the raw byte before unit conversion and correction,
    		// committed at once, so every temperature message writes to preferences.
    		prefs.edit().putInt("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureLastValue", iValue).commit();
    		int iCorrection = 0;
        	// getInt throws ClassCastException when the key holds another type; the catch then
        	// keeps the correction at 0.
        	try {
            	iCorrection = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorTemperatureCorrection", 0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	// the correction is applied in the display unit
        	iValue = GeneralFunctions.formatTemperatureValue(context, iValue, ID) + iCorrection;
    		sFunctionName = "";
    		// The top level is tested first with >=, so when top and low overlap, the above-level
    		// text wins. Example in Celsius: reading 36 with correction -2 gives 34, which lies
    		// between 15 and 35, so the text is the plain temperature message followed by " (34 ",
    		// the unit and ")".
    		if (iValue >= iTopLevel) {
    			sFunctionName += context.getString(R.string.temperature_above_level);
    		} else if (iValue <= iLowLevel) {
    			sFunctionName += context.getString(R.string.temperature_below_level);
    		} else {
    			sFunctionName += context.getString(R.string.message_32);
    		}
        	sFunctionName += " (" + iValue + " " + GeneralFunctions.getTemperatureUnit(context, ID) + ")";
        	break;
        case 33:
        	sFunctionName = context.getString(R.string.message_33);
        	break;
        case 34:
        	sFunctionName = context.getString(R.string.message_34);
        	// Humidity uses top 60 and low 40 by default and no unit conversion; the correction is
        	// added straight to the raw byte.
        	int iTopLevelH = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorHumidityTopLevel", 60);
        	int iLowLevelH = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorHumidityLowLevel", 40);
    		byte bHumidity = value[0];
    		int iValueH = bHumidity;
    		prefs.edit().putInt("sensor" + sensorMID + sCentralNo + "SubSensorHumidityLastValue", iValueH).commit();
    		int iCorrectionH = 0;
        	try {
            	iCorrectionH = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorHumidityCorrection", 0);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	// Example: raw 65 with correction -3 gives 62, which is at least 60, so the text is
        	// the above-level string plus " (62%)".
        	iValueH += iCorrectionH;
    		sFunctionName = "";
    		if (iValueH >= iTopLevelH) {
    			sFunctionName += context.getString(R.string.humidity_above_level);
    		} else if (iValueH <= iLowLevelH) {
    			sFunctionName += context.getString(R.string.humidity_below_level);
    		} else {
    			sFunctionName += context.getString(R.string.message_34);
    		}
        	sFunctionName += " (" + iValueH + "%)";
        	break;
        case 35:
        	sFunctionName = context.getString(R.string.message_35);
        	break;
        case 36:
        	sFunctionName = context.getString(R.string.message_36);
        	break;
        case 37:
        	sFunctionName = context.getString(R.string.message_37);
        	break;
        case 38:
        	sFunctionName = context.getString(R.string.message_38);
        	break;
        case 39:
        	sFunctionName = context.getString(R.string.message_39);
        	break;
        case 40:
        	sFunctionName = context.getString(R.string.message_40);
        	break;
        case 41:
        	sFunctionName = context.getString(R.string.message_41);
        	break;
        case 42:
        	sFunctionName = context.getString(R.string.message_42);
        	break;
        case 43:
        	sFunctionName = context.getString(R.string.message_43);
        	// Daylight comes from the second byte, value[1], so the array needs at least two
        	// elements here. Negative bytes are clamped to 0, which limits the stored and compared
        	// reading to 0..127.
        	int iDaylight = value[1];
        	if (iDaylight < 0) {
        		iDaylight = 0;
        	}
        	prefs.edit().putInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLastValue", iDaylight).commit();
        	int iLowLevelDay = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightLowLevel", 25);
    		int iTopLevelDay = prefs.getInt("sensor" + sensorMID + sCentralNo + "SubSensorDaylightTopLevel", 80);
    		// The bounds are the same as in isDaylightValueLoworTop: strictly above top, or at or
    		// below low. Only a reading inside the band gets a level name in parentheses.
    		if (iDaylight > iTopLevelDay) {
    			sFunctionName = context.getString(R.string.daylight_above_level);
    		} else if (iDaylight <= iLowLevelDay) {
    			sFunctionName = context.getString(R.string.daylight_below_level);
    		} else {
    			sFunctionName = context.getString(R.string.message_43);
    			// With default thresholds, a reading from 26 to 30 is named DUSK here and one from
    			// 31 to 80 DAYLIGHT, because the dusk level 30 and the daylight level 87 both sit
    			// inside the 25..80 band.
    			int iLevel = GeneralFunctions.getDaylightLevelByValue(context, ID, sensorMID, iDaylight);
    			String sLevel = GeneralFunctions.getDaylightLevelName(context, iLevel);
    			sFunctionName += " (" + sLevel + ")";
    		}
        	break;
        case 44:
        	sFunctionName = context.getString(R.string.message_44);
        	break;
        case 45:
        	sFunctionName = context.getString(R.string.message_45);
        	// The IR reading is appended as the signed decimal value of value[0].
        	sFunctionName += " (" + value[0] + ")";
        	break;
        case 46:
        	sFunctionName = context.getString(R.string.message_46);
        	break;
        case 47:
        	sFunctionName = context.getString(R.string.message_47);
        	break;
        case 48:
        	sFunctionName = context.getString(R.string.message_48);
        	break;
        case 49:
        	sFunctionName = context.getString(R.string.message_49);
        	break;
        case 64:
        	sFunctionName = context.getString(R.string.message_64);
        	break;
        case 65:
        	sFunctionName = context.getString(R.string.message_65);
        	break;
        case 66:
        	sFunctionName = context.getString(R.string.message_66);
        	break;
        case 67:
        	sFunctionName = context.getString(R.string.message_67);
        	break;
		default:
			// Codes without a case, such as 50, come back as their decimal text.
			sFunctionName = function + "";
			break;
		}
		
		return sFunctionName;
	}
	
	/**
	 * Pushes a message onto the front of the sensor's 20-slot history: slots 01..19 move one place
	 * down, the old slot 20 is overwritten by slot 19, and the new code, text and time go into
	 * slot 01. Walking from the top down copies each slot before it is overwritten. Every put is
	 * its own commit, 60 per call.
	 */
	public static void addNewSensorMessage(Context context, String ID, int sensorMID, int function, long lMessageTime, String sMessageText) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		for (int iCnt=20; iCnt>0; iCnt--) {
			String sFrom = "sensor" + sensorMID + sCentralNo + "LastMessage0" + iCnt;
			String sTo = "sensor" + sensorMID + sCentralNo + "LastMessage0" + (iCnt + 1);
			String sFromT = "sensor" + sensorMID + sCentralNo + "LastMessageText0" + iCnt;
			String sToT = "sensor" + sensorMID + sCentralNo + "LastMessageText0" + (iCnt + 1);
			String sFromTime = "sensor" + sensorMID + sCentralNo + "LastMessageTime0" + iCnt;
			String sToTime = "sensor" + sensorMID + sCentralNo + "LastMessageTime0" + (iCnt + 1);
			// Slot numbers below 10 take a leading zero and the others none, so iCnt 9 reads
			// "LastMessage09" and writes "LastMessage10". This is the same slot naming that
			// removeSensor moves and clears.
			if (iCnt >= 10) {
				sFrom = "sensor" + sensorMID + sCentralNo + "LastMessage" + iCnt;
				sFromT = "sensor" + sensorMID + sCentralNo + "LastMessageText" + iCnt;
				sFromTime = "sensor" + sensorMID + sCentralNo + "LastMessageTime" + iCnt;
			}
			if ((iCnt + 1) >= 10) {
				sTo = "sensor" + sensorMID + sCentralNo + "LastMessage" + (iCnt + 1);
				sToT = "sensor" + sensorMID + sCentralNo + "LastMessageText" + (iCnt + 1);
				sToTime = "sensor" + sensorMID + sCentralNo + "LastMessageTime" + (iCnt + 1);
			}
			int iMessageId = prefs.getInt(sFrom, 0);
			String sMessage = prefs.getString(sFromT, "");
			long lTime = prefs.getLong(sFromTime, 0L);
			// At iCnt 20 the reads happen but nothing is written, since no slot 21 is kept; slot
			// 20 is then filled from slot 19 on the next pass.
			if (iCnt < 20) {
				prefs.edit().putInt(sTo, iMessageId).commit();
				prefs.edit().putString(sToT, sMessage).commit();
				prefs.edit().putLong(sToTime, lTime).commit();
			}
		}
		
		// Slot 01 is written last, after the shift has copied its old contents into slot 02.
		prefs.edit().putInt("sensor" + sensorMID + sCentralNo + "LastMessage01", function).commit();
		prefs.edit().putString("sensor" + sensorMID + sCentralNo + "LastMessageText01", sMessageText).commit();
		prefs.edit().putLong("sensor" + sensorMID + sCentralNo + "LastMessageTime01", lMessageTime).commit();
		
	}
	
	/**
	 * The same 20-slot push as addNewSensorMessage under "sensorSE" keys, with the slot names that
	 * removeSensorSE moves and clears, again at one commit per put.
	 */
	public static void addNewSensorSEMessage(Context context, String ID, int sensorMID, int function, long lMessageTime, String sMessageText) {
		
		SharedPreferences prefs = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);
		String sCentralNo = getCentralNo(context, ID);
		
		for (int iCnt=20; iCnt>0; iCnt--) {
			String sFrom = "sensorSE" + sensorMID + sCentralNo + "LastMessage0" + iCnt;
			String sTo = "sensorSE" + sensorMID + sCentralNo + "LastMessage0" + (iCnt + 1);
			String sFromT = "sensorSE" + sensorMID + sCentralNo + "LastMessageText0" + iCnt;
			String sToT = "sensorSE" + sensorMID + sCentralNo + "LastMessageText0" + (iCnt + 1);
			String sFromTime = "sensorSE" + sensorMID + sCentralNo + "LastMessageTime0" + iCnt;
			String sToTime = "sensorSE" + sensorMID + sCentralNo + "LastMessageTime0" + (iCnt + 1);
			if (iCnt >= 10) {
				sFrom = "sensorSE" + sensorMID + sCentralNo + "LastMessage" + iCnt;
				sFromT = "sensorSE" + sensorMID + sCentralNo + "LastMessageText" + iCnt;
				sFromTime = "sensorSE" + sensorMID + sCentralNo + "LastMessageTime" + iCnt;
			}
			if ((iCnt + 1) >= 10) {
				sTo = "sensorSE" + sensorMID + sCentralNo + "LastMessage" + (iCnt + 1);
				sToT = "sensorSE" + sensorMID + sCentralNo + "LastMessageText" + (iCnt + 1);
				sToTime = "sensorSE" + sensorMID + sCentralNo + "LastMessageTime" + (iCnt + 1);
			}
			int iMessageId = prefs.getInt(sFrom, 0);
			String sMessage = prefs.getString(sFromT, "");
			long lTime = prefs.getLong(sFromTime, 0L);
			if (iCnt < 20) {
				prefs.edit().putInt(sTo, iMessageId).commit();
				prefs.edit().putString(sToT, sMessage).commit();
				prefs.edit().putLong(sToTime, lTime).commit();
			}
		}
		
		prefs.edit().putInt("sensorSE" + sensorMID + sCentralNo + "LastMessage01", function).commit();
		prefs.edit().putString("sensorSE" + sensorMID + sCentralNo + "LastMessageText01", sMessageText).commit();
		prefs.edit().putLong("sensorSE" + sensorMID + sCentralNo + "LastMessageTime01", lMessageTime).commit();
		
	}

}
