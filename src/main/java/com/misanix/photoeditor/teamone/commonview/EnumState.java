/*
 * Holder for enums the camera screens share; it has only TimeState, the self-timer choices.
 */
package com.misanix.photoeditor.teamone.commonview;

/**
 * Camera states shared by the screens.
 */
public class EnumState {

    /** Self-timer delay before a photo is taken. */
    public enum TimeState {
        TIME_NONE, TIME_1, TIME_2, TIME_3, TIME_5
    }
}
