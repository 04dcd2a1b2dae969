/*
 * Starts the game itself, unlike the other classes, and checks the logo, the title menu's wrap and
 * the exit, sharing one static game across tests run in name order. c ends the MIDlet, so it must
 * stay last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/* Start, title menu, exit. The exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  private static GameCanvas game;

  @Test
  public void a_startShowsLogoThenTitle() {
    game = Phone.start();
    assertEquals(20, game.state);
    // The logo reaches index 2 before the title appears with item 0 selected.
    Phone.await("the logo", () -> game.logoIndex == 2);
    Phone.awaitTitle(game);
    assertNotNull(game.menuMarker);
    assertEquals(0, game.menuIndex);
  }

  @Test
  public void b_titleMenuWrapsBothWays() {
    // UP from 0 wraps to 7 and seven DOWNs reach 7 from 0, so the title has eight items.
    Phone.press(Phone.UP);
    assertEquals(7, game.menuIndex);
    Phone.press(Phone.DOWN);
    assertEquals(0, game.menuIndex);
    for (int i = 0; i < 7; i++) {
      Phone.press(Phone.DOWN);
    }
    assertEquals(7, game.menuIndex);
    Phone.press(Phone.DOWN);
    assertEquals(0, game.menuIndex);
  }

  @Test
  public void c_itemSevenEndsTheMidlet() throws InterruptedException {
    Object midlet = MIDletBridge.getCurrentMIDlet();
    // UP from 0 selects item 7; choosing it stops the game thread within 5 seconds, clears running
    // and the emulator stops reporting that MIDlet.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    game.gameThread.join(5000);
    assertFalse(game.gameThread.isAlive());
    assertFalse(game.running);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
