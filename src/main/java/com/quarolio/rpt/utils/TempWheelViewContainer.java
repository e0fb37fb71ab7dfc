/*
 * Binds picker wheels in a view (sign, hundreds, tens, ones and a one-item unit label) to a single
 * temperature alert threshold, and keeps the wheels and the stored alert preferences in step.
 * setCurrentTemp splits a temperature into digits and positions the wheels. adjustTemperature
 * reads the digits back and checks them against the absolute range and the opposite threshold. It
 * then either saves the value or moves the wheels to an allowed bound. change switches between
 * Celsius and Fahrenheit, converting the value when the saved unit differs, and isMaxAlert picks
 * whether the max or min preference pair is used.
 */
package com.quarolio.rpt.utils;

import android.content.Context;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.quarolio.rpt.R;

import java.math.BigDecimal;

import unnamed.TempWheelChangeListener;

public class TempWheelViewContainer {

	private AbstractWheel signWheel;
	private AbstractWheel unitWheel;
	private AbstractWheel hundredsWheel;
	private AbstractWheel tensWheel;
	private AbstractWheel onesWheel;

	private Context context;
	/**
	 * Absolute limits are -40 to 70 in Celsius and -40 to 158 in Fahrenheit. adjustTemperature
	 * checks against them and uses them as snap targets.
	 */
	private final int minCelsius = -40;
	private final int minFahrenheit = -40;
	private final int maxCelsius = 70;
	private final int maxFahrenheit = 158;
	/**
	 * Held in the current unit, and written to preferences as a truncated int by persistSettings.
	 */
	private double currentTemp;
	private boolean celsius = true;
	private boolean isMaxAlert = false;

	/**
	 * One listener instance is shared by the sign wheel and the three digit wheels; the unit wheel
	 * never gets it.
	 */
	private OnWheelChangedListener changeListener = new TempWheelChangeListener(
			this);

	public TempWheelViewContainer(View view) {

		context = view.getContext();

		signWheel = (AbstractWheel) view
				.findViewById(R.id.temp_sign_picker_wheel);
		// Index 0 is a blank for positive values and index 1 is the minus sign. setCurrentTemp and
		// adjustTemperature both rely on this mapping.
		signWheel.setViewAdapter(new ArrayWheelAdapter<String>(
				view.getContext(), new String[] { "", "-" }));
		signWheel.setCyclic(false);

		unitWheel = (AbstractWheel) view
				.findViewById(R.id.temp_units_picker_wheel);

		// celsius is still true here, so the label starts as Celsius until change is called.
		unitWheel.setViewAdapter(new ArrayWheelAdapter<String>(view
				.getContext(), new String[] { (celsius) ? context
				.getString(R.string.text_celsius) : context
				.getString(R.string.text_fahrenheit) }));
		unitWheel.setCyclic(false);

		hundredsWheel = (AbstractWheel) view
				.findViewById(R.id.temp_hundreds_picker_wheel);
		// Index 1 stands for 100 and index 0 shows nothing.
		hundredsWheel.setViewAdapter(new ArrayWheelAdapter<String>(view
				.getContext(), new String[] { "", "1" }));
		hundredsWheel.setCyclic(false);

		tensWheel = (AbstractWheel) view
				.findViewById(R.id.temp_tens_picker_wheel);
		tensWheel.setViewAdapter(new NumericWheelAdapter(view.getContext(), 0,
				9));
		tensWheel.setCyclic(false);

		onesWheel = (AbstractWheel) view
				.findViewById(R.id.temp_ones_picker_wheel);
		onesWheel.setViewAdapter(new NumericWheelAdapter(view.getContext(), 0,
				9));
		onesWheel.setCyclic(false);

	}

	public static TempWheelViewContainer get(View view) {

		return new TempWheelViewContainer(view);
	}

	public void setState(boolean isMax) {

		this.isMaxAlert = isMax;
	}

	public void setCurrentC(boolean cel) {

		this.celsius = cel;
	}

	public void setCurrentTemp(double temp, boolean withAttachDetach) {

		AppLog.e(" ##### setCurrentTemp #### " + temp + " , "
				+ withAttachDetach);
		// Listeners are removed around the wheel moves, so positioning the wheels here is not
		// reported back as user input.
		if (withAttachDetach) {
			detachListeners();
		}

		currentTemp = temp;

		// Rounds half away from zero before splitting into digits: 72.5 becomes 73 and -3.5
		// becomes -4.
		int roundedTemp = (int) new BigDecimal(temp).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();

		// The sign has its own wheel, so only the magnitude is split into digits. For -12 the sign
		// wheel goes to index 1 and the digit wheels to 1 and 2.
		if (roundedTemp < 0) {
			roundedTemp = Math.abs(roundedTemp);
			signWheel.setCurrentItem(1);
		} else {
			signWheel.setCurrentItem(0);
		}

		// 158 gives [1, 5, 8] and sets the hundreds wheel to index 1. 45 gives [4, 5] and 7 gives
		// [7], with the unused leading wheels set to 0.
		int[] tempArray = TempertaureHelper.convertIntToArray(roundedTemp);
		if (tempArray.length == 3) { // hundred digit temp
			hundredsWheel.setCurrentItem(tempArray[0]);
			tensWheel.setCurrentItem(tempArray[1]);
			onesWheel.setCurrentItem(tempArray[2]);
		} else if (tempArray.length == 2) { // tens digit temp
			hundredsWheel.setCurrentItem(0);
			tensWheel.setCurrentItem(tempArray[0]);
			onesWheel.setCurrentItem(tempArray[1]);
		} else {
			hundredsWheel.setCurrentItem(0);
			tensWheel.setCurrentItem(0);
			onesWheel.setCurrentItem(tempArray[0]);
		}

		if (withAttachDetach) {
			attachListeners();
		}
	}

	/**
	 * The unit is set before converting, so the checks below compare the new unit with the unit
	 * last saved for this threshold.
	 */
	public void change(boolean cel) {
		this.celsius = cel;
		if (celsius) {
			// Celsius never needs a hundreds digit, because its maximum is 70.
			hundredsWheel.setVisibility(View.GONE);
			unitWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
					new String[] { (celsius) ? context
							.getString(R.string.text_celsius) : context
							.getString(R.string.text_fahrenheit) }));
		} else {
			hundredsWheel.setVisibility(View.VISIBLE);
			unitWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
					new String[] { (celsius) ? context
							.getString(R.string.text_celsius) : context
							.getString(R.string.text_fahrenheit) }));
		}

		AppLog.e(" ##### change A #####  " + celsius
				+ " , AppPref.isSaveAsDegreeValueMax ()"
				+ AppPref.isSaveAsDegreeValueMax() + " + min "
				+ AppPref.isSaveAsDegreeValueMin() + " , " + currentTemp);
		// Converts only when the saved unit flag differs from the new unit. A max saved in Celsius
		// as 20 becomes 68 when switching to Fahrenheit, while calling change again with the same
		// unit leaves the value alone.
		if (isMaxAlert) {
			if (AppPref.isSaveAsDegreeValueMax() && !celsius) {
				currentTemp = TempertaureHelper.convertCtoF(currentTemp);
			}

			if (!AppPref.isSaveAsDegreeValueMax() && celsius) {
				currentTemp = TempertaureHelper.convertFtoC(currentTemp);
			}

		} else {
			if (AppPref.isSaveAsDegreeValueMin() && !celsius) {
				currentTemp = TempertaureHelper.convertCtoF(currentTemp);
			}

			if (!AppPref.isSaveAsDegreeValueMin() && celsius) {
				currentTemp = TempertaureHelper.convertFtoC(currentTemp);
			}

		}

		AppLog.e(" ##### change B #####  " + celsius
				+ " , AppPref.isSaveAsDegreeValueMax ()"
				+ AppPref.isSaveAsDegreeValueMax() + " + min "
				+ AppPref.isSaveAsDegreeValueMin() + " , " + currentTemp);
		// Repositions the wheels with listeners detached, then stores the converted value together
		// with the new unit flag.
		setCurrentTemp(currentTemp, true);
		persistSettings();
	}

	/**
	 * Synchronized on this container, like detachListeners, so the two never interleave.
	 */
	private synchronized void attachListeners() {
		signWheel.addChangingListener(changeListener);
		hundredsWheel.addChangingListener(changeListener);
		tensWheel.addChangingListener(changeListener);
		onesWheel.addChangingListener(changeListener);
	}

	private synchronized void detachListeners() {
		signWheel.removeChangingListener(changeListener);
		hundredsWheel.removeChangingListener(changeListener);
		tensWheel.removeChangingListener(changeListener);
		onesWheel.removeChangingListener(changeListener);
	}

	/**
	 * Reads the wheels back into a signed whole number, validates it, and then either saves it or
	 * snaps the wheels to a bound.
	 */
	public static void adjustTemperature(TempWheelViewContainer tempWheel) {

		// The hundreds wheel adds 100 only at index 1. Hundreds 1, tens 0 and ones 4 give 104, and
		// index 1 on the sign wheel turns that into -104.
		int tempDisplay = TempertaureHelper.convertArrayToInt(new int[] {
				(tempWheel.hundredsWheel.getCurrentItem() == 1) ? 1 : 0,
				tempWheel.tensWheel.getCurrentItem(),
				tempWheel.onesWheel.getCurrentItem() });

		AppLog.e(" ##### adjust #### " + tempDisplay);
		if (tempWheel.signWheel.getCurrentItem() == 1) { // -'ve temp
			tempDisplay *= -1;
		}

		// A zero with the minus sign selected is shown as plain 0.
		if (tempDisplay == 0) {
			tempWheel.signWheel.setCurrentItem(0); // remove -'ve sign
		}

		// valid absulute min max range
		boolean isValidRange = (tempWheel.celsius) ? (tempWheel.minCelsius <= tempDisplay && tempDisplay <= tempWheel.maxCelsius)
				: (tempWheel.minFahrenheit <= tempDisplay && tempDisplay <= tempWheel.maxFahrenheit);

		// Even inside the absolute range, a max threshold must be at least the stored min, and a
		// min threshold at most the stored max.
		if (isValidRange) {
			if (tempWheel.isMaxAlert) {
				isValidRange = tempDisplay >= AppPref.getMinAlertValue();
			} else {
				isValidRange = tempDisplay <= AppPref.getMaxAlertValue();
			}
		}

		if (isValidRange) { // valid range

			// Accepted values are saved together with the unit they were entered in.
			tempWheel.currentTemp = tempDisplay;

			if (tempWheel.isMaxAlert) {
				AppPref.saveAsDegreeValueMax(tempWheel.celsius);
				AppPref.setMaxAlertValue((int) tempWheel.currentTemp);
			} else {
				AppPref.saveAsDegreeValueMin(tempWheel.celsius);
				AppPref.setMinAlertValue((int) tempWheel.currentTemp);
			}

		} else { // invalid

			if (tempWheel.isMaxAlert) { // max range must not fall below min range

				// Take a max threshold in Celsius with a stored min of 10. Picking 5 snaps to 10,
				// while any other rejected value, such as 90, snaps to the absolute max of 70.
				if (tempDisplay < AppPref.getMinAlertValue()) // as max range
																// cannot be
																// less then min
					tempDisplay = AppPref.getMinAlertValue();
				else
					tempDisplay = (tempWheel.celsius) ? tempWheel.maxCelsius
							: tempWheel.maxFahrenheit;

				// Moves the wheels with listeners detached, then saves the snapped value.
				tempWheel.setCurrentTemp(tempDisplay, true);
				tempWheel.persistSettings();

			} else { // min range < maxrange

				// For a min threshold, a value above the stored max snaps to that max, and any
				// other rejected value snaps to the absolute min of -40.
				if (tempDisplay > AppPref.getMaxAlertValue())
					tempDisplay = AppPref.getMaxAlertValue();
				else
					tempDisplay = (tempWheel.celsius) ? tempWheel.minCelsius
							: tempWheel.minFahrenheit;

				tempWheel.setCurrentTemp(tempDisplay, true);
				tempWheel.persistSettings();

			}

		}

	}

	/**
	 * Writes the unit flag and the truncated current value to the max or min pair chosen by
	 * isMaxAlert, so 37.9 is stored as 37.
	 */
	private void persistSettings() {
		if (isMaxAlert) {
			AppPref.saveAsDegreeValueMax(celsius);
			AppPref.setMaxAlertValue((int) currentTemp);
		} else {
			AppPref.saveAsDegreeValueMin(celsius);
			AppPref.setMinAlertValue((int) currentTemp);
		}
	}

}
