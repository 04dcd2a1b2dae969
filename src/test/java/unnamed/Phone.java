package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Runs the game in MicroEmulator in this JVM, as a phone runs it, and presses its keys. */
public final class Phone {
  /**
   * Soft keys and directions arrive as these negative codes. Other keys are passed as their
   * characters, like '7' in PlayTest.
   */
  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;

  public interface Condition {
    boolean holds();
  }

  private Phone() {
  }

  public static GameCanvas start() {
    // Runs a 208×208 device headless. The system class loader makes the MIDlet's GameCanvas the
    // same class these tests cast to.
    Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "208", "208", "src.SkyMain" });
    await("the game's canvas", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
    return (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  public static GameCanvas startAtTitle() {
    GameCanvas game = start();
    awaitTitle(game);
    return game;
  }

  /* The title's first paint starts the music, which takes seconds on a machine that never played MIDI. */
  public static void awaitTitle(GameCanvas game) {
    awaitState(game, 21);
    await("the title's music", () -> game.musicPlayer != null && game.musicPlayer.getState() == Player.STARTED);
  }

  /* Presses a key and holds it for at least one game frame (100 ms). */
  public static void press(int key) {
    // At 250 ms the press spans more than two 100 ms frames. The 150 ms after release lets the
    // next press register as a new one.
    hold(key, 250);
  }

  public static void hold(int key, long millis) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    pause(millis);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    pause(150);
  }

  /* Moves the selection of the title or the in-game menu down to an item and chooses it with a key. */
  public static void choose(GameCanvas game, int item, int key) {
    // The item must exist in the current menu, or this never returns. Reaching it relies on DOWN
    // wrapping.
    while (game.menuIndex != item) {
      press(DOWN);
    }
    press(key);
  }

  public static void awaitState(GameCanvas game, int state) {
    await("state " + state, () -> game.state == state);
  }

  public static void await(String what, Condition condition) {
    // Polls every 20 ms and fails after 15 s.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      pause(20);
    }
  }

  public static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // An interruption fails the test instead of being swallowed.
      throw new AssertionError(e);
    }
  }
}
