/*
 * Stand-in for the phone's device API (Nokia UI API), so the MIDlet runs in MicroEmulator. Only
 * the members the MIDlet calls: each prints one line with its arguments.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
	System.out.println("DeviceControl.startVibra frequency=" + frequency + " duration=" + duration);
    }

    public static void setLights(int light, int level) {
	System.out.println("DeviceControl.setLights light=" + light + " level=" + level);
    }
}
