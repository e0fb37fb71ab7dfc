/*
 * Carries one weather reading: the current, minimum and maximum temperature and humidity, battery
 * and noise levels, and a validity flag. A parser fills it through the setters, and screens and
 * alerts read it back through the getters. Each temperature and humidity value is a SensorData
 * that pairs a number with the state the sensor reported, so a reading over or below its range, or
 * an invalid one, travels with its value rather than being dropped.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * One reading of a weather sensor. It travels as an intent extra and is cached as JSON, so every
 * field is a plain value.
 */
public class WeatherData implements Serializable {
    /**
     * Each of these six stays null until its setter runs. Check its state before trusting
     * getValue, because a value reported as OVERLLIMIT, BELOWLIMIT or INVALID is not a NORMAL
     * reading.
     */
    private SensorData temperatureCurrent;
    private SensorData temperatureMinimum;
    private SensorData temperatureMaximum;
    private SensorData humidityCurrent;
    private SensorData humidityMinimum;
    private SensorData humidityMaximum;
    /**
     * Battery and noise are plain ints with no state, so they carry no marker for an invalid
     * value.
     */
    private int batteryLevel;
    private int noiseLevel;
    // Stays false unless the parser accepted the whole frame.
    private boolean valid;

    public SensorData getTemperatureCurrent() {
        return temperatureCurrent;
    }

    public void setTemperatureCurrent(SensorData temperatureCurrent) {
        this.temperatureCurrent = temperatureCurrent;
    }

    public SensorData getTemperatureMinimum() {
        return temperatureMinimum;
    }

    public void setTemperatureMinimum(SensorData temperatureMinimum) {
        this.temperatureMinimum = temperatureMinimum;
    }

    public SensorData getTemperatureMaximum() {
        return temperatureMaximum;
    }

    public void setTemperatureMaximum(SensorData temperatureMaximum) {
        this.temperatureMaximum = temperatureMaximum;
    }

    public void setHumidityCurrent(SensorData humidityCurrent) {
        this.humidityCurrent = humidityCurrent;
    }

    public SensorData getHumidityMinimum() {
        return humidityMinimum;
    }

    public void setHumidityMinimum(SensorData humidityMinimum) {
        this.humidityMinimum = humidityMinimum;
    }

    public SensorData getHumidityMaximum() {
        return humidityMaximum;
    }

    public void setHumidityMaximum(SensorData humidityMaximum) {
        this.humidityMaximum = humidityMaximum;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setNoiseLevel(int noiseLevel) {
        this.noiseLevel = noiseLevel;
    }

    /**
     * Defaults to false, so an instance built but never passed to setValid(true) counts as not
     * accepted.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
