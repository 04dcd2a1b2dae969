/*
 * Records what game.paint draws, so tests can check screen text and image places without a real
 * display: drawString keeps the string, drawImage keeps "x,y", the font calls keep a font for text
 * measuring, and the other drawing calls do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A Graphics that keeps the strings and the places of the images painted on it, and ignores the rest. */
public final class Screen extends Graphics {
  public final Vector<String> strings = new Vector<String>();
  public final Vector<String> images = new Vector<String>();
  /**
   * Starts as the default font, so getFont has a font before the game sets one.
   */
  private Font font = Font.getDefaultFont();

  public static Vector<String> paint(GameCanvas game) {
    return paintOn(game).strings;
  }

  /**
   * Each call paints into a new Screen, so its vectors hold one frame only.
   */
  public static Screen paintOn(GameCanvas game) {
    Screen screen = new Screen();
    game.paint(screen);
    return screen;
  }

  public void drawString(String s, int x, int y, int anchor) {
    strings.addElement(s);
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public void setColor(int rgb) {
  }

  public void fillRect(int x, int y, int width, int height) {
  }

  public void setClip(int x, int y, int width, int height) {
  }

  public void drawImage(Image image, int x, int y, int anchor) {
    images.addElement(x + "," + y);
  }

  public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
  }

  public void drawRect(int x, int y, int width, int height) {
  }
}
