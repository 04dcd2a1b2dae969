/*
 * Sprite that drifts sideways toward random target positions. updateState picks a new target x and
 * a direction. Each move call steps left, right or straight with step as its second argument, and
 * picks a new target once posX equals the current one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Mover extends Sprite {
  public int step;
  public int delay;
  public int startPos;
  public int travel;

  public int boundWidth;
  public int boundHeight;

  public int fallTimer = 600;

  public boolean paused = false;

  public int hitIndex = -1;
  private int state;
  /**
   * Holds the x that updateState chose; state 1 means move left, 2 means right and 3 means no
   * sideways move.
   */
  private int target;

  public boolean hit;
  public int ageTicks;

  public int type;
  public int colour;
  public int size;
  public boolean leader;

  public Mover(Image image, int width, int height, Canvas canvas, byte[][] animFrameTable) {
    super(image, width, height, canvas, animFrameTable);
    boundWidth = width;
    boundHeight = height;
  }

  public final void updateState() {
    // The upper bound keeps the sprite's width inside a 208-pixel span.
    target = GameCanvas.randomInt(0, 208 - this.boundWidth);
    if (target < posX) {
      state = 1;
    } else if (target > posX) {
      state = 2;
    } else if (target == posX) {
      state = 3;
    }
  }

  public final void move() {
    // state starts at 0, which matches no case, so move does nothing until updateState has run.
    switch (state) {
      case 1:
        if (posX == target) {
          updateState();
        } else {
          move(-1, step);
        }
        break;
      case 2:
        if (posX == target) {
          updateState();
        } else {
          move(1, step);
        }
        break;
      case 3:
        move(0, step);
        break;
    }
  }
}
