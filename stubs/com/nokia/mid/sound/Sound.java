/*
 * Stand-in for the phone's device API (Nokia UI API), so the MIDlet runs in MicroEmulator. Only
 * the members the MIDlet calls: a tone prints one line instead of sounding, and its end is told
 * to the listener from another thread once the duration has passed.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_STOPPED = 1;

    int           frequency;
    long          duration;
    int           gain;
    SoundListener listener;

    public Sound(int frequency, long duration) {
	this.frequency = frequency;
	this.duration = duration;
    }

    public void setGain(int gain) {
	this.gain = gain;
    }

    public void setSoundListener(SoundListener listener) {
	this.listener = listener;
    }

    public void play(int loop) {
	System.out.println("Sound.play frequency=" + frequency + " duration=" + duration
			   + " gain=" + gain);
	new Thread() {
	    public void run() {
		try {
		    Thread.sleep(duration);
		} catch (InterruptedException x) {}
		if (listener != null) {
		    listener.soundStateChanged(Sound.this, SOUND_STOPPED);
		}
	    }
	}.start();
    }
}
