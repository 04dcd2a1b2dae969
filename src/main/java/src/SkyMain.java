/*
 * Entry point that shows a single GameCanvas on the display the first time startApp runs.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class SkyMain extends MIDlet {
  public boolean firstRun = true;

  public final void startApp() {
    // startApp can run again after a pause, and the flag keeps the canvas from being built twice.
    if (firstRun) {
      Display.getDisplay(this).setCurrent(new GameCanvas(this));
      firstRun = false;
    }
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
  }
}
