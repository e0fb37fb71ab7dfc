package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * One decoded sensor value and the state the sensor reported with it.
 */
public class SensorData implements Serializable {
    private double value;
    private SensorData$SensorState state;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public SensorData$SensorState getState() {
        return state;
    }

    public void setState(SensorData$SensorState state) {
        this.state = state;
    }
}
