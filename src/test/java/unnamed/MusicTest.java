/*
 * Checks that the title's music really plays through the MMAPI player into the sound device, that
 * title item 2 turns it off and on, and that hiding the canvas drops the player and halts the
 * frames until showNotify. Both tests share one game in name order, and b starts from the music a
 * left playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Music through MMAPI, on the stand-in sound device, and the host's pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
  private static GameCanvas game;

  @BeforeClass
  public static void start() {
    game = Phone.startAtTitle();
  }

  /* Started, and the tune's position moves: the sequencer plays into the sound device. */
  private static void awaitMusic() {
    // STARTED alone is not enough: a media time above zero shows the tune has advanced.
    Phone.await("the music", () -> game.musicPlayer != null && game.musicPlayer.getState() == Player.STARTED
        && game.musicPlayer.getMediaTime() > 0);
  }

  @Test
  public void a_titleItemTwoTurnsTheMusicOffAndOn() {
    awaitMusic();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    // An image drawn at 73,47 marks the music on; after the toggle one is drawn at 73,33 instead.
    assertTrue(Screen.paintOn(game).images.contains("73,47"));
    Player on = game.musicPlayer;
    Phone.press(Phone.FIRE);
    assertFalse(GameCanvas.musicEnabled);
    Phone.await("the music to stop", () -> on.getState() != Player.STARTED);
    assertTrue(Screen.paintOn(game).images.contains("73,33"));
    Phone.press(Phone.FIRE);
    assertTrue(GameCanvas.musicEnabled);
    awaitMusic();
  }

  @Test
  public void b_hostPauseReleasesTheMusicAndShowNotifyResumes() {
    // hideNotify sets musicPlayer to null; after a 250 ms settle, an unchanged frameCount over 300
    // ms shows the loop has stopped.
    game.hideNotify();
    assertNull(game.musicPlayer);
    Phone.pause(250);
    long frame = game.frameCount;
    Phone.pause(300);
    assertEquals(frame, game.frameCount);
    game.showNotify();
    Phone.await("the loop", () -> game.frameCount > frame);
    awaitMusic();
  }
}
