/*
 * Enumerates the four wheel kinds DAY, HOUR, MINS and AMPM.
 */
package com.obdezo.taxibooker.widget;

/**
 * 车轮类型(day/hour/mins/ampm)
 */
public enum WheelType {

    DAY,
    HOUR,
    MINS,
    AMPM
}
