/*
 * Converts between Celsius and Fahrenheit, and between a whole number and its decimal digits for
 * the digit wheels.
 */
package com.quarolio.rpt.utils;

public class TempertaureHelper {

	public static double convertCtoF(double celsiusTemp) {
		return (celsiusTemp * (1.8) + 32);
	}

	public static double convertFtoC(double fahrenheitTemp) {
		return (5d / 9d * (fahrenheitTemp - 32));
	}

	/**
	 * Works character by character, so it expects a non-negative number; setCurrentTemp passes
	 * only the magnitude.
	 */
	public static int[] convertIntToArray(int num) {
		char[] chars = String.valueOf(num).toCharArray();
		int[] ret = new int[chars.length];
		for (int i = 0; i < chars.length; i++) {
			ret[i] = chars[i] - '0';
		}
		return ret;
	}

	/**
	 * Weights each digit by a power of ten from the left: [1, 0, 4] gives 100 + 0 + 4 = 104.
	 */
	public static int convertArrayToInt(int[] temp) {
		int tempDisplay = 0;
		for (int i = 0; i < temp.length; i++) {
			tempDisplay += (int) Math.pow(10, temp.length - i - 1) * temp[i];
		}
		return tempDisplay;
	}

}
