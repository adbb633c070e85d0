/*
 * Stand-in for the phone's device API (Nokia UI API), so the MIDlet runs in MicroEmulator. Only
 * the members the MIDlet calls.
 */
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound source, int event);
}
