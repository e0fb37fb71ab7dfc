/*
 * Holds a lantern's decoded system status as plain fields, which a decoder fills one at a time
 * through the setters. The auto-off settings live in a separate LanternStatus$LightAutoOff that
 * keeps a reference back to its owning status. Both classes are Serializable, so serializing the
 * status takes the auto-off part along with it.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * A lantern's system status packet, decoded; it goes out as an intent extra.
 */
public class LanternStatus implements Serializable {
    private boolean keyAuthenticated;
    private int lightState;
    private int lightBrightness;
    private boolean proximityOn;
    /**
     * Built with this status as its owner, so the two objects refer to each other; until the
     * setter runs it is null.
     */
    private LanternStatus$LightAutoOff lightAutoOff;
    private int lightFlashFrequency;
    private double sensorTemperature;
    private int sensorPressure;

    public void setKeyAuthenticated(boolean keyAuthenticated) {
        this.keyAuthenticated = keyAuthenticated;
    }

    public void setLightState(int lightState) {
        this.lightState = lightState;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public void setProximityOn(boolean proximityOn) {
        this.proximityOn = proximityOn;
    }

    public void setLightAutoOff(LanternStatus$LightAutoOff lightAutoOff) {
        this.lightAutoOff = lightAutoOff;
    }

    public void setLightFlashFrequency(int lightFlashFrequency) {
        this.lightFlashFrequency = lightFlashFrequency;
    }

    public void setSensorTemperature(double sensorTemperature) {
        this.sensorTemperature = sensorTemperature;
    }

    public void setSensorPressure(int sensorPressure) {
        this.sensorPressure = sensorPressure;
    }
}
