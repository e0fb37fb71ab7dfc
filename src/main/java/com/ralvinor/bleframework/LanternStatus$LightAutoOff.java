package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * The time a lantern switches its light off, and whether it does so once, daily or never.
 */
public class LanternStatus$LightAutoOff implements Serializable {
    final LanternStatus status;
    private int targetOffHour;
    private int targetOffMinute;
    private LanternStatus$LightAutoOffOption lightAutoOffOption;

    public LanternStatus$LightAutoOff(LanternStatus status) {
        this.status = status;
    }

    public int getTargetOffHour() {
        return targetOffHour;
    }

    public void setTargetOffHour(int targetOffHour) {
        this.targetOffHour = targetOffHour;
    }

    public int getTargetOffMinute() {
        return targetOffMinute;
    }

    public void setTargetOffMinute(int targetOffMinute) {
        this.targetOffMinute = targetOffMinute;
    }

    public LanternStatus$LightAutoOffOption getLightAutoOffOption() {
        return lightAutoOffOption;
    }

    /**
     * Takes the packet code: 0, 1 or 2 give DISABLE, ONE_SHOOT or EVERY_DAY; any other code leaves
     * no option.
     */
    public void setLightAutoOffOption(int option) {
        LanternStatus$LightAutoOffOption[] options = LanternStatus$LightAutoOffOption.values();
        lightAutoOffOption = option >= 0 && option < options.length ? options[option] : null;
    }
}
