/*
 * Holds the English strings used as command labels, settings form labels and help text, so the
 * canvas, help form and settings form share one set of constants.
 */
package org.bratatro.metronome;

public class Locale { 
   public static final String QUIT      = "Quit";
   public static final String BACK      = "Back";
   public static final String SAVE      = "Save";
   public static final String SIGNAL    = "Signals";
   public static final String HELP      = "Help";
   public static final String SETTINGS  = "Settings";
   public static final String FREQUENCY = "Frequency";
   public static final String DURATION  = "Duration";
   public static final String VOLUME    = "Volume";
   public static final String VIBRA     = "Vibration";
   public static final String BACKLIGHT = "Backlight";
   /**
    * Lists the keys the canvas handles, one per line; the help form shows it as a single string
    * item.
    */
   public static final String HELP_TEXT 
     = "0-9   specify rate\n"+
       "up    increase rate by 10\n"+
       "down  decrease rate by 10\n"+
       "left  decrement rate\n"+
       "right increment rate\n"+
       "*     toggle backlight\n"+
       "#     turn on backlight\n";
 }
