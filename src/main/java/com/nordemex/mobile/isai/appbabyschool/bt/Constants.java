/*
 * Holds the integer message codes and Bundle key names that a Handler's sender and receiver agree
 * on; the five codes are distinct, running from 1 to 5.
 */
package com.nordemex.mobile.isai.appbabyschool.bt;

public interface Constants {
    // Handler message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names for Handler message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
}
