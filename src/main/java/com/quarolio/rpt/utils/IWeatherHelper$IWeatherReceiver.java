package com.quarolio.rpt.utils;

import unnamed.BaseWeatherReceiver;

/** Overall fuctions of weather */
public class IWeatherHelper$IWeatherReceiver extends BaseWeatherReceiver
{
}
