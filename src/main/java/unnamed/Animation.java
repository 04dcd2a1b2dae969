/*
 * Holds one animation set read from a binary stream and draws its frames with MIDP drawRegion. The
 * constructor reads three tables in order: source rectangles inside shared images, groups of parts
 * built from those rectangles, and animations whose pieces place a group at an offset with flip
 * bits. draw finds the group named by the current animation and frame number and passes it to
 * drawParts. drawParts applies the animation's flip, the piece's flip and each part's own flip,
 * with bit 0 for a horizontal mirror and bit 1 for a vertical one. Images come from
 * ImageCache.images, so ImageCache.loadImages must have filled them before drawing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
  /**
   * Each entry is the x, y, width and height of a source rectangle inside an image.
   */
  public short[][] regions;
  /**
   * parts[group][part] holds an image index, a region index, flip bits 0–3, and an x and y offset
   * within the group.
   */
  public short[][][] parts;
  /**
   * Width and height of each group, used to mirror part positions inside it.
   */
  public short[][] sizes;
  /**
   * frames[anim][frameNo] holds x and y less the constructor offsets, a third stored value, flip
   * bits 0–3 and a group index.
   */
  public short[][][] frames;
  public int[] order;
  /**
   * One flip value 0–3 per animation, applied to the whole drawn piece.
   */
  public short[] flips;
  /**
   * width and height give the box an animation is mirrored within when its flip bits are set.
   */
  public int width;
  public int height;
  public int animIndex;
  public int frameNo;
  public boolean hidden = false;

  /**
   * Reads little-endian shorts through ImageCache.readShort, so the stream must already sit just
   * past the header and frame table that ImageCache.load consumes.
   */
  public Animation(byte[][] frameTable, InputStream stream, int offsetX, int offsetY, int width, int height) {
    this.width = width;
    this.height = height;
    byte[] readBuf = new byte[16];
    short regionCount = ImageCache.readShort(stream);
    regions = new short[regionCount][];

    for (int regionIndex = 0; regionIndex < regionCount; ++regionIndex) {
      regions[regionIndex] = new short[4];
      regions[regionIndex][0] = ImageCache.readShort(stream);
      regions[regionIndex][1] = ImageCache.readShort(stream);
      regions[regionIndex][2] = ImageCache.readShort(stream);
      regions[regionIndex][3] = ImageCache.readShort(stream);
    }

    short groupCount = ImageCache.readShort(stream);
    parts = new short[groupCount][][];
    sizes = new short[groupCount][];

    for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
      short partCount = ImageCache.readShort(stream);
      sizes[groupIndex] = new short[2];
      sizes[groupIndex][0] = ImageCache.readShort(stream);
      sizes[groupIndex][1] = ImageCache.readShort(stream);
      parts[groupIndex] = new short[partCount][];

      for (int partIndex = 0; partIndex < partCount; ++partIndex) {
        parts[groupIndex][partIndex] = new short[5];

        try {
          // Only the second of these two bytes is matched against the first column of frameTable.
          stream.read(readBuf, 0, 2);
        } catch (Exception e) {
        }

        // If no table row matches, the part falls back to image index 0.
        byte tableValue = 0;

        for (int tableIndex = 0; tableIndex < frameTable.length; ++tableIndex) {
          if (frameTable[tableIndex][0] == readBuf[1]) {
            tableValue = frameTable[tableIndex][1];
            break;
          }
        }

        // The mask stops a table byte above 127 from becoming a negative index; for example, byte
        // -3 becomes 253.
        parts[groupIndex][partIndex][0] = (short) (tableValue & 0xFF);
        parts[groupIndex][partIndex][1] = ImageCache.readShort(stream);
        // The mask keeps flip values in 0–3 so the switches in drawParts always hit a case.
        parts[groupIndex][partIndex][2] = (short) (ImageCache.readShort(stream) & 3);
        parts[groupIndex][partIndex][3] = ImageCache.readShort(stream);
        parts[groupIndex][partIndex][4] = ImageCache.readShort(stream);
      }
    }

    short frameCount = ImageCache.readShort(stream);
    frames = new short[frameCount][][];
    order = new int[frameCount];
    flips = new short[frameCount];

    for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
      // order starts as the identity mapping 0, 1, 2 and so on.
      order[frameIndex] = frameIndex;
      short pieceCount = ImageCache.readShort(stream);
      flips[frameIndex] = (short) (ImageCache.readShort(stream) & 3);
      frames[frameIndex] = new short[pieceCount][];

      for (int pieceIndex = 0; pieceIndex < pieceCount; ++pieceIndex) {
        frames[frameIndex][pieceIndex] = new short[5];
        // Subtracting the offsets makes piece coordinates relative to the animation origin; a
        // stored 30 with offsetX 10 gives 10.
        frames[frameIndex][pieceIndex][0] = (short) (ImageCache.readShort(stream) - offsetX);
        frames[frameIndex][pieceIndex][1] = (short) (ImageCache.readShort(stream) - offsetY);
        frames[frameIndex][pieceIndex][2] = ImageCache.readShort(stream);
        frames[frameIndex][pieceIndex][3] = (short) (ImageCache.readShort(stream) & 3);
        frames[frameIndex][pieceIndex][4] = ImageCache.readShort(stream);
      }
    }
  }

  private void drawParts(int x, int y, int groupIndex, Graphics graphics, int flip) {
    // The clip is reset to a fixed 1000 by 1000 area so a clip left by earlier drawing does not
    // cut the parts.
    graphics.setClip(0, 0, 1000, 1000);
    // Mirrors the piece position within width and height; with flip 1, width 40, piece x 5 and
    // group width 10, the group's left edge lands at x + 40 - 5 - 10 = x + 25.
    switch (flip) {
      case 0:
        x += frames[animIndex][frameNo][0];
        y += frames[animIndex][frameNo][1];
        break;
      case 1:
        x = x + width - frames[animIndex][frameNo][0] - sizes[frames[animIndex][frameNo][4]][0];
        y += frames[animIndex][frameNo][1];
        break;
      case 2:
        x += frames[animIndex][frameNo][0];
        y = y + height - frames[animIndex][frameNo][1] - sizes[frames[animIndex][frameNo][4]][1];
        break;
      case 3:
        x = x + width - frames[animIndex][frameNo][0] - sizes[frames[animIndex][frameNo][4]][0];
        y = y + height - frames[animIndex][frameNo][1] - sizes[frames[animIndex][frameNo][4]][1];
        break;
    }

    // XOR makes equal bits cancel, so animation flip 1 with piece flip 1 draws unmirrored before
    // the part's own flip is added.
    int combined = flip ^ frames[animIndex][frameNo][3];
    short frameFlip = frames[animIndex][frameNo][3];

    for (int partIndex = 0; partIndex < parts[groupIndex].length; ++partIndex) {
      int drawX = 0;
      int drawY = 0;
      // Part positions are mirrored by the piece's flip alone, inside the group's size, and the
      // region's width or height is subtracted so the mirrored part keeps its extent.
      switch (frameFlip) {
        case 0:
          drawX = x + parts[groupIndex][partIndex][3];
          drawY = y + parts[groupIndex][partIndex][4];
          break;
        case 1:
          drawX = x + sizes[groupIndex][0] - parts[groupIndex][partIndex][3] - regions[parts[groupIndex][partIndex][1]][2];
          drawY = y + parts[groupIndex][partIndex][4];
          break;
        case 2:
          drawX = x + parts[groupIndex][partIndex][3];
          drawY = y + sizes[groupIndex][1] - parts[groupIndex][partIndex][4] - regions[parts[groupIndex][partIndex][1]][3];
          break;
        case 3:
          drawX = x + sizes[groupIndex][0] - parts[groupIndex][partIndex][3] - regions[parts[groupIndex][partIndex][1]][2];
          drawY = y + sizes[groupIndex][1] - parts[groupIndex][partIndex][4] - regions[parts[groupIndex][partIndex][1]][3];
          break;
      }

      Image image = (Image) ImageCache.images.elementAt(parts[groupIndex][partIndex][0]);
      // Maps the flip bits to MIDP transforms: 1 is TRANS_MIRROR (horizontal), 2 is
      // TRANS_MIRROR_ROT180 (vertical), 3 is TRANS_ROT180 (both); anchor 20 is top-left.
      switch (combined ^ parts[groupIndex][partIndex][2]) {
        case 0:
          graphics.drawRegion(image, regions[parts[groupIndex][partIndex][1]][0], regions[parts[groupIndex][partIndex][1]][1], regions[parts[groupIndex][partIndex][1]][2], regions[parts[groupIndex][partIndex][1]][3], 0, drawX, drawY, 20);
          break;
        case 1:
          graphics.drawRegion(image, regions[parts[groupIndex][partIndex][1]][0], regions[parts[groupIndex][partIndex][1]][1], regions[parts[groupIndex][partIndex][1]][2], regions[parts[groupIndex][partIndex][1]][3], 2, drawX, drawY, 20);
          break;
        case 2:
          graphics.drawRegion(image, regions[parts[groupIndex][partIndex][1]][0], regions[parts[groupIndex][partIndex][1]][1], regions[parts[groupIndex][partIndex][1]][2], regions[parts[groupIndex][partIndex][1]][3], 1, drawX, drawY, 20);
          break;
        case 3:
          graphics.drawRegion(image, regions[parts[groupIndex][partIndex][1]][0], regions[parts[groupIndex][partIndex][1]][1], regions[parts[groupIndex][partIndex][1]][2], regions[parts[groupIndex][partIndex][1]][3], 3, drawX, drawY, 20);
          break;
      }
    }
  }

  /**
   * Uses the current animIndex and frameNo fields, and draws nothing while hidden is set.
   */
  public final void draw(int x, int y, Graphics graphics) {
    if (!hidden) {
      drawParts(x, y, frames[animIndex][frameNo][4], graphics, flips[animIndex]);
    }
  }

  /**
   * Stores the animation and frame before drawing, so later draw calls repeat this frame.
   */
  public final void drawFrame(int x, int y, Graphics graphics, int animIndex, int frameNo) {
    this.animIndex = animIndex;
    this.frameNo = frameNo;
    draw(x, y, graphics);
  }
}
