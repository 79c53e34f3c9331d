/*
 * Process-wide switches, two of which DevLog reads, plus a shared empty array and a drawer-state
 * enum.
 */
package com.dortevia.autoclicker.util;

public class AppFlags {

    public static boolean loggingEnabled = false;
    public static boolean strictMode = false;

    public static boolean plainLogs = false;

    public static final String[] EMPTY_STRINGS = new String[0];

    public enum DrawerState {GONE, LEFT_VISIBLE, RIGHT_VISIBLE}
}
