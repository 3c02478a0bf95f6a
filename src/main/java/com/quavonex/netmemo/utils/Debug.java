package com.quavonex.netmemo.utils;

public final class Debug {
    // This file is intended only to be used for debug configuration, never for storing production values

    public static final boolean ON = false;                        // This can be use to toggle debugging on/off

    /**
     * Module flags follow ON, so one switch enables all of them. They are compile-time constants.
     */
    public static final boolean debugTaskAudioRecorderWav = ON;
    public static final boolean debugTaskAudioRecorderWithMp3Conv = ON;
    public static final boolean debugFileHelper = ON;

}
