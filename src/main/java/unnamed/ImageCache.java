/*
 * Keeps a static registry of image paths, each keyed by a hash of part of its path, and reads
 * animation files that refer to images by those hashes. register must be called for every image
 * before load, because load marks the images an animation uses and loadImages then creates only
 * the marked ones. Loaded animations are also collected in resources. clear drops all images,
 * marks and animations. readShort and readInt decode little-endian values and are shared with
 * Animation.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {
  private static Vector names = new Vector();
  private static Vector ids = new Vector();
  public static Vector images = new Vector();
  private static boolean[] loaded;
  private static int count = 0;
  private static ImageCache instance = new ImageCache();
  public static Vector resources = new Vector();

  private ImageCache() {
  }

  public static final void register(String path) {
    names.addElement(path);
    // Only the text after the last character 47 and before the last character 46 is hashed, so two
    // paths that share that text get the same key and indexOf finds the first.
    Integer hashKey = new Integer(hash(path.substring(path.lastIndexOf(47) + 1, path.lastIndexOf(46))));
    ids.addElement(hashKey);
    images.addElement(null);
    ++count;
    // Each call allocates a new array and drops earlier marks, so all registration must happen
    // before any load.
    loaded = new boolean[count];
  }

  public static final Animation load(String path) {
    try {
      InputStream resourceAsStream = instance.getClass().getResourceAsStream(path);
      // Skips a 9-byte header; the larger buffer is only scratch space.
      resourceAsStream.read(new byte[512], 0, 9);
      short offsetX = readShort(resourceAsStream);
      short offsetY = readShort(resourceAsStream);
      short width = readShort(resourceAsStream);
      short height = readShort(resourceAsStream);
      short originX = offsetX;
      short originY = offsetY;
      short tableSize;
      // Each table entry is one key byte followed by a 4-byte hash, and the hash is mapped to its
      // registered index, which Animation matches by the key byte.
      byte[][] indexTable = new byte[tableSize = readShort(resourceAsStream)][];

      for (int i = 0; i < tableSize; ++i) {
        indexTable[i] = new byte[2];
        resourceAsStream.read(indexTable[i], 0, 1);
        Integer hashKey = new Integer(readInt(resourceAsStream));
        // An unregistered hash gives -1, the array access throws, and load returns null.
        int index = ids.indexOf(hashKey);
        loaded[index] = true;
        // The cast keeps only the low 8 bits, and Animation masks the value back into 0–255.
        indexTable[i][1] = (byte) index;
      }

      Animation anim = new Animation(indexTable, resourceAsStream, originX, originY, width, height);
      resourceAsStream.close();
      resources.addElement(anim);
      return anim;
    } catch (Exception ex) {
      System.out.println("555555555~~~~bad");
      System.out.println(ex);
      return null;
    }
  }

  public static final void loadImages() {
    for (int i = 0; i < count; ++i) {
      // Entries that no load marked stay null, and a failed createImage also leaves null.
      if (loaded[i]) {
        try {
          images.setElementAt(Image.createImage((String) names.elementAt(i)), i);
        } catch (Exception ex) {
          System.out.println("mei tu pian a !!!");
        }
      }
    }
  }

  public static final void clear() {
    for (int i = 0; i < count; ++i) {
      images.setElementAt(null, i);
      loaded[i] = false;
    }

    resources.removeAllElements();
  }

  public static final int hash(String key) {
    int h = 0;
    for (int index = 0; index < key.length(); ++index) {
      // Computes h = h*33 + char; for "ab" this gives 97, then 97*33 + 98 = 3299.
      h = (h << 5) + h + (key.charAt(index) & 0xFFFF);
    }
    return h;
  }

  public static final short readShort(InputStream stream) {
    byte[] buf = new byte[2];
    try {
      stream.read(buf, 0, 2);
    } catch (Exception e) {
    }
    // Little-endian, so bytes 0x34 then 0x12 give 0x1234; bytes the read did not fill stay 0.
    return (short) ((buf[1] << 8 & 0xFF00) + (buf[0] & 0xFF));
  }

  public static final int readInt(InputStream stream) {
    byte[] buf = new byte[4];
    try {
      stream.read(buf, 0, 4);
    } catch (Exception e) {
    }
    return (buf[3] << 24 & 0xFF000000) + (buf[2] << 16 & 0xFF0000) + (buf[1] << 8 & 0xFF00) + (buf[0] & 0xFF);
  }
}
