/*
 * Tests Mover and RegionSprite on their own, with no sprite sheet or game, so nothing is drawn.
 * mover builds a sprite with two frame regions and a type, and target adds an 8 by 8 hit box inset
 * by 4 with frame order 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/* The sprite rules that play rests on: contacts, catching, and how items move. */
public class SpriteTest {
  private static Mover mover(int x, int y, int width, int height, int type) {
    Mover mover = new Mover(null, width, height, null, new byte[][] { { 0, 0 }, { 16, 0 } });
    mover.setPosition(x, y);
    mover.type = type;
    return mover;
  }

  private static Mover target(int x, int y) {
    Mover target = mover(x, y, 16, 16, 0);
    target.setHitBox(4, 4, 8, 8);
    target.setFrameOrder(new int[] { 1 });
    return target;
  }

  @Test
  public void collisionNeedsOverlapOnBothAxesAndCountsTouchingEdges() {
    // Boxes of 10 at 10,10 cover 10 to 20 with edges counted: 20,20 touches at a corner and
    // collides, 21 misses on either axis. A target's hit box starts 4 in, so at y 17 it covers 21
    // to 29 and misses, and at 16 it starts at 20 and touches.
    Mover a = mover(10, 10, 10, 10, 8);
    assertTrue(a.collidesWith(mover(15, 15, 10, 10, 8)));
    assertTrue(a.collidesWith(mover(20, 20, 10, 10, 8)));
    assertTrue(mover(15, 15, 10, 10, 8).collidesWith(a));
    assertFalse(a.collidesWith(mover(21, 10, 10, 10, 8)));
    assertFalse(a.collidesWith(mover(10, 21, 10, 10, 8)));
    assertFalse(a.collidesWith(target(10, 17)));
    assertTrue(a.collidesWith(target(10, 16)));
  }

  @Test
  public void fireCatchesOntoAFreeTargetElseIntoTheChain() {
    RegionSprite player = new RegionSprite(null, 12, 22, null, new byte[][] { { 102, 25 } });
    player.setPosition(100, 100);
    Vector<Mover> sky = new Vector<Mover>();
    Vector<Mover> chain = new Vector<Mover>();
    Vector<Mover> targets = new Vector<Mover>();
    Vector<Mover> placed = new Vector<Mover>();
    targets.addElement(target(0, 0));
    targets.addElement(target(100, 100));
    // Nothing in the sky gives false.
    assertFalse(player.resolveContacts(sky, chain, targets, placed));

    // An item over target 1 at 100,100 is placed there: hitIndex 1, target hit, frame 0.
    Mover item = mover(102, 102, 16, 16, 8);
    sky.addElement(item);
    assertTrue(player.resolveContacts(sky, chain, targets, placed));
    assertEquals(item, placed.elementAt(0));
    assertEquals(1, item.hitIndex);
    assertTrue(targets.elementAt(1).hit);
    assertEquals(0, targets.elementAt(1).frameOrder[0]);

    // With the player at 0,0 only the type 9 special is touched, and it joins the chain while
    // target 0 stays free; back at 100,100 the other item finds target 1 already hit and joins the
    // chain, leaving one placed item and an empty sky.
    Mover onHitTarget = mover(102, 102, 16, 16, 8);
    Mover special = mover(0, 0, 16, 16, 9);
    sky.addElement(onHitTarget);
    player.setPosition(0, 0);
    sky.addElement(special);
    assertTrue(player.resolveContacts(sky, chain, targets, placed));
    assertEquals(special, chain.elementAt(0));
    assertFalse(targets.elementAt(0).hit);
    player.setPosition(100, 100);
    assertTrue(player.resolveContacts(sky, chain, targets, placed));
    assertEquals(onHitTarget, chain.elementAt(1));
    assertEquals(1, placed.size());
    assertEquals(0, sky.size());
  }

  @Test
  public void itemsDriftToRandomColumnsWhileFalling() {
    // Starts 24 pixels left of the screen with step 2: each move shifts x by at most 1 and either
    // falls 2 or keeps y, counted as a turn; x never passes 184 (208 - 24) and is back on screen
    // after 30 moves.
    Mover item = mover(-24, 0, 24, 24, 8);
    item.step = 2;
    item.updateState();
    int turns = 0;
    for (int i = 0; i < 2000; i++) {
      int x = item.posX;
      int y = item.posY;
      item.move();
      assertTrue(Math.abs(item.posX - x) <= 1);
      if (item.posY == y) {
        turns++;
      } else {
        assertEquals(y + 2, item.posY);
      }
      assertTrue(item.posX <= 208 - 24);
      if (i > 30) {
        assertTrue(item.posX >= 0);
      }
    }
    assertTrue(turns > 0);
  }
}
