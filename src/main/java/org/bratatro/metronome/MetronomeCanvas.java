/*
 * Drives the beat and its display. A timer task fires every 60000/rate ms, plays one tone,
 * optionally vibrates and sets on so that paint draws a white flash. Keys edit the rate, and
 * restart then clamps it, saves it and reschedules the task. The # and * keys hold the screen lit
 * through seal, which also hides the rate number. Commands open the settings or help form or quit.
 */
package org.bratatro.metronome;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MetronomeCanvas extends Canvas implements CommandListener,SoundListener
{
    Metronome         metronome;
    Timer             timer;
    /**
     * While seal is set, sound stop events and paint leave on true and the rate is not drawn.
     */
    boolean           seal;
    boolean           on;
    /**
     * Time of the last digit key, used to join quickly typed digits into one number.
     */
    long              prevTime;
    int               screenWidth;
    int               screenHeight;
    TimerTask         task;
    Font              font;

    final static int WHITE  = 0xFFFFFF;
    final static int BLACK  = 0x000000;
    final static int RATE_STEP = 10;
    final static int INPUT_DELAY = 2000; 
    final static int MAX_VIBRATION_FREQUENCY = 100;
    /**
     * The highest rate: its period of 60000 / rate is still 1 ms, and it fits the 16 bits saved.
     */
    final static int MAX_RATE = 60000;

    MetronomeCanvas(Metronome metronome) 
    {
	this.metronome = metronome;
	timer = new Timer();
	screenWidth  = getWidth();
	screenHeight = getHeight();
	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	setCommandListener(this);
	addCommand(Metronome.QUIT_CMD);
	addCommand(Metronome.SETTINGS_CMD);
	addCommand(Metronome.HELP_CMD);
        Display.getDisplay(metronome).setCurrent(this);
	// The listener is set here because Metronome built its Sound before this canvas existed.
	metronome.sound.setSoundListener(this);
	restart();
    }

    public void keyReleased(int keyCode) 
    { 
	switch (keyCode) { 
          case Canvas.KEY_POUND:
	    seal = false;
            on = false;
            repaint();
            break;
        }
    }

    public void soundStateChanged(Sound source, int event) { 
	if (event == Sound.SOUND_STOPPED) {  
	    // Only an unheld flash ends with the tone; a held screen stays white.
	    if (!seal) { 
		on = false;
	    }
	    repaint();
	}
    }

    public void keyPressed(int keyCode) 
    {
        switch (keyCode) { 
	  case  Canvas.KEY_POUND: 
            seal = true;
            on = true;
            repaint();
            break;
	  case  Canvas.KEY_STAR: 
	    // * toggles the hold, so the screen stays lit until * is pressed again or # is released.
	    if (on) {
		seal = false;
		on = false;
	    } else { 
		seal = true;
		on = true;
	    }
            repaint();
            break;
          case  Canvas.KEY_NUM0: 
          case  Canvas.KEY_NUM1: 
          case  Canvas.KEY_NUM2: 
          case  Canvas.KEY_NUM3: 
          case  Canvas.KEY_NUM4: 
          case  Canvas.KEY_NUM5: 
          case  Canvas.KEY_NUM6: 
          case  Canvas.KEY_NUM7: 
          case  Canvas.KEY_NUM8: 
          case  Canvas.KEY_NUM9:
	    seal = false;
            long curTime = System.currentTimeMillis();
            // Digits 1, 2, 0 pressed less than 2000 ms apart give 12 and then 120; after a longer
            // pause, the new digit starts the number again.
            if (curTime - prevTime > INPUT_DELAY) { 
                metronome.rate = keyCode - Canvas.KEY_NUM0;
            } else {
                metronome.rate = metronome.rate * 10 + keyCode - Canvas.KEY_NUM0;
            }
            prevTime = curTime;
	    restart();
            break;
          default:
	    switch (getGameAction(keyCode)) {
	      case UP:
	        metronome.rate += RATE_STEP;
		break;
	      case DOWN:
		// These guards keep the rate from going below zero, and a rate of zero stops the beat in
		// restart.
		if (metronome.rate >= RATE_STEP) { 
		    metronome.rate -= RATE_STEP;
		}
		break;
	      case LEFT:
		if (metronome.rate > 0) {
		    metronome.rate -= 1;
		}
		break;
	      case RIGHT:
		metronome.rate += 1;
		break;
	      default:
		// Keys with no game action change nothing and skip the restart.
		return;
	    }
	    restart();
        }
    }

    static class MetronomeTask extends TimerTask
    { 
	private final MetronomeCanvas canvas;
	
	MetronomeTask(MetronomeCanvas canvas) 
	{
	    this.canvas = canvas;	    
	}

	public void run() 
	{ 
	    canvas.on = true;
	    canvas.metronome.sound.play(1);
	    if ((canvas.metronome.flags & Metronome.VIBRA) != 0) { 
		try { 
		    DeviceControl.startVibra(MAX_VIBRATION_FREQUENCY, canvas.metronome.duration);
		} catch (Exception x) {
		    // If startVibra throws, clearing the flag stops later ticks from trying again.
		    canvas.metronome.flags &= ~Metronome.VIBRA;
		}
	    }
	    canvas.repaint();
	}
    }

    void restart() 
    { 
	if (task != null) {
	    task.cancel();
	    task = null;
	}
	// Cancelling first keeps only one task on the timer. The clamp keeps the period at 1 ms or
	// more; for example, rate 120 gives 500 ms, and rate 0 schedules nothing.
	metronome.rate = Math.min(metronome.rate, MAX_RATE);
	metronome.saveSettings();
	if (metronome.rate != 0) {
	    task = new MetronomeTask(this);
	    timer.scheduleAtFixedRate(task, 0, 60000 / metronome.rate);
	} else { 
	    repaint();
	}
    }
   
    protected void paint(Graphics g) 
    { 
	// White with full backlight marks a beat, and black with lights off marks the pause between
	// beats.
	if (on) { 
		g.setColor(WHITE);
		if ((metronome.flags & Metronome.BACKLIGHT) != 0) {
		    DeviceControl.setLights(0, 100);
		}
	} else {
	    g.setColor(BLACK);
	    if ((metronome.flags & Metronome.BACKLIGHT) != 0) {
		DeviceControl.setLights(0, 0);
		}
       	}
	g.fillRect(0,0,screenWidth,screenHeight);
	if (!seal) { 
	    g.setFont(font);
	    g.setColor(on ? BLACK : WHITE);
	    g.drawString(Integer.toString(metronome.rate), screenWidth/2, screenHeight/2, 
			 Graphics.BASELINE|Graphics.HCENTER);
	    // Clearing on makes the next repaint black, which ends the flash even before the tone
	    // stops.
	    on = false;
	}
    }

    public void commandAction(Command c, Displayable s) 
    { 
	if (c == Metronome.QUIT_CMD) {
	    metronome.destroyApp(true);
            metronome.notifyDestroyed();
	} else if (c == Metronome.SETTINGS_CMD) { 
	    new SettingsForm(metronome);
	} else if (c == Metronome.HELP_CMD) { 
	    new HelpForm(metronome);
	}
    }
}
