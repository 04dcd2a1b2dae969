/*
 * Checks the help, about and scoring screens through the emulated game, and TextPaginator directly
 * on /res/rules.txt. No method order is fixed, so each screen test starts from the title and
 * returns to it (state 21).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/* The text screens of title items 3, 4 and 5, and the paging rules they rest on. */
public class TextTest {
  private static GameCanvas game;

  @BeforeClass
  public static void start() {
    game = Phone.startAtTitle();
  }

  @Test
  public void helpPagesForwardWrapsAndReturnsToTitle() {
    // Help has four pages; LEFT_SOFT turns them, the heading is drawn on page 1 only, and
    // RIGHT_SOFT leaves.
    Phone.choose(game, 3, Phone.FIRE);
    Phone.awaitState(game, 41);
    assertEquals(4, game.pageCount);
    Vector<String> page = Screen.paint(game);
    assertTrue(page.contains("HOW TO PLAY"));
    assertTrue(page.contains("1/4"));
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Screen.paint(game).contains("2/4"));
    assertFalse(Screen.paint(game).contains("HOW TO PLAY"));
    // Three more presses from page 2 pass page 4 and wrap to 1.
    for (int i = 2; i <= 4; i++) {
      Phone.press(Phone.LEFT_SOFT);
    }
    assertEquals(1, game.pageIndex);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.awaitState(game, 21);
  }

  @Test
  public void aboutAndScoringShowTheirOwnSections() {
    // These items open with LEFT_SOFT, to states 42 and 43.
    Phone.choose(game, 4, Phone.LEFT_SOFT);
    Phone.awaitState(game, 42);
    assertTrue(Screen.paint(game).contains("ABOUT"));
    Phone.press(Phone.RIGHT_SOFT);
    Phone.awaitState(game, 21);
    Phone.choose(game, 5, Phone.LEFT_SOFT);
    Phone.awaitState(game, 43);
    assertTrue(Screen.paint(game).contains("SCORING"));
    Phone.press(Phone.RIGHT_SOFT);
    Phone.awaitState(game, 21);
  }

  /**
   * Collects only the strings of one page, painted at 0,0.
   */
  private static Vector<String> lines(TextPaginator pager, int page) {
    Screen screen = new Screen();
    pager.paintAligned(screen, page, 0, 0, 1);
    return screen.strings;
  }

  @Test
  public void sectionIsChosenByTagAndBrokenAtLineAndPageMarks() {
    // Section 1 at a page height of 150 splits into two pages: "first" and "second" on page 1 and
    // "third" on page 2.
    TextPaginator pager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
    pager.loadText("/res/rules.txt", 1, null);
    pager.layout(Font.getDefaultFont(), 1, 196, 150);
    assertEquals(2, pager.pageCount);
    assertEquals("[first, second]", lines(pager, 1).toString());
    assertEquals("[third]", lines(pager, 2).toString());
  }

  @Test
  public void longLinesWrapAtWordsWithinTheWidth() {
    Font font = Font.getDefaultFont();
    TextPaginator pager = new TextPaginator(font.getHeight(), 1);
    // Section 4 is 40 "sky" then "end"; at width 100 every line but the last fits and would not
    // fit one more word, and joining the trimmed lines with spaces rebuilds the text, so no word
    // is lost or split.
    pager.loadText("/res/rules.txt", 4, null);
    pager.layout(font, 1, 100, 1000);
    Vector<String> lines = lines(pager, 1);
    assertTrue(lines.size() > 3);
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.elementAt(i).trim();
      if (i + 1 < lines.size()) {
        assertTrue(line, font.stringWidth(line) <= 100);
        assertTrue(line, font.stringWidth(line + " sky") > 100);
      }
      all.append(line).append(i + 1 < lines.size() ? " " : "");
    }
    StringBuffer expected = new StringBuffer();
    for (int i = 0; i < 40; i++) {
      expected.append("sky ");
    }
    assertEquals(expected.append("end").toString(), all.toString());
  }
}
