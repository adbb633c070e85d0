/*
 * Works like the canvas's nested tick task: each run marks the beat on, plays one tone, vibrates
 * at the tone frequency for the tone duration if enabled, and repaints.
 */
package org.bratatro.metronome;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

class MetronomeCanvasTask extends TimerTask
{ 
    private final MetronomeCanvas      canvas;
    
    MetronomeCanvasTask(MetronomeCanvas canvas) 
    {
	this.canvas = canvas;	    
    }
    
    public void run() {  
	canvas.on = true;
	canvas.metronome.sound.play(1);
      	if ((canvas.metronome.flags & Metronome.VIBRA) != 0) { 
	    DeviceControl.startVibra(canvas.metronome.frequency, canvas.metronome.duration);
	}
	canvas.repaint();
    }
}
