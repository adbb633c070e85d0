/*
 * Runs a metronome as a MIDlet. It holds the beat rate and the tone, vibration and backlight
 * settings, keeps them in one 8-byte record of a record store, and owns the tone player. The
 * constructor opens the store and loads the record, or creates the store with defaults if it does
 * not exist, then builds the sound. startApp then creates the canvas that drives the beat. The
 * canvas and the settings form change these fields directly and call saveSettings, and the
 * settings form also calls initSound after tone changes.
 */
package org.bratatro.metronome;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Metronome extends MIDlet  
{
    final static Command  QUIT_CMD     = new Command(Locale.QUIT,     Command.BACK,    3);
    final static Command  BACK_CMD     = new Command(Locale.BACK,     Command.BACK,    2);
    final static Command  SAVE_CMD     = new Command(Locale.SAVE,     Command.OK,      1);
    final static Command  SETTINGS_CMD = new Command(Locale.SETTINGS, Command.ITEM,    1);
    final static Command  HELP_CMD     = new Command(Locale.HELP,     Command.ITEM,    2);
	
    int          rate;
    int          frequency;
    int          duration;
    int          volume;
    int          flags;
    RecordStore  store;
    Sound        sound;
	
    public MetronomeCanvas canvas;
    static public Metronome instance;

    final static String STORE_NAME = "METRONOME";
    final static int    RECORD_ID  = 1;
    final static int    VIBRA     = 1;
    final static int    BACKLIGHT = 2;
    final static int    DEFAULT_FREQUENCY = 440;
    final static int    DEFAULT_DURATION  = 100;
    final static int    DEFAULT_VOLUME  = 255;
    /**
     * flags is a bit set of VIBRA and BACKLIGHT, and both are on by default.
     */
    final static int    DEFAULT_FLAGS = VIBRA|BACKLIGHT;


    public Metronome()
    {
	instance = this;
	try {
	    // Opening with create set to false makes a first run throw RecordStoreNotFoundException,
	    // which is caught by creating the store and writing the defaults.
	    store = RecordStore.openRecordStore(STORE_NAME, false);
	    loadSettings();
	} catch (RecordStoreNotFoundException x) { 
	    try {
		store = RecordStore.openRecordStore(STORE_NAME, true);
		initializeStore();
	    } catch (Exception y) {}
	} catch (Exception y) {}
	initSound();
    }

    void initSound() {
	sound = new Sound(frequency, duration);
	sound.setGain(volume);
	// From the constructor, canvas is still null and the canvas registers itself later; a call
	// from the settings form attaches the existing canvas to the new Sound.
	if (canvas != null) { 
	    sound.setSoundListener(canvas);
	}
    }

    void loadSettings() {  
	try { 
	    byte rec[] = store.getRecord(RECORD_ID);
	    // Values are big-endian, two bytes each for frequency, duration and rate, so each reads
	    // back as 0..65535; for example, bytes 0x01,0xB8 give 440.
	    frequency = ((rec[0] & 0xFF) << 8) | (rec[1] & 0xFF);
	    duration  = ((rec[2] & 0xFF) << 8) | (rec[3] & 0xFF);
	    rate      = ((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF);
	    volume    = rec[6] & 0xFF;
	    flags     = rec[7];
	} catch (Exception x) {
	    // A missing or short record falls back to the defaults, which are appended as a new
	    // record.
	    initializeStore();
	}
    }

    void initializeStore() {
	frequency = DEFAULT_FREQUENCY;
	duration = DEFAULT_DURATION;
	volume   = DEFAULT_VOLUME;
	flags    = DEFAULT_FLAGS;
	rate      = 0;
	byte rec[] = packSettings();
	try {
	    store.addRecord(rec, 0, rec.length);
	} catch (Exception x) {}
    }

    void saveSettings() {
	byte rec[] = packSettings();
	try {
	    store.setRecord(RECORD_ID,rec, 0, rec.length);
	} catch (Exception x) {}
    }

    byte[] packSettings() { 
	byte rec[] = new byte[8];
	// The byte order mirrors loadSettings, and only the low 16 bits, or 8 for volume and flags,
	// are kept.
	rec[0] = (byte)(frequency >> 8);
	rec[1] = (byte)frequency;
	rec[2] = (byte)(duration >> 8);
	rec[3] = (byte)duration;
	rec[4] = (byte)(rate >> 8);
	rec[5] = (byte)rate;
	rec[6] = (byte)volume;
	rec[7] = (byte)flags;
	return rec;
    }

    protected void destroyApp(boolean unconditional)
    { 
	try { 
	    store.closeRecordStore();
	} catch (Exception y) {}
    }
	
    /**
     * Stops the beat; startApp on resume makes a new canvas, which starts it again.
     */
    protected void pauseApp() {
	canvas.timer.cancel();
    }
    
    protected void startApp() 
    {
	canvas = new MetronomeCanvas(this);
    }
}
