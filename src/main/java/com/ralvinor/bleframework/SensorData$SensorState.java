package com.ralvinor.bleframework;

/**
 * What the sensor reported for a value: a reading, over or below its range, or no valid reading.
 */
public enum SensorData$SensorState {
    NORMAL, OVERLLIMIT, BELOWLIMIT, INVALID
}
