/*
 * Shows the key help text as a form with a Back command; any command on it puts the metronome's
 * canvas back on screen.
 */
package org.bratatro.metronome;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
    Displayable parent;
    Metronome   metronome;

    HelpForm(Metronome metronome) { 
	super("Help");
	this.metronome = metronome;	
	append(Locale.HELP_TEXT);	
	addCommand(Metronome.BACK_CMD);
	setCommandListener(this);
	Display.getDisplay(metronome).setCurrent(this);	
    }

    /**
     * Every command is handled the same way, since Back is the only one this form adds.
     */
    public void commandAction(Command c, Displayable s) { 
	Display.getDisplay(metronome).setCurrent(metronome.canvas);
	
    }
}
