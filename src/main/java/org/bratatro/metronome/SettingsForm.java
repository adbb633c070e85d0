/*
 * Edits the tone frequency, duration and volume with gauges, and the vibration and backlight
 * signals with a multiple choice, starting from the Metronome's current values. Save writes the
 * choices back into the Metronome fields, stores the record and rebuilds the Sound so the new tone
 * takes effect. Back leaves the settings unchanged, and either command returns to the canvas.
 */
package org.bratatro.metronome;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class SettingsForm extends Form implements CommandListener {
    Metronome   metronome;
    Gauge       frequency;
    Gauge       duration;
    Gauge       volume;
    ChoiceGroup flags;

    /**
     * Upper ends of the gauges; each fits the bytes packSettings stores for it, which are two for
     * frequency and duration and one for volume.
     */
    final static int    MAX_FREQUENCY = 13288;
    final static int    MAX_DURATION = 1000;
    final static int    MAX_VOLUME   = 255;

    SettingsForm(Metronome metronome) { 
	super(Locale.SETTINGS);
	this.metronome = metronome;	
	frequency = new Gauge(Locale.FREQUENCY, true, MAX_FREQUENCY, metronome.frequency);
	duration = new Gauge(Locale.DURATION, true, MAX_DURATION, metronome.duration);
	volume   = new Gauge(Locale.VOLUME, true, MAX_VOLUME, metronome.volume);
	flags    = new ChoiceGroup(Locale.SIGNAL, Choice.MULTIPLE, 
				   new String[]{Locale.VIBRA, Locale.BACKLIGHT}, null);
	// Index 0 is vibration and index 1 is backlight, matching the order of the choice strings.
	boolean[] flag = new boolean[2];
	if ((metronome.flags & Metronome.VIBRA) != 0) {
	    flag[0] = true;
	}
	if ((metronome.flags & Metronome.BACKLIGHT) != 0) {
	    flag[1] = true;
	}
	flags.setSelectedFlags(flag);
	append(frequency);
	append(duration);
	append(volume);
	append(flags);
	addCommand(Metronome.SAVE_CMD);
	addCommand(Metronome.BACK_CMD);
	setCommandListener(this);
	Display.getDisplay(metronome).setCurrent(this);	
    }

    public void commandAction(Command c, Displayable s) { 
	if (c == Metronome.SAVE_CMD) { 
	    boolean[] flag = new boolean[2];
	    flags.getSelectedFlags(flag);
	    // Flags are rebuilt from zero so that signals left unselected are cleared.
	    metronome.flags = 0;
	    if (flag[0]) {
		metronome.flags |= Metronome.VIBRA;
	    }
	    if (flag[1]) {
		metronome.flags |= Metronome.BACKLIGHT;
	    }
	    metronome.frequency   = frequency.getValue();
	    metronome.duration    = duration.getValue();
	    metronome.volume      = volume.getValue();
	    metronome.saveSettings();
	    metronome.initSound();
	}
	Display.getDisplay(metronome).setCurrent(metronome.canvas);
    }
}
