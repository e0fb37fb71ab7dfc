package com.quarolio.rpt.utils;

import unnamed.BaseWeatherReceiver;

/** Overall fuctions of weather */
public class IWeatherHelper$IWeatherReceiver extends BaseWeatherReceiver
{
	/**
	 * The no-argument form passes null to BaseWeatherReceiver. The helper's field holds a
	 * WeatherHelperReceiver.
	 */
	public IWeatherHelper$IWeatherReceiver()
	{
		super(null);
	}
}
