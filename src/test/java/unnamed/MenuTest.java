/*
 * Drives one emulated game through the in-game menu, save and continue, the exit dialog, name
 * entry, the high-score table and game over, with tests run in name order so that each starts
 * where the previous one stopped. The static game and savedTargets are shared: b saves a game and
 * keeps its target positions, and c continues it and compares them. e writes the high score that h
 * reads back, and g adds four lower scores. startGame and targets read the canvas fields directly,
 * and scores reads the record store in its comparator's order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* In-game menu, save and continue, exit dialog, name entry, high scores, game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  private static GameCanvas game;
  /**
   * Target positions as x, y pairs, taken in b just before saving and compared after continuing in
   * c.
   */
  private static int[] savedTargets;

  @BeforeClass
  public static void start() {
    game = Phone.startAtTitle();
  }

  /**
   * Chooses a title item with FIRE, waits for state 40 and the loaded flag, then presses FIRE
   * again to reach state 31; spawnInterval of 2^30 keeps new items out so the counts the tests
   * check stay fixed.
   */
  private static void startGame(int item) {
    Phone.choose(game, item, Phone.FIRE);
    Phone.awaitState(game, 40);
    Phone.await("the loaded game", () -> game.menuReady);
    Phone.press(Phone.FIRE);
    Phone.awaitState(game, 31);
    game.spawnInterval = 1 << 30;
  }

  /**
   * Flattens the targets into x0, y0, x1, y1 and so on, in vector order, so three targets give six
   * ints.
   */
  private static int[] targets() {
    int[] positions = new int[game.targets.size() * 2];
    for (int i = 0; i < game.targets.size(); i++) {
      positions[2 * i] = ((Mover) game.targets.elementAt(i)).posX;
      positions[2 * i + 1] = ((Mover) game.targets.elementAt(i)).posY;
    }
    return positions;
  }

  private static Vector<String> scores(ScoreStore store) throws Exception {
    Vector<String> rows = new Vector<String>();
    // No filter and the store's own comparator, so rows come out in table order; each record is a
    // UTF name followed by an int score, joined as "name score".
    RecordEnumeration e = store.scores.enumerateRecords(null, store.scoreComparator, false);
    while (e.hasNextElement()) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
      rows.addElement(in.readUTF() + " " + in.readInt());
    }
    return rows;
  }

  @Test
  public void a_continueWithNoSaveStartsAFreshGame() {
    // With no saved record, continue gives level 1, score 0, five enemies left and three targets.
    startGame(1);
    assertEquals(1, game.level);
    assertEquals(0, game.score);
    assertEquals(5, game.enemiesLeft);
    assertEquals(3, game.targets.size());
  }

  @Test
  public void b_inGameMenuResumesSavesAndLeavesForTheTitle() throws Exception {
    // LEFT_SOFT opens the menu (state 22); UP from item 0 wraps to 2 and DOWN wraps back to 0, so
    // the menu has three items, and FIRE on item 0 resumes.
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(22, game.state);
    Phone.press(Phone.UP);
    assertEquals(2, game.menuIndex);
    Phone.press(Phone.DOWN);
    assertEquals(0, game.menuIndex);
    Phone.press(Phone.FIRE);
    assertEquals(31, game.state);

    // Distinct values, so c can tell a restored field from a default one.
    game.score = 1234;
    game.level = 4;
    game.enemiesLeft = 7;
    game.itemsPerRound = 5;
    game.stage = 2;
    savedTargets = targets();
    // Item 1 saves and stays in play; the level store then holds exactly one record.
    Phone.press(Phone.LEFT_SOFT);
    Phone.choose(game, 1, Phone.FIRE);
    assertEquals(31, game.state);
    assertEquals(1, game.records.levelStore.getNumRecords());

    // Item 2 leaves for the title, which starts with item 0 selected.
    Phone.press(Phone.LEFT_SOFT);
    Phone.choose(game, 2, Phone.FIRE);
    Phone.awaitState(game, 21);
    assertEquals(0, game.menuIndex);
  }

  @Test
  public void c_continueRestoresTheSavedGame() {
    // Continue now finds the record and restores every field set in b, with the targets in the
    // same places.
    startGame(1);
    assertEquals(4, game.level);
    assertEquals(1234, game.score);
    assertEquals(7, game.enemiesLeft);
    assertEquals(5, game.itemsPerRound);
    assertEquals(2, game.stage);
    assertArrayEquals(savedTargets, targets());
  }

  @Test
  public void d_exitDialogNoResumesAndYesGoesToNameEntryOnAHighScore() {
    // RIGHT_SOFT opens the exit dialog (state 44); RIGHT and LEFT move exitChoice between 1 and 0,
    // and LEFT_SOFT on choice 0 resumes play.
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(44, game.state);
    Phone.press(Phone.RIGHT);
    assertEquals(1, game.exitChoice);
    Phone.press(Phone.LEFT);
    assertEquals(0, game.exitChoice);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(31, game.state);

    // LEFT_SOFT on choice 1 ends the game; 1234 beats an empty table, so name entry (state 38)
    // follows.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(38, game.state);
  }

  @Test
  public void e_nameEntryPicksDeletesAndSavesLetters() throws Exception {
    // The cursor starts at row 0, column 0: UP wraps to row 3 and LEFT to column 4, and RIGHT and
    // DOWN wrap back.
    Phone.press(Phone.UP);
    assertEquals(3, game.cursorRow);
    Phone.press(Phone.LEFT);
    assertEquals(4, game.cursorCol);
    Phone.press(Phone.RIGHT);
    assertEquals(0, game.cursorCol);
    Phone.press(Phone.DOWN);
    assertEquals(0, game.cursorRow);
    // Four picks along row 0, at columns 0 to 3, leave the three-byte name as 0, 1, 3.
    for (int letter = 0; letter < 4; letter++) {
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
    }
    assertArrayEquals(new byte[] { 0, 1, 3 }, game.nameChars);
    // RIGHT_SOFT deletes the last letter, leaving -1 in its place.
    Phone.press(Phone.RIGHT_SOFT);
    assertArrayEquals(new byte[] { 0, 1, -1 }, game.nameChars);
    // Paints name entry onto an offscreen 208 by 208 image, the emulated screen's size.
    game.paint(Image.createImage(208, 208).getGraphics());
    // LEFT_SOFT stores the name and shows the table (state 37); "AB+20" is letters 0 and 1, then
    // stage 2 and sub-stage 0 as encodeName writes them (see i).
    Phone.press(Phone.LEFT_SOFT);
    Phone.awaitState(game, 37);
    assertEquals("[AB+20 1234]", scores(game.records).toString());
  }

  @Test
  public void f_highScoreTableRunsItsLightsAndAnyKeyReturns() {
    // Keeps the first value of each animTable row; a change in row 0 or 1 shows the table's lights
    // are running.
    short[] lights = new short[game.animTable.length];
    for (int i = 0; i < lights.length; i++) {
      lights[i] = game.animTable[i][0];
    }
    Phone.await("the lights to run", () -> game.animTable[0][0] != lights[0] || game.animTable[1][0] != lights[1]);
    game.paint(Image.createImage(208, 208).getGraphics());
    // Any key returns to the title; item 6 opens the table from there, and LEFT_SOFT leaves it.
    Phone.press(Phone.FIRE);
    Phone.awaitState(game, 21);
    Phone.choose(game, 6, Phone.FIRE);
    Phone.awaitState(game, 37);
    game.paint(Image.createImage(208, 208).getGraphics());
    Phone.press(Phone.LEFT_SOFT);
    Phone.awaitState(game, 21);
  }

  @Test
  public void g_gameOverWithoutAHighScoreReturnsToTheTitle() {
    // saveScore takes only a name and stores the score last passed to isHighScore, which is why h
    // finds C+10 with 100 to 103.
    assertTrue(game.records.isHighScore(0));
    for (int i = 0; i < 4; i++) {
      game.records.isHighScore(100 + i);
      game.records.saveScore("C+10");
    }
    // Item 0 starts a new game, and enemiesLeft 0 ends it at score 0, below every row of the now
    // full table, so game over (45, then 46) goes to the title with no name entry.
    startGame(0);
    game.enemiesLeft = 0;
    Phone.awaitState(game, 45);
    assertTrue(Screen.paint(game).contains("GAME OVER"));
    Phone.awaitState(game, 46);
    Phone.awaitState(game, 21);
  }

  @Test
  public void h_highScoresKeepTheTopFiveByScoreThenName() throws Exception {
    ScoreStore store = game.records;
    // Five rows, highest first: 100 only equals the lowest and is refused, 101 beats it and pushes
    // 100 out, and the tie at 101 is ordered by name, B before C.
    assertEquals("[AB+20 1234, C+10 103, C+10 102, C+10 101, C+10 100]", scores(store).toString());
    assertFalse(store.isHighScore(100));
    assertTrue(store.isHighScore(101));
    store.saveScore("B+10");
    assertEquals("[AB+20 1234, C+10 103, C+10 102, B+10 101, C+10 101]", scores(store).toString());
  }

  @Test
  public void i_namesAndScoresAreEncodedForTheTable() {
    game.stage = 3;
    game.stageSub = 2;
    // Letter bytes 0 and 25 become A and Z up to the -1, then "+", stage 3 and stageSub 2;
    // decodeName gives the letters for true and the two digits for false; encodeScore lists the
    // digits of 305 first to last, padded with -1 to nine.
    assertEquals("AZ+32", game.encodeName(new byte[] { 0, 25, -1 }));
    assertArrayEquals(new byte[] { 0, 25 }, game.decodeName("AZ+32", true));
    assertArrayEquals(new byte[] { 3, 2 }, game.decodeName("AZ+32", false));
    assertArrayEquals(new byte[] { 3, 0, 5, -1, -1, -1, -1, -1, -1 }, game.encodeScore(305));
  }
}
