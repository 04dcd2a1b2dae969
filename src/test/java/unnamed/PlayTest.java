/*
 * Plays one emulated game in name order: a starts it from the title, and later tests stop the loop
 * with hideNotify, lay out the sky by hand, then run it again with showNotify or call
 * checkLevelClear directly. stopLoop, clearSky, item and catchAt are the shared set-up, and items
 * are type 8 Movers cut from the game's sprite sheet with a chosen size and colour. The tests
 * cover moving and catching onto targets or into the trail, items landing, bursts and scoring,
 * special items and the values a level-up changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* New game, play, scoring and rounds, and the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  private static GameCanvas game;

  @BeforeClass
  public static void start() {
    game = Phone.startAtTitle();
  }

  /* Stops the game loop between two frames, so that a test can lay out the sky. */
  private static void stopLoop() {
    // Polls frameCount every 250 ms until it holds still, so the last frame has finished before
    // the caller edits the game's vectors.
    game.hideNotify();
    long frame;
    do {
      frame = game.frameCount;
      Phone.pause(250);
    } while (frame != game.frameCount);
  }

  /* Empties the sky, lets no new item in, and puts the player at x, y. */
  private static void clearSky(int x, int y) {
    stopLoop();
    // 2^30 keeps new items from spawning, and emptying the four vectors leaves only what the test
    // adds.
    game.spawnInterval = 1 << 30;
    game.enemies.removeAllElements();
    game.trail.removeAllElements();
    game.placedItems.removeAllElements();
    game.allSprites.removeAllElements();
    game.player.setPosition(x, y);
  }

  private static Mover item(int x, int y, int size, int colour) {
    // One 16 by 16 frame region at 0,72 of the sheet; type 8 is the ordinary item the tests catch.
    Mover item = new Mover(game.spriteSheet, 16, 16, game, new byte[][] { { 0, 72 } });
    item.type = 8;
    item.size = size;
    item.colour = colour;
    item.setPosition(x, y);
    return item;
  }

  /* Puts an item under the player at x, y and catches it with fire. */
  private static void catchAt(Mover item, int x, int y) {
    stopLoop();
    game.player.setPosition(x, y);
    game.enemies.addElement(item);
    game.showNotify();
    // The press lasts past a frame, so the contact is resolved before the check that the item has
    // left the sky.
    Phone.press(Phone.FIRE);
    assertFalse(game.enemies.contains(item));
  }

  private static void paintOnImage() {
    Graphics g = Image.createImage(208, 208).getGraphics();
    game.paint(g);
  }

  @Test
  public void a_newGameShowsLoadingScreenThenPlay() {
    Phone.press(Phone.FIRE);
    Phone.awaitState(game, 40);
    Phone.await("the loaded game", () -> game.menuReady);
    assertTrue(Screen.paint(game).contains("Catch the items,"));
    assertTrue(Screen.paint(game).contains("press confirm key"));
    Phone.press(Phone.FIRE);
    Phone.awaitState(game, 31);
    // A new game's play screen draws four strings, here 5, 3, 1 and 0.
    assertEquals("[5, 3, 1, 0]", Screen.paint(game).toString());
    assertEquals(3, game.targets.size());
    paintOnImage();
  }

  @Test
  public void b_keysMoveThePlayerAndCatchItemsOntoTargetsOrIntoTheChain() {
    clearSky(100, 100);
    game.showNotify();
    // Holding RIGHT for 300 ms moves the player right and sets mode 1; key '7' moves it left and
    // down and sets mode 0.
    Phone.hold(Phone.RIGHT, 300);
    assertTrue(game.player.posX > 100);
    assertEquals(1, game.player.mode);
    int x = game.player.posX;
    int y = game.player.posY;
    Phone.press('7');
    assertTrue(game.player.posX < x && game.player.posY > y);
    assertEquals(0, game.player.mode);

    clearSky(100, 100);
    // An item caught over a free target goes into placedItems with that target's index; the target
    // is marked hit and its frame changes from 1 to 0.
    Mover target = (Mover) game.targets.elementAt(0);
    Mover placed = item(target.posX, target.posY, 6, 1);
    catchAt(placed, target.posX, target.posY);
    assertTrue(game.placedItems.contains(placed));
    assertEquals(0, placed.hitIndex);
    assertTrue(target.hit);
    assertEquals(0, target.frameOrder[0]);

    // No target is under 186,180, so the caught item joins the trail.
    Mover chained = item(190, 190, 6, 2);
    catchAt(chained, 186, 180);
    assertTrue(game.trail.contains(chained));
    paintOnImage();

    // fallTimer 2 lets the placed item drop back into the sky; its target is freed and shows frame
    // 1 again.
    placed.fallTimer = 2;
    Phone.await("the placed item back in the sky", () -> game.enemies.contains(placed));
    assertFalse(target.hit);
    assertEquals(1, target.frameOrder[0]);

    /* Two items reach the floor in the same tick: each counts once and leaves the sky. */
    stopLoop();
    // Two items on row 207, the last of the 208-pixel screen, start moving with step 1;
    // enemiesLeft must drop by exactly 2 and stay there 300 ms later, so neither is counted twice.
    short left = game.enemiesLeft;
    Mover falling = item(100, 207, 6, 3);
    Mover beside = item(140, 207, 6, 3);
    for (Mover each : new Mover[] { falling, beside }) {
      each.step = 1;
      each.updateState();
      game.enemies.addElement(each);
    }
    game.showNotify();
    Phone.await("the items on the floor", () -> game.enemiesLeft == left - 2);
    assertFalse(game.enemies.contains(falling));
    assertFalse(game.enemies.contains(beside));
    Phone.pause(300);
    assertEquals(left - 2, game.enemiesLeft);
  }

  @Test
  public void c_filledTargetsBurstAndScoreAndAFullChainEndsTheLevel() {
    clearSky(100, 100);
    // Sizes 5, 6, 7 and colours 1, 2, 3 fill all three targets: that scores 200, replaces the
    // targets and queues three bursts in allSprites, which painting every 30 ms drains.
    Object firstTarget = game.targets.elementAt(0);
    int score = game.score;
    for (int i = 0; i < 3; i++) {
      Mover target = (Mover) game.targets.elementAt(i);
      catchAt(item(target.posX, target.posY, 5 + i, 1 + i), target.posX, target.posY);
    }
    assertEquals(score + 200, game.score);
    assertNotSame(firstTarget, game.targets.elementAt(0));
    assertEquals(3, game.allSprites.size());
    while (game.allSprites.size() > 0) {
      paintOnImage();
      Phone.pause(30);
    }

    // With levelCountdown 0, three items caught into the trail (itemsPerRound is 3) end the level:
    // level 2, state 39, then play again.
    game.levelCountdown = 0;
    for (int i = 0; i < 3; i++) {
      catchAt(item(190, 190, 6, 4), 186, 180);
    }
    assertEquals(2, game.level);
    assertEquals(39, game.state);
    paintOnImage();
    Phone.awaitState(game, 31);
  }

  @Test
  public void d_everyBurstAnimationHasSixFrames() {
    // Four colours by big, plant and small; each must draw frames 0 to 5 without throwing.
    Animation[] bursts = { game.redBig, game.redPlant, game.redSmall, game.yellowBig, game.yellowPlant, game.yellowSmall,
        game.lanBig, game.lanPlant, game.lanSmall, game.greenBig, game.greenPlant, game.greenSmall };
    Graphics g = Image.createImage(208, 208).getGraphics();
    for (int i = 0; i < bursts.length; i++) {
      assertNotNull(bursts[i]);
      for (int frame = 0; frame < 6; frame++) {
        bursts[i].drawFrame(100, 100, g, 0, frame);
      }
    }
  }

  @Test
  public void e_chainScoresBySizeNeighbourColoursAndLevel() {
    clearSky(100, 100);
    // The total is written as 20 + 30 + 40 + 10 for sizes 5, 6, 7 in colours 1, 1, 2 at level 3;
    // play goes on in state 31, the trail empties and levelCountdown drops from 5 to 4.
    game.level = 3;
    game.itemsPerRound = 3;
    game.levelCountdown = 5;
    game.score = 0;
    game.trail.addElement(item(0, 0, 5, 1));
    game.trail.addElement(item(0, 0, 6, 1));
    game.trail.addElement(item(0, 0, 7, 2));
    game.checkLevelClear();
    assertEquals(20 + 30 + 40 + 10, game.score);
    assertEquals(31, game.state);
    assertEquals(0, game.trail.size());
    assertEquals(4, game.levelCountdown);
  }

  @Test
  public void f_specialItemsAndColourCountsSwitchState() {
    clearSky(100, 100);
    game.levelCountdown = 20;
    // A special of type 9 to 13 between two items switches to state 23 + type, that is 32 to 36.
    for (int type = 9; type <= 13; type++) {
      game.state = 31;
      Mover special = item(0, 0, 0, 0);
      special.type = type;
      game.trail.addElement(item(0, 0, 6, 1));
      game.trail.addElement(special);
      game.trail.addElement(item(0, 0, 6, 1));
      game.checkLevelClear();
      assertEquals(23 + type, game.state);
    }
    // A trail of count items all in colour 3, with itemsPerRound equal to count, gives state 28 +
    // count, again 32 to 36.
    for (int count = 4; count <= 8; count++) {
      game.state = 31;
      game.itemsPerRound = (byte) count;
      for (int i = 0; i < count; i++) {
        game.trail.addElement(item(0, 0, 6, 3));
      }
      game.checkLevelClear();
      assertEquals(28 + count, game.state);
    }
    game.itemsPerRound = 3;
    // Running in state 32 sets the player's speed to 6; state 36 clears the sky and returns to 31.
    game.state = 32;
    game.showNotify();
    Phone.await("the faster player", () -> game.player.speed == 6);
    stopLoop();
    game.enemies.addElement(item(50, 50, 6, 1));
    game.state = 36;
    game.showNotify();
    Phone.awaitState(game, 31);
    assertEquals(0, game.enemies.size());
  }

  @Test
  public void g_levelUpMakesTheGameHarder() {
    // From these values one level-up gives spawnInterval 40 to 37, spawn chances 9 to 11 and 19 to
    // 23, enemiesLeft 10 from enemiesTotal 5, itemsPerRound 3 to 4 with one target each, stageSub
    // 0 to 1 and levelCountdown 7.
    clearSky(100, 100);
    game.level = 2;
    game.levelCountdown = 0;
    game.spawnInterval = 40;
    game.leftSpawnChance = 9;
    game.rightSpawnChance = 19;
    game.stage = 1;
    game.stageSub = 0;
    game.enemiesTotal = 5;
    game.enemiesLeft = 5;
    game.itemsPerRound = 3;
    for (int i = 0; i < 3; i++) {
      game.trail.addElement(item(0, 0, 6, 1 + i));
    }
    game.checkLevelClear();
    assertEquals(3, game.level);
    assertEquals(7, game.levelCountdown);
    assertEquals(4, game.itemsPerRound);
    assertEquals(4, game.targets.size());
    assertEquals(37, game.spawnInterval);
    assertEquals(11, game.leftSpawnChance);
    assertEquals(23, game.rightSpawnChance);
    assertEquals(10, game.enemiesLeft);
    assertEquals(1, game.stageSub);
    assertEquals(39, game.state);
  }
}
