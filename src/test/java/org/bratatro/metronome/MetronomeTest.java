/*
 * Boots the metronome MIDlet in MicroEmulator's headless runner and checks, through its
 * package-visible fields, what keys, forms and commands do to the rate, the stored eight-byte
 * settings record, the beat timer and the flash. Each test gets a fresh instance from start() and
 * then reaches into its canvas directly. Helpers read the record back and poll for conditions that
 * other threads settle.
 */
package org.bratatro.metronome;

import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet afresh in MicroEmulator, with an empty record store in memory.
 */
public class MetronomeTest {
    Metronome       m;
    MetronomeCanvas c;

    /** Counts beeps and notes whether the flash was on when each one played. */
    static class Beeper extends Sound {
	int     plays;
	boolean flashed;

	Beeper() { super(440, 100); }

	public void play(int loop) {
	    plays++;
	    // Captured at the moment of the beep, so a test can check the flash was already lit when
	    // the sound played.
	    flashed = Metronome.instance.canvas.on;
	}
    }

    @Before
    public void start() {
	Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
				   "org.bratatro.metronome.Metronome"});
	m = Metronome.instance;
	c = m.canvas;
    }

    byte[] record() throws Exception {
	return m.store.getRecord(Metronome.RECORD_ID);
    }

    int storedRate() throws Exception {
	byte[] rec = record();
	// The rate sits big-endian in bytes 4 and 5; masking with 0xFF keeps a high byte such as 0x84
	// from sign-extending, so 0x84,0x85 reads as 0x8485.
	return ((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF);
    }

    /** setCurrent, the beat timer and a beep's end act on threads of their own. */
    static void eventually(BooleanSupplier condition) throws InterruptedException {
	// Polls up to 60 times at 50 ms, about three seconds, then asserts once more so a timeout
	// fails the test.
	for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
	    Thread.sleep(50);
	}
	assertTrue(condition.getAsBoolean());
    }

    void shows(Displayable screen) throws InterruptedException {
	eventually(() -> Display.getDisplay(m).getCurrent() == screen);
    }

    @Test
    public void firstStartStoresDefaultsAndLaterStartLoadsThem() throws Exception {
	assertEquals(1, m.store.getNumRecords());
	// As the tests here read it, bytes 0–1 hold the frequency (0x01B8 is 440), 2–3 the duration
	// (100), 4–5 the rate (0), byte 6 the volume and byte 7 the flags.
	assertArrayEquals(new byte[]{1, (byte)0xB8, 0, 100, 0, 0, (byte)0xFF, 3}, record());
	shows(c);
	m.rate = 42;
	m.saveSettings();
	// A new instance loads the saved record, so 42 comes back, and the record count staying at one
	// shows saving overwrote the record instead of adding one.
	Metronome later = new Metronome();
	assertEquals(42, later.rate);
	assertEquals(440, later.frequency);
	assertEquals(1, m.store.getNumRecords());
    }

    @Test
    public void digitsSetTheRate() throws Exception {
	c.keyPressed(Canvas.KEY_NUM1);
	c.keyPressed(Canvas.KEY_NUM2);
	assertEquals(12, m.rate);
	assertEquals(12, storedRate());
	Object beat = c.task;
	assertNotNull(beat);
	// Backdating the last key press past INPUT_DELAY makes the next digit start a new number, so 5
	// replaces 12 instead of making 125, and the beat task is rebuilt.
	c.prevTime -= MetronomeCanvas.INPUT_DELAY + 1;
	c.keyPressed(Canvas.KEY_NUM5);
	assertEquals(5, m.rate);
	assertEquals(5, storedRate());
	assertNotSame(beat, c.task);
	for (int i = 0; i < 5; i++) {
	    c.keyPressed(Canvas.KEY_NUM9);
	}
	assertEquals(MetronomeCanvas.MAX_RATE, m.rate);
	assertEquals(MetronomeCanvas.MAX_RATE, storedRate());
	assertNotNull(c.task);
	c.timer.cancel(); // a beat each ms
    }

    @Test
    public void arrowsStepTheRate() throws Exception {
	// UP and DOWN step by 10, RIGHT and LEFT by 1, and the rate does not go below 0, as two LEFT
	// presses from 1 end at 0.
	c.keyPressed(c.getKeyCode(Canvas.UP));
	assertEquals(10, m.rate);
	assertEquals(10, storedRate());
	c.keyPressed(c.getKeyCode(Canvas.DOWN));
	assertEquals(0, m.rate);
	c.keyPressed(c.getKeyCode(Canvas.RIGHT));
	c.keyPressed(c.getKeyCode(Canvas.DOWN));
	assertEquals(1, m.rate);
	c.keyPressed(c.getKeyCode(Canvas.LEFT));
	c.keyPressed(c.getKeyCode(Canvas.LEFT));
	assertEquals(0, m.rate);
	m.rate = 7;
	// A key with no game action neither changes nor saves the rate, so the field keeps 7 while the
	// record still holds 0.
	c.keyPressed(1); // no game action
	assertEquals(7, m.rate);
	assertEquals(0, storedRate());
	assertNull(c.task);
    }

    @Test
    public void beatFlashesAndBeepsUntilTheBeepEnds() throws Exception {
	Beeper beeper = new Beeper();
	m.sound = beeper;
	m.rate = 600;
	c.restart();
	eventually(() -> beeper.plays > 0);
	assertTrue(beeper.flashed);
	// Pausing and restarting swaps in a new canvas; the old one staying dark while beeps continue
	// shows only the new one beats.
	m.pauseApp();
	m.startApp();
	c.on = false;
	int plays = beeper.plays;
	eventually(() -> beeper.plays > plays + 2);
	assertFalse(c.on); // the old canvas no longer beats
	c = m.canvas;
	c.on = true;
	// The end of a beep clears the flash unless seal holds it lit.
	c.soundStateChanged(beeper, Sound.SOUND_STOPPED);
	assertFalse(c.on);
	c.seal = c.on = true;
	c.soundStateChanged(beeper, Sound.SOUND_STOPPED);
	assertTrue(c.on);
	m.rate = 0;
	c.restart();
	assertNull(c.task);
    }

    @Test
    public void poundHoldsAndStarTogglesTheLitScreen() {
	c.keyPressed(Canvas.KEY_POUND);
	assertTrue(c.seal && c.on);
	c.keyReleased(Canvas.KEY_POUND);
	assertFalse(c.seal || c.on);
	c.keyPressed(Canvas.KEY_STAR);
	assertTrue(c.seal && c.on);
	c.keyPressed(Canvas.KEY_STAR);
	assertFalse(c.seal || c.on);
    }

    @Test
    public void settingsSaveStoresAndBackKeeps() throws Exception {
	SettingsForm f = new SettingsForm(m);
	shows(f);
	f.frequency.setValue(1000);
	f.duration.setValue(200);
	f.volume.setValue(128);
	f.flags.setSelectedFlags(new boolean[]{false, true});
	Sound old = m.sound;
	f.commandAction(Metronome.SAVE_CMD, f);
	// 1000 is 0x03E8, volume 128 fills byte 6, and selecting only the second flag stores 2.
	assertArrayEquals(new byte[]{3, (byte)0xE8, 0, (byte)200, 0, 0, (byte)128, 2}, record());
	assertNotSame(old, m.sound);
	shows(c);
	Thread.sleep(300); // the canvas's first paint clears the flash too
	c.on = true;
	// The stub reports the sound's end after its 200 ms duration, and that report has to clear the
	// flash.
	m.sound.play(1);
	eventually(() -> !c.on);

	f = new SettingsForm(m);
	shows(f);
	f.frequency.setValue(2000);
	// Back drops the form's edit: the frequency stays 1000 and the record keeps 0x03 in byte 0.
	f.commandAction(Metronome.BACK_CMD, f);
	assertEquals(1000, m.frequency);
	assertEquals(3, record()[0]);
	shows(c);
    }

    @Test
    public void helpListsTheKeysAndReturns() throws Exception {
	HelpForm h = new HelpForm(m);
	assertEquals(Locale.HELP_TEXT, ((StringItem) h.get(0)).getText());
	shows(h);
	h.commandAction(Metronome.BACK_CMD, h);
	shows(c);
    }

    @Test
    public void quitClosesTheStoreAndEndsTheMIDlet() throws Exception {
	c.commandAction(Metronome.QUIT_CMD, c);
	try {
	    m.store.getNumRecords();
	    fail("store still open");
	} catch (RecordStoreNotOpenException x) {}
	assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void recordHoldsBigEndianValuesReadWithoutSignExtension() throws Exception {
	// Every value byte has its high bit set, so any sign extension while loading would show up as
	// a wrong value.
	byte[] rec = {(byte)0x80, (byte)0x81, (byte)0x82, (byte)0x83,
		      (byte)0x84, (byte)0x85, (byte)0x86, 3};
	m.store.setRecord(Metronome.RECORD_ID, rec, 0, rec.length);
	m.loadSettings();
	assertEquals(0x8081, m.frequency);
	assertEquals(0x8283, m.duration);
	assertEquals(0x8485, m.rate);
	assertEquals(0x86, m.volume);
	assertArrayEquals(rec, m.packSettings());
    }
}
