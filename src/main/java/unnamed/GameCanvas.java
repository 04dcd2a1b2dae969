/*
 * Runs a falling-item game on a 208 by 208 canvas, steered by one state byte that run, paint and
 * keyPressed all switch on. keyPressed runs on the event thread and mostly sets state or records
 * the held key. The game thread's run advances the state once per frame, applies the key through
 * updateInput and handleMove, repaints synchronously and sleeps out frameDelay. Items fall in
 * enemies, handleMove passes the item vectors to player.resolveContacts, and checkLevelClear
 * scores a full trail, picks power-up states and raises the level. The loading state must run
 * initGame before play, since it builds the vectors and images that play reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStoreException;

import src.SkyMain;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Single generator behind randomInt, so spawns, target spots, backgrounds and border-light
   * phases all draw from one sequence.
   */
  public static final Random RANDOM = new Random();

  /**
   * Null until playMusic builds one; releaseMusic closes it and sets it back to null so the next
   * playMusic starts a fresh player.
   */
  public Player musicPlayer = null;
  /**
   * Static music switch flipped by title-menu entry 2. playMusic reads it on every paint of the
   * title and play states, so a change takes effect on the next frame, and drawStartMenu uses it
   * to pick the label band shown for that entry.
   */
  public static boolean musicEnabled = true;

  /**
   * Called from paint on every title and play frame, so it returns at once when the player has
   * already started. A player in any other state, such as one stopped by pauseMusic, is dropped
   * and rebuilt from the MIDI resource, so the music restarts from the beginning instead of
   * resuming. When music is switched off, a running player is only stopped. Every exception is
   * swallowed, so a missing or unplayable resource leaves the game silent rather than stopping the
   * frame.
   */
  public final void playMusic()
  {
    try
    {
      if (musicEnabled) {
        if ((this.musicPlayer != null) && (this.musicPlayer.getState() == Player.STARTED)) {
          return;
        }
        if ((this.musicPlayer != null) && (this.musicPlayer.getState() != Player.STARTED)) {
          this.musicPlayer = null;
        }
        if (this.musicPlayer == null)
        {
          this.musicPlayer = Manager.createPlayer(getClass()
            .getResourceAsStream("/welkin.mid"), "audio/midi");

          // The player must be realized before getControl can return its VolumeControl. Level 100
          // is the top of that control's 0 to 100 scale, and a loop count of -1 repeats the tune
          // without end.
          this.musicPlayer.realize();

          VolumeControl vc = (VolumeControl)this.musicPlayer
            .getControl("VolumeControl");
          vc.setLevel(100);
          this.musicPlayer.setLoopCount(-1);
          this.musicPlayer.start();
        }
      } else if ((this.musicPlayer != null) && (this.musicPlayer.getState() == Player.STARTED)) {
        pauseMusic();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Stops playback but keeps the Player, whose state is then no longer STARTED, so the next
   * playMusic call replaces it with a new one. Its only caller, playMusic, reaches it after
   * checking that the player is non-null.
   */
  public final void pauseMusic(){
    try {
      this.musicPlayer.stop();
    }
    catch (MediaException e) {
      e.printStackTrace();
    }
  }
  /**
   * Called from hideNotify and once the game loop ends; it stops and closes the player and forgets
   * it. The early return lets it be called again when nothing is playing.
   */
  public final void releaseMusic(){
    if (musicPlayer == null) {
      return;
    }
    try {
      musicPlayer.stop();
      musicPlayer.close();
      musicPlayer = null;
    }
    catch (MediaException e) {
      e.printStackTrace();
    }
  }

  /**
   * Frames between spawns, used as frameCount modulo this value, so it must stay above zero. It
   * starts at 40, and each level-up takes 3 while it is above 15: 40, 37, ... 16, 13, where it
   * stops.
   */
  public int spawnInterval = 0;
  /**
   * Target length of one frame in milliseconds. run sleeps away whatever the frame's work left of
   * it, so 100 gives roughly ten frames a second.
   */
  public int frameDelay = 0;
  /**
   * Enemies move only on frames where frameCount is a multiple of this: 1 moves them every frame,
   * and the slow state sets 3 so they move every third frame.
   */
  public int moveInterval = 0;
  /**
   * Step copied into each new enemy as it spawns; the slow-state expiry and restoreItemSpeed also
   * write it back into every live enemy.
   */
  public int itemSpeed = 0;
  /**
   * Pixels the player moves per frame while a direction key is held; the speed state adds 2 for
   * its duration.
   */
  public int playerSpeed = 0;
  /**
   * Cumulative thresholds on spawnEnemy's 0 to 99 side roll. With the starting 9 and 19, rolls 0-9
   * enter from the left, 10-19 from the right and 20-99 from the top. Each level-up widens both
   * while the left one is under 25.
   */
  public byte leftSpawnChance = 0;
  public byte rightSpawnChance = 0;
  /**
   * Shown on the stage intro. stageSub counts up and rolls over into stage at 3, and
   * checkLevelClear never raises stage past 8.
   */
  public byte stage = 0;
  public byte stageSub = 0;
  public boolean running = true;
  /**
   * run's outer loop lasts while running is true, and its frame loop while active is true. active
   * is volatile because showNotify and hideNotify write it from the event thread while the game
   * thread reads it.
   */
  public volatile boolean active = true;
  /**
   * Incremented once at the start of every frame. Timed states store a future value of it in
   * stateTimer, and blinking effects test it with modulo.
   */
  public long frameCount = 0L;

  /**
   * Main sheet, loaded with the title images. releaseMenuImages leaves it in place because the
   * player, the falling items and several menu markers are cut from it.
   */
  public Image spriteSheet = null;
  /**
   * Sheet for the five power-up items, loaded by initGame.
   */
  public Image specialSheet;
  public RegionSprite player;
  /**
   * Holds only the item being built inside spawnEnemy.
   */
  public Mover currentSprite;
  /**
   * Falling items in play. run moves them and removes plain items once they reach floorY;
   * handleMove passes this vector and the next three to player.resolveContacts.
   */
  public Vector enemies;
  /**
   * Items drawn joined by green lines that end at the player; checkLevelClear scores the trail
   * once it holds itemsPerRound entries.
   */
  public Vector trail;
  /**
   * Placement markers laid out by initTargets or loadGame, one per item needed this round.
   */
  public Vector targets;
  /**
   * Items sitting on targets. Each counts its fallTimer down in updatePlacedItems and drops back
   * into enemies at zero, freeing its target.
   */
  public Vector placedItems;
  public Thread gameThread;
  /**
   * keyPressed stores the game action and raw code and sets keyHeld; updateInput then replays
   * handleMove on every frame until keyReleased. keyLocked makes the FIRE action act once per
   * press.
   */
  public boolean keyHeld = false;
  public int gameAction = 0;
  public int keyCode = 0;
  public boolean keyLocked = false;

  /**
   * enemiesLeft falls by one each time a plain item reaches floorY, and zero ends the game.
   * enemiesTotal is the count a level starts with, and the gap between the two decides stage
   * progress.
   */
  public short baseEnemyCount = 0;
  public short enemiesLeft = 0;
  public short enemiesTotal = 0;

  /**
   * itemsPerRound is both the number of targets laid out and the trail length that triggers
   * scoring. levelCountdown counts the scored trails left in the level: starting at 8, the level
   * ends when it goes below zero, after the ninth trail.
   */
  public byte itemsPerRound = 0;
  public byte levelCountdown = 0;
  public int score = 0;
  public short level = 0;

  /**
   * Per-colour tallies for the trail being scored, colours 1 to 3 at indices 0 to 2, cleared after
   * each trail.
   */
  public byte[] clearCounts = null;
  /**
   * Per-item bonus for a scored trail, 5 for each level past the first.
   */
  public int bonusBase = 0;
  /**
   * Set once a power-up in the trail has chosen the next state, so later power-ups and the colour
   * tallies of the same trail do not replace it.
   */
  public boolean pendingState = false;
  /**
   * Cursor for both the title menu, 0 to 7, and the pause menu, 0 to 2. The loading state also
   * reads it to tell a new game (0) from a continued one (1).
   */
  public int menuIndex = 0;

  /**
   * Current screen and mode, switched on by run, paint and keyPressed alike: 20 logo, 21 title, 22
   * pause menu, 23 quit, 31 normal play, 32 to 36 the power-up states, 37 records, 38 name entry,
   * 39 stage intro, 40 loading, 41 to 43 text pages, 44 exit question, 45 and 46 game over.
   */
  public byte state = 0;
  /**
   * Y at which a falling plain item counts as missed; 208 is the bottom of the play area.
   */
  public int floorY = 0;
  /**
   * -1 when empty. Otherwise run removes the enemy at this index after its move pass and sets it
   * back to -1.
   */
  public int removeIndex = 0;
  /**
   * Frame number at which the current timed state ends.
   */
  public long stateTimer = 0L;
  /**
   * Each flag is true while its timed state is idle. The first frame of that state sees true,
   * starts a timer and clears the flag, and expiry sets it again. The other power-up states set
   * the remaining flags back to true.
   */
  public boolean shiftReady = false; public boolean pauseReady = false; public boolean slowReady = false; public boolean speedReady = false; public boolean introReady = false;
  /**
   * Values saved when the speed or slow state starts, so they can be put back; -1 means nothing is
   * saved.
   */
  public int savedItemSpeed = 0; public int savedSpeed = 0;
  /**
   * frameStart is read at the top of each frame, and frameTime is the frame's work time, measured
   * against frameDelay.
   */
  public long frameStart = 0L; public long frameTime = 0L;

  /**
   * Cleared-item animations, one per colour and size, drawn by drawSpriteStack with each item's
   * ageTicks as the frame.
   */
  public Animation redBig = null; public Animation redPlant = null;
  public Animation redSmall = null; public Animation yellowBig = null;
  public Animation yellowPlant = null; public Animation yellowSmall = null;
  public Animation lanBig = null; public Animation lanPlant = null;
  public Animation lanSmall = null; public Animation greenBig = null;
  public Animation greenPlant = null; public Animation greenSmall = null;

  /**
   * Items playing their cleared animation. checkLevelClear appends to it and marks the first item
   * as leader; updateSpecials ages leaders and removes them.
   */
  public Vector allSprites = null;
  public SkyMain midlet;
  /**
   * Toggled on every drawPlayer call to alternate between two regions of the sprite sheet drawn
   * behind the player.
   */
  public byte blinkState = 0;

  /**
   * Record store wrapper. Its scoreEnum and levelEnum enumerations are walked and reset by the
   * record screen and by loadGame.
   */
  public ScoreStore records = null;

  /**
   * Four logo images, loaded by the logo state and dropped once it ends.
   */
  public Image[] logoImages = new Image[4];
  public int logoIndex = 0;
  /**
   * 4 by 7 grid of letter values 0 to 27 in reading order. Values of 26 and up are not drawn,
   * which leaves row 3 with columns 0 to 4, and the cursor rules in keyPressed steer around the
   * two blank cells.
   */
  public byte[][] letterGrid;
  /**
   * Three name slots holding letter values, -1 for empty. cursorPos is the slot being written;
   * cursorRow and cursorCol are the grid cell.
   */
  public byte[] nameChars;
  public byte cursorRow;
  public byte cursorCol;
  public byte cursorPos;
  /**
   * 0 selects No and 1 selects Yes in the exit dialog.
   */
  public byte exitChoice = 0;
  /**
   * Player position frozen when the game ends; drawPlayer uses it during the falling state.
   */
  public int savedX;
  public int savedY;
  public Image titleBackground;
  public Image titleSparkA;
  public Image titleSparkB;
  public Image menuItemImage;
  public Image menuCursorImage;
  public Image gameBackground;
  public Image menuMarker;
  public Image companyLogo;
  public Image letterImage;
  public Image menuBackground;
  public Image stageBar;
  public Image scoreIcon;
  public Image targetImage;
  public Image spinIcon;
  public Image skyImage;
  public Image cloudImage;
  public Image hudIconTopLeft;
  public Image hudIconTopRight;
  public Image hudIconBottomLeft;
  public Image hudIconBottomRight;
  /**
   * Tables from loadTable; each row is the x, y, width and height of one piece inside a source
   * image.
   */
  public short[][] spriteTable;
  public short[][] frameTable;
  /**
   * Loaded here so the glyphs exist before initTables reloads them with the same id.
   */
  public short[][] glyphTable = loadTable(17);
  public short[][] digitTable;
  public short[][] menuItemTable;
  /**
   * 44 border lights; each row holds a frame index, x and y.
   */
  public short[][] animTable;
  /**
   * titleReloadPending asks the title state to reload its images on the game thread. titleReady
   * keeps paint from drawing the title until those images exist, and menuReady lets FIRE leave the
   * loading screen.
   */
  public boolean titleReloadPending = false; public boolean titleReady = true; public boolean menuReady = false;
  /**
   * Pager for the text pages; pageIndex runs from 1 to pageCount.
   */
  public TextPaginator textPager;
  public int pageCount = -1; public byte pageIndex = -1;
  /**
   * menuPending makes the loading state build the game only once per visit; deathPending marks the
   * first frame of each game-over phase.
   */
  public boolean menuPending = true;
  public boolean deathPending = false;

  /**
   * Goes full screen, registers the cleared-item images with ImageCache ahead of the loads in
   * initGame, opens the score store, and starts the game thread in the logo state.
   */
  public GameCanvas(SkyMain parent)
  {
    super.setFullScreenMode(true);
    this.midlet = parent;

    ImageCache.register("/res/b2.png");
    ImageCache.register("/res/b3.png");

    ImageCache.register("/res/g2.png");
    ImageCache.register("/res/g3.png");

    ImageCache.register("/res/r2.png");
    ImageCache.register("/res/r3.png");

    ImageCache.register("/res/y2.png");
    ImageCache.register("/res/y3.png");
    ImageCache.register("/res/b1.png");

    ImageCache.register("/res/g1.png");
    ImageCache.register("/res/r1.png");
    ImageCache.register("/res/y1.png");
    this.records = new ScoreStore(this);
    this.state = 20;
    this.gameThread = new Thread(this);
    this.gameThread.start(); }

  /**
   * Picks one of twelve sky images at random; numbers 1 to 6 pair with the first cloud strip and 7
   * to 12 with the second. Called by initGame and on each level-up.
   */
  public final void loadBackground() {
    int num = randomInt(1, 12);
    try {
      this.skyImage = Image.createImage(new StringBuffer().append("/res/xingzuo/").append(Integer.toString(num)).append(".png").toString());
      if (num <= 6)
        this.cloudImage = Image.createImage("/res/xingzuo/beijing_1.png");
      else
        this.cloudImage = Image.createImage("/res/xingzuo/beijing_2.png");
    }
    catch (IOException e) {
      System.out.println("fuck");
    }
  }

  /**
   * Resets every game value to its level-1 start, loads the play images, rebuilds the vectors,
   * places the player and the first targets, and loads the tables and background. The loading
   * state runs it after releaseGame, and loadGame may then overwrite the values. initPlayer uses
   * spriteSheet, which comes from loadMenuImages, not from here.
   */
  public final void initGame() {
    this.spawnInterval = 40;
    this.frameDelay = 100;
    this.moveInterval = 1;
    this.itemSpeed = 1;
    this.playerSpeed = 4;
    this.leftSpawnChance = 9;
    this.rightSpawnChance = 19;
    this.stage = 1;
    this.stageSub = 0;
    this.keyHeld = false;
    this.keyLocked = false;

    this.baseEnemyCount = 5;
    this.enemiesLeft = this.baseEnemyCount;
    this.enemiesTotal = this.baseEnemyCount;

    this.itemsPerRound = 3;
    this.levelCountdown = 8;
    this.score = 0;
    this.level = 1;
    this.clearCounts = new byte[4];
    this.bonusBase = 0;
    this.pendingState = false;
    this.menuIndex = 0;
    this.removeIndex = -1;

    // The chained assignment sets all five timed-state flags to idle.
    this.shiftReady = (this.pauseReady = this.slowReady = this.speedReady = this.introReady = true);
    this.savedItemSpeed = (this.savedSpeed = -1);
    try
    {
      // Image load failures are ignored, leaving that field as it was.
      this.specialSheet = Image.createImage("/res/sprite_2.png");

      this.menuBackground = Image.createImage("/res/13.png");
      this.stageBar = Image.createImage("/res/14.png");
      this.targetImage = Image.createImage("/res/18.png");
      this.hudIconTopLeft = Image.createImage("/res/aa.png");
      this.hudIconTopRight = Image.createImage("/res/bb.png");
      this.hudIconBottomLeft = Image.createImage("/res/cc.png");
      this.hudIconBottomRight = Image.createImage("/res/dd.png");
    }
    catch (IOException e) {
    }
    this.floorY = 208;

    this.enemies = new Vector();
    this.trail = new Vector();
    this.targets = new Vector();
    this.placedItems = new Vector();
    this.allSprites = new Vector();
    initPlayer();
    // initTargets needs both the new vectors and targetImage, so it comes after them.
    initTargets();

    this.greenSmall = ImageCache.load("/res/green_small.sfb");
    this.greenPlant = ImageCache.load("/res/green_plant.sfb");
    this.lanSmall = ImageCache.load("/res/lan_small.sfb");
    this.lanPlant = ImageCache.load("/res/lan_plant.sfb");
    this.redSmall = ImageCache.load("/res/red_small.sfb");
    this.redPlant = ImageCache.load("/res/red_plant.sfb");
    this.yellowSmall = ImageCache.load("/res/yellow_small.sfb");
    this.yellowPlant = ImageCache.load("/res/yellow_plant.sfb");

    this.greenBig = ImageCache.load("/res/green_big.sfb");
    this.lanBig = ImageCache.load("/res/lan_big.sfb");
    this.redBig = ImageCache.load("/res/red_big.sfb");
    this.yellowBig = ImageCache.load("/res/yellow_big.sfb");
    ImageCache.loadImages();

    this.titleReloadPending = false;
    this.spriteTable = loadTable(14);

    loadBackground();
    loadOptionsMenuImages();

    loadLetters();
    initTables();
  }

  /**
   * Drops the play vectors, play images, animations and several tables and clears ImageCache, so a
   * following initGame starts from nothing. spriteSheet and the glyph, digit, frame and light
   * tables are kept.
   */
  public final void releaseGame() {
    this.enemies = 
      (this.trail = (this.targets = 
      (this.placedItems = 
      (this.allSprites = null))));
    this.specialSheet = 
      (this.menuBackground = 
      (this.stageBar = 
      (this.targetImage = null)));
    ImageCache.clear();
    this.greenSmall = 
      (this.greenPlant = 
      (this.lanSmall = 
      (this.lanPlant = 
      (this.redSmall = 
      (this.redPlant = 
      (this.yellowSmall = 
      (this.yellowPlant = 
      (this.greenBig = 
      (this.lanBig = 
      (this.redBig = 
      (this.yellowBig = null)))))))))));
    this.spriteTable = null;
    this.cloudImage = 
      (this.skyImage = 
      (this.gameBackground = 
      (this.spinIcon = 
      (this.letterImage = 
      (this.scoreIcon = 
      (this.menuItemImage = 
      (this.menuCursorImage = null)))))));
    this.menuItemTable = null;
  }

  /**
   * Clearing keyHeld on both show and hide stops a key held across a hide from moving the player
   * on return.
   */
  public final void showNotify() {
    this.keyHeld = false;
    this.active = true;
  }

  /**
   * Clearing active ends the frame loop until showNotify, and the music player is released rather
   * than paused.
   */
  public final void hideNotify() {
    this.keyHeld = false;
    this.active = false;

    releaseMusic();
  }

  /**
   * Builds the player from one 12 by 22 frame of spriteSheet at (102, 25), puts it at the centre
   * of the 208 screen and gives it playerSpeed. Mode 0 is the one that moving left sets.
   */
  public final void initPlayer()
  {
    byte[][] frame = { { 102, 25 } };
    this.player = new RegionSprite(this.spriteSheet, 12, 22, this, frame);
    this.player.setFrameOrder(new int[1]);
    this.player.setOffset(11, 11);

    this.player.setPositionFromOffset(104, 104);
    this.player.speed = this.playerSpeed;
    this.player.mode = 0;
  }

  public final void drawEnemies(Graphics g) {
    for (int i = 0; i < this.enemies.size(); i++)
      ((Mover)this.enemies.elementAt(i)).draw(g);
  }

  public final void drawTargets(Graphics g) {
    for (int i = 0; i < this.targets.size(); i++)
      ((Mover)this.targets.elementAt(i)).draw(g);
  }

  public final void initTargets() {
    // Each row bounds one area as minimum x, maximum x, minimum y and maximum y.
    int[][] spawnAreas = { { 30, 50, 30, 50 }, { 80, 95, 40, 65 }, { 125, 140, 35, 50 }, { 35, 55, 90, 115 }, { 110, 135, 80, 110 }, { 35, 50, 160, 175 }, { 85, 100, 125, 150 }, { 120, 140, 165, 175 } };

    int[] usedAreas = new int[8];
    for (int i = 0; i < usedAreas.length; i++)
      usedAreas[i] = -1;
    // Two frames, at (0, 0) and (16, 0) of targetImage; new targets show the second.
    byte[][] selectionFrames = { new byte[2], { 16, 0 } };

    // Items resting on old targets go back to falling before the targets are replaced.
    for (int i = 0; i < this.placedItems.size(); i++)
      this.enemies.addElement(this.placedItems.elementAt(i));
    this.placedItems.removeAllElements();
    this.targets.removeAllElements();

    int count = 0;
    // Draws area numbers until itemsPerRound distinct areas are used. The loop ends only if
    // itemsPerRound is at most 8, the number of areas.
    while (count < this.itemsPerRound)
    {
      int choice = randomInt(0, 7);

      // Each spawn area is used at most once per round.
      for (int i = 0; (i < usedAreas.length) && 
        (usedAreas[i] != choice); i++)
      {
        // The inner loop reached the first empty slot without meeting the choice, so the area is
        // free: record it and place one target at a random point inside it. Meeting the choice
        // ends the inner loop with nothing placed, and a new draw follows.
        if (usedAreas[i] == -1) {
          usedAreas[i] = choice;

          int x = randomInt(spawnAreas[choice][0], spawnAreas[choice][1]);
          int y = randomInt(spawnAreas[choice][2], spawnAreas[choice][3]);

          Mover target = new Mover(this.targetImage, 16, 16, this, selectionFrames);
          target.setPosition(x, y);
          target.setFrameOrder(new int[] { 1 });
          // An 8 by 8 hit box inset 4 pixels from each side of the 16 by 16 target.
          target.setHitBox(4, 4, 8, 8);
          this.targets.addElement(target);
          count++;
          break;
        }
      }
    }
  }

  /**
   * Connects the centres of consecutive trail items with lines, drawing each item after the line
   * into it, then joins the last item to the player's centre. 65280 is 0x00FF00, pure green.
   */
  public final void drawTrail(Graphics g) {
    g.setClip(0, 0, 208, 208);
    g.setColor(65280);
    for (int i = 0; i < this.trail.size(); i++) {
      if (i + 1 < this.trail.size()) {
        int x1 = ((Mover)this.trail.elementAt(i)).posX + ((Mover)this.trail.elementAt(i)).getWidth() / 2;
        int y1 = ((Mover)this.trail.elementAt(i)).posY + ((Mover)this.trail.elementAt(i)).getHeight() / 2;
        int x2 = ((Mover)this.trail.elementAt(i + 1)).posX + ((Mover)this.trail.elementAt(i + 1)).getWidth() / 2;
        int y2 = ((Mover)this.trail.elementAt(i + 1)).posY + ((Mover)this.trail.elementAt(i + 1)).getHeight() / 2;
        g.drawLine(x1, y1, x2, y2);
      }
      ((Mover)this.trail.elementAt(i)).draw(g);
    }
    g.setClip(0, 0, 208, 208);
    if (this.trail.size() > 0) {
      int x1 = ((Mover)this.trail.elementAt(this.trail.size() - 1)).posX + ((Mover)this.trail.elementAt(this.trail.size() - 1)).getWidth() / 2;
      int y1 = ((Mover)this.trail.elementAt(this.trail.size() - 1)).posY + ((Mover)this.trail.elementAt(this.trail.size() - 1)).getHeight() / 2;
      int x2 = this.player.posX + this.player.getWidth() / 2;
      int y2 = this.player.posY + this.player.getHeight() / 2;
      g.drawLine(x1, y1, x2, y2);
    }
  }

  /**
   * Four 13 by 13 icons sit in two rows 15 pixels apart at the left and right corners, with values
   * beside them. enemiesLeft and level are on the left; itemsPerRound and score are right-aligned
   * on the right (anchor 24, TOP|RIGHT).
   */
  public final void drawHud(Graphics g) {
    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);

    int offset = 2;
    g.setClip(offset, offset, 13, 13);
    g.drawImage(this.hudIconTopLeft, offset, offset, 20);
    g.setClip(208 - offset - 13, offset, 13, 13);
    g.drawImage(this.hudIconTopRight, 208 - offset - 13, offset, 20);
    g.setClip(offset, offset + 15, 13, 13);
    g.drawImage(this.hudIconBottomLeft, offset, offset + 15, 20);
    g.setClip(208 - offset - 13, offset + 15, 13, 13);
    g.drawImage(this.hudIconBottomRight, 208 - offset - 13, offset + 15, 20);
    g.setClip(0, 0, 208, 208);
    int x = offset + 15;
    // The remaining count blinks once it gets low.
    if (this.enemiesLeft <= 3) {
      // At or below the threshold, the count appears only on frames divisible by 3, one frame in
      // three.
      if (this.frameCount % 3L == 0L)
        g.drawString(Integer.toString(this.enemiesLeft), x, offset, 20);
    }
    else g.drawString(Integer.toString(this.enemiesLeft), x, offset, 20);

    g.drawString(Integer.toString(this.itemsPerRound), 208 - offset - 15, offset, 24);
    x = offset + 15;
    g.drawString(Integer.toString(this.level), x, offset + 15, 20);
    g.drawString(Integer.toString(this.score), 208 - offset - 15, offset + 15, 24);
  }

  /**
   * White background with the chosen logo centred (anchor 3 is HCENTER|VCENTER); index 1 also
   * overlays the fourth image at the top left.
   */
  public final void drawLogo(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, 208, 208);
    g.drawImage(this.logoImages[this.logoIndex], 104, 104, 3);
    if (this.logoIndex == 1)
      g.drawImage(this.logoImages[3], 0, 0, 20);
  }

  /**
   * Draws one of two regions of spriteSheet behind the player, switching on each call through
   * blinkState. Mode 0 clips the whole sheet; mode 1 uses drawRegion with transform 2, the MIDP
   * mirror, so the effect faces the other way. In state 46 the effect stays at savedX and savedY
   * while the player itself falls.
   */
  public final void drawPlayer(Graphics g)
  {
    switch (this.state) {
    case 46:
      if ((this.player.mode == 0) && (this.blinkState == 0)) {
        g.setClip(this.savedX - 2, this.savedY + 8, 18, 11);
        g.drawImage(this.spriteSheet, this.savedX - 2 - 100, this.savedY + 8, 20);
        this.blinkState = 1;
      } else if ((this.player.mode == 0) && (this.blinkState == 1)) {
        g.setClip(this.savedX - 4, this.savedY + 7, 22, 12);
        g.drawImage(this.spriteSheet, this.savedX - 4 - 98, this.savedY + 8 - 12, 20);
        this.blinkState = 0;
      } else if ((this.player.mode == 1) && (this.blinkState == 0)) {
        g.drawRegion(this.spriteSheet, 99, 0, 18, 11, 2, this.savedX - 2, this.savedY + 8, 20);
        this.blinkState = 1;
      } else if ((this.player.mode == 1) && (this.blinkState == 1)) {
        g.drawRegion(this.spriteSheet, 97, 10, 22, 12, 2, this.savedX - 4, this.savedY + 7, 20);
        this.blinkState = 0;
      }
      this.player.draw(g);
      break;
    default:
      if ((this.player.mode == 0) && (this.blinkState == 0)) {
        g.setClip(this.player.posX - 2, this.player.posY + 8, 18, 11);
        g.drawImage(this.spriteSheet, this.player.posX - 2 - 100, this.player.posY + 8, 20);
        this.blinkState = 1;
      } else if ((this.player.mode == 0) && (this.blinkState == 1)) {
        g.setClip(this.player.posX - 4, this.player.posY + 7, 22, 12);
        g.drawImage(this.spriteSheet, this.player.posX - 4 - 98, this.player.posY + 8 - 12, 20);
        this.blinkState = 0;
      } else if ((this.player.mode == 1) && (this.blinkState == 0)) {
        g.drawRegion(this.spriteSheet, 99, 0, 18, 11, 2, this.player.posX - 2, this.player.posY + 8, 20);
        this.blinkState = 1;
      } else if ((this.player.mode == 1) && (this.blinkState == 1)) {
        g.drawRegion(this.spriteSheet, 97, 10, 22, 12, 2, this.player.posX - 4, this.player.posY + 7, 20);
        this.blinkState = 0;
      }
      this.player.draw(g);
    }
  }

  /**
   * Checkerboard of 14-pixel squares, shifted up and left by 7 so the edge squares are cut in
   * half; delta flips each column so the colours alternate in both directions.
   */
  public final void drawNameEntry(Graphics g)
  {
    g.translate(-7, -7);
    int delta = 0;
    for (int i = 0; i < 16; i++)
    {
      if (delta == 0) {
        g.setColor(6473471);
        for (int j = 0; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        g.setColor(11856895);
        for (int j = 1; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        delta = 1;
      }
      else if (delta == 1) {
        g.setColor(11856895);
        for (int j = 0; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        g.setColor(6473471);
        for (int j = 1; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        delta = 0;
      }
    }
    g.translate(7, 7);
    g.setColor(0);
    g.drawString(new StringBuffer().append("Score: ").append(Integer.toString(this.score)).toString(), 104, 0, 17);
    g.drawString("enter your name: ", 104, 18, 17);
    // A grid value equals row * 7 + col, so the same number indexes glyphTable. Each cell is 25
    // pixels wide and 20 tall, starting at (5, 100).
    for (int row = 0; row < this.letterGrid.length; row++) {
      for (int col = 0; col < this.letterGrid[row].length; col++) {
        if (this.letterGrid[row][col] < 26) {
          int glyph = row * 7 + col;
          g.setClip(5 + col * 25, 100 + row * 20, this.glyphTable[glyph][2], this.glyphTable[glyph][3]);
          g.drawImage(this.letterImage, 5 + col * 25 - this.glyphTable[glyph][0], 100 + row * 20 - this.glyphTable[glyph][1], 20);
        }
      }
    }
    // Filled slots are drawn 20 pixels apart from x 60; empty slots (-1) are skipped.
    for (int i = 0; i < this.nameChars.length; i++) {
      if (this.nameChars[i] != -1) {
        g.setClip(60 + i * 20, 50, this.glyphTable[this.nameChars[i]][2], this.glyphTable[this.nameChars[i]][3]);
        g.drawImage(this.letterImage, 60 + i * 20 - this.glyphTable[this.nameChars[i]][0], 50 - this.glyphTable[this.nameChars[i]][1], 20);
      }
    }
    g.setColor(0);
    g.setClip(0, 0, 208, 208);
    // Outlines the selected letter at its glyph size, and the current name slot with a fixed 17 by
    // 15 box.
    g.drawRect(5 + this.cursorCol * 25, 100 + this.cursorRow * 20, this.glyphTable[this.cursorRow * 7 + this.cursorCol][2], this.glyphTable[this.cursorRow * 7 + this.cursorCol][3]);
    g.drawRect(60 + this.cursorPos * 20, 50, 17, 15);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, placing the two labels in the bottom
    // corners.
    g.drawString("delete", 208, 208, 40);
    g.drawString("save", 0, 208, 36);
  }

  /**
   * Loads the letter image and resets name entry: the grid is filled 0 to 27 row by row, all three
   * slots are emptied, and the cursors go to the first cell and slot.
   */
  public final void loadLetters()
  {
    try {
      this.letterImage = Image.createImage("/res/17.png");
    }
    catch (IOException e) {
    }
    this.letterGrid = new byte[4][7];
    this.nameChars = new byte[3];
    this.cursorCol = 0;
    this.cursorRow = 0;
    this.cursorPos = 0;
    byte letter = 0;
    for (int row = 0; row < this.letterGrid.length; row++) {
      for (int col = 0; col < this.letterGrid[row].length; col++) {
        this.letterGrid[row][col] = letter;
        letter++;
      }
    }
    for (int i = 0; i < this.nameChars.length; i++) {
      this.nameChars[i] = -1;
    }
  }

  /**
   * Builds a fresh pager on every paint and shows section 3 of word.txt. The footer changes from
   * the loading text to the confirm prompt once the loading state sets menuReady.
   */
  public final void drawLoading(Graphics g)
  {
    g.setColor(16632790);
    g.fillRect(0, 0, 208, 208);

    g.setColor(16537995);
    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    g.setFont(titleFont);
    TextPaginator titlePager = new TextPaginator(titleFont.getHeight(), 1);

    titlePager.loadText("/res/word.txt", 3, null);
    int areaH = 208 - titleFont.getHeight();
    titlePager.layout(titleFont, 1, 196, areaH);
    titlePager.paintAligned(g, 1, 6, 0, 3);
    Font hintFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(hintFont);
    if (!this.menuReady)
      g.drawString("loading...", 104, 208, 33);
    else
      g.drawString("press confirm key", 104, 208, 33);
  }

  /**
   * Shows page pageIndex of the pager built by keyPressed, with "page/count" at the bottom left
   * and "Resume" at the bottom right. drawAbout and drawScoring draw their own sections the same
   * way.
   */
  public final void drawHelp(Graphics g)
  {
    g.setColor(16632790);
    g.fillRect(0, 0, 208, 208);
    g.setColor(16537995);

    this.textPager.paintAligned(g, this.pageIndex, 6, 0, 3);
    g.drawString(new StringBuffer().append(Integer.toString(this.pageIndex)).append("/").append(Integer.toString(this.pageCount)).toString(), 0, 208, 36);
    g.drawString("Resume", 208, 208, 40);
  }

  public final void drawAbout(Graphics g)
  {
    g.setColor(16632790);
    g.fillRect(0, 0, 208, 208);
    g.setColor(16537995);

    this.textPager.paintAligned(g, this.pageIndex, 6, 0, 3);
    g.drawString(new StringBuffer().append(Integer.toString(this.pageIndex)).append("/").append(Integer.toString(this.pageCount)).toString(), 0, 208, 36);
    g.drawString("Resume", 208, 208, 40);
  }

  public final void drawScoring(Graphics g)
  {
    g.setColor(16632790);
    g.fillRect(0, 0, 208, 208);
    g.setColor(16537995);

    this.textPager.paintAligned(g, this.pageIndex, 6, 0, 3);
    g.drawString(new StringBuffer().append(Integer.toString(this.pageIndex)).append("/").append(Integer.toString(this.pageCount)).toString(), 0, 208, 36);
    g.drawString("Resume", 208, 208, 40);
  }

  /**
   * Same checkerboard as name entry, behind a centred question. The marker cut from spriteSheet
   * sits at x 50 for No and at x 91 for Yes.
   */
  public final void drawExitDialog(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 208, 208);
    g.translate(-7, -7);
    int delta = 0;
    for (int i = 0; i < 16; i++)
    {
      if (delta == 0) {
        g.setColor(6473471);
        for (int j = 0; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        g.setColor(11856895);
        for (int j = 1; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        delta = 1;
      }
      else if (delta == 1) {
        g.setColor(11856895);
        for (int j = 0; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        g.setColor(6473471);
        for (int j = 1; j < 16; j += 2)
          g.fillRect(14 * i, 14 * j, 14, 14);
        delta = 0;
      }
    }
    g.translate(7, 7);
    g.setColor(0);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    g.drawString("Do you want to exit ?", 104, 104, 65);
    g.drawString("No", 84, 124, 65);
    g.drawString("Yes", 124, 124, 65);
    int highlightX = 0;
    switch (this.exitChoice) {
    case 0:
      highlightX = 50;
      g.setClip(highlightX, 110, 10, 10);
      g.drawImage(this.spriteSheet, highlightX - 30, 110 - 114, 20);
      break;
    case 1:
      highlightX = 91;
      g.setClip(highlightX, 110, 10, 10);
      g.drawImage(this.spriteSheet, highlightX - 30, 110 - 114, 20);
    }

    g.setClip(0, 0, 208, 208);
    g.drawString("Confirm", 0, 208, 36);
  }

  /**
   * Dispatches on state. Play frames are drawn back to front: backdrop, targets, falling items,
   * trail, player, cleared animations, then the HUD. The pause menu and game-over screens reuse
   * that stack with their own top layer. Only the title state and states 31 to 35 and 46 call
   * playMusic.
   */
  public final void paint(Graphics g) {
    switch (this.state) {
    case 20:
      // The game thread loads the logos during this state, so painting waits until the first and
      // last ones are present.
      if ((this.logoImages[0] != null) && (this.logoImages[(this.logoImages.length - 1)] != null)) {
        drawLogo(g);
      }
      break;
    case 21:
      // titleReady is false while the game thread reloads the title images after the exit dialog.
      if (this.titleReady) {
        drawStartMenu(g);
      }

      playMusic();
      break;
    case 22:
      g.setColor(0);
      g.fillRect(0, 0, 208, 208);
      drawBackdrop(g);
      drawTargets(g);
      drawEnemies(g);
      drawTrail(g);
      drawPlayer(g);
      drawSpriteStack(g);
      g.setClip(0, 0, 208, 208);
      drawOptionsMenu(g);
      break;
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 46:
      g.setColor(0);
      g.fillRect(0, 0, 208, 208);
      drawBackdrop(g);
      drawTargets(g);
      drawEnemies(g);
      drawTrail(g);
      drawPlayer(g);
      drawSpriteStack(g);
      g.setClip(0, 0, 208, 208);
      drawHud(g);
      playMusic();
      break;
    case 37:
      drawRecordScreen(g);
      break;
    case 38:
      drawNameEntry(g);
      break;
    case 39:
      g.setColor(0);
      g.fillRect(0, 0, 208, 208);
      drawBackdrop(g);
      drawSpriteStack(g);
      g.setClip(0, 0, 208, 208);
      drawStageIntro(g);
      break;
    case 40:
      drawLoading(g);
      break;
    case 41:
      drawHelp(g);
      break;
    case 42:
      drawAbout(g);
      break;
    case 43:
      drawScoring(g);
      break;
    case 44:
      drawExitDialog(g);
      break;
    case 45:
      g.setColor(0);
      g.fillRect(0, 0, 208, 208);
      drawBackdrop(g);
      drawTargets(g);
      drawEnemies(g);
      drawTrail(g);
      drawPlayer(g);
      drawSpriteStack(g);
      g.setClip(0, 0, 208, 208);
      // Anchor 65 is HCENTER|BASELINE, centring the text on the screen.
      g.drawString("GAME OVER", 104, 104, 65);
      drawHud(g);
    }
  }

  /**
   * Builds the stage label from pieces of stageBar listed in spriteTable, centred as a group at y
   * 130, then draws stageSub + 1 markers. Stage 1 uses row 0 alone; stages 2 to 5 use row stage-1
   * followed by row 6; stages 6 and 7 use row stage+1 followed by row 9; stage 8 uses rows 5 and
   * 6.
   */
  public final void drawStageIntro(Graphics g)
  {
    g.drawImage(this.menuBackground, 0 + getWidth() / 2, 0 + getHeight() / 2, 3);
    int clipX;
    switch (this.stage) {
    case 1:
      clipX = (short)((getWidth() - this.spriteTable[(this.stage - 1)][2]) / 2);
      g.setClip(clipX, 130, this.spriteTable[(this.stage - 1)][2], this.spriteTable[(this.stage - 1)][3]);
      g.drawImage(this.stageBar, clipX - this.spriteTable[(this.stage - 1)][0], 130, 20);
      break;
    case 2:
    case 3:
    case 4:
    case 5:
      // Centres the two pieces by their combined width; for stage 3, rows 2 and 6 are laid side by
      // side.
      clipX = (short)((getWidth() - this.spriteTable[(this.stage - 1)][2] - this.spriteTable[6][2]) / 2);
      g.setClip(clipX, 130, this.spriteTable[(this.stage - 1)][2], this.spriteTable[(this.stage - 1)][3]);
      g.drawImage(this.stageBar, clipX - this.spriteTable[(this.stage - 1)][0], 130, 20);
      g.setClip(clipX + this.spriteTable[(this.stage - 1)][2], 130, this.spriteTable[6][2], this.spriteTable[6][3]);
      g.drawImage(this.stageBar, clipX + this.spriteTable[(this.stage - 1)][2] - this.spriteTable[6][0], 130, 20);
      break;
    case 6:
    case 7:
      clipX = (short)((getWidth() - this.spriteTable[(this.stage + 1)][2] - this.spriteTable[9][2]) / 2);
      g.setClip(clipX, 130, this.spriteTable[(this.stage + 1)][2], this.spriteTable[(this.stage + 1)][3]);
      g.drawImage(this.stageBar, clipX - this.spriteTable[(this.stage + 1)][0], 130, 20);
      g.setClip(clipX + this.spriteTable[(this.stage + 1)][2], 130, this.spriteTable[9][2], this.spriteTable[9][3]);
      g.drawImage(this.stageBar, clipX + this.spriteTable[(this.stage + 1)][2] - this.spriteTable[9][0], 130, 20);
      break;
    case 8:
      clipX = (short)((getWidth() - this.spriteTable[5][2] - this.spriteTable[6][2]) / 2);
      g.setClip(clipX, 130, this.spriteTable[5][2], this.spriteTable[5][3]);
      g.drawImage(this.stageBar, clipX - this.spriteTable[5][0], 130, 20);
      g.setClip(clipX + this.spriteTable[5][2], 130, this.spriteTable[6][2], this.spriteTable[6][3]);
      g.drawImage(this.stageBar, clipX + this.spriteTable[5][2] - this.spriteTable[6][0], 130, 20);
    }

    // Each row of 16-pixel markers is centred: on a 208-wide canvas, stageSub 1 draws two markers
    // starting at (208 - 32) / 2 = 88.
    if (this.stage != 8) {
      switch (this.stageSub) {
      case 0:
        clipX = (short)((getWidth() - 16) / 2);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);

        break;
      case 1:
        clipX = (short)((getWidth() - 32) / 2);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);
        clipX = (short)(clipX + 16);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);
        break;
      case 2:
        clipX = (short)((getWidth() - 48) / 2);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);
        clipX = (short)(clipX + 16);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);
        clipX = (short)(clipX + 16);
        g.setClip(clipX, 153, 16, 16);
        g.drawImage(this.spriteSheet, clipX - 48, 81, 20);
        break;
      }
    }
  }

  /**
   * Loads the record-screen images and tables, then gives each of the 44 border lights a random
   * starting frame from 0 to 3 and a fixed x, y position.
   */
  public final void initTables()
  {
    try
    {
      this.gameBackground = Image.createImage("/res/aaa.png");
      this.scoreIcon = Image.createImage("/res/15.png");
      this.letterImage = Image.createImage("/res/17.png");
      this.spinIcon = Image.createImage("/res/08.png");
    }
    catch (IOException e) {
    }
    this.animTable = new short[44][3];
    // frameTable rows give the source offset in spinIcon for each light frame; digitTable and
    // glyphTable serve scores and names.
    this.frameTable = loadTable(8);
    this.digitTable = loadTable(15);
    this.glyphTable = loadTable(17);
    for (int i = 0; i < this.animTable.length; i++) {
      this.animTable[i][0] = ((short)randomInt(0, 3));
    }

    this.animTable[0][1] = 1; this.animTable[0][2] = 17;
    this.animTable[1][1] = 2; this.animTable[1][2] = 0;
    this.animTable[2][1] = 5; this.animTable[2][2] = 5;
    this.animTable[3][1] = 12; this.animTable[3][2] = 1;
    this.animTable[4][1] = 21; this.animTable[4][2] = 3;
    this.animTable[5][1] = 31; this.animTable[5][2] = 1;
    this.animTable[6][1] = 41; this.animTable[6][2] = 2;
    this.animTable[7][1] = 51; this.animTable[7][2] = 2;
    this.animTable[8][1] = 61; this.animTable[8][2] = 3;
    this.animTable[9][1] = 71; this.animTable[9][2] = 1;
    this.animTable[10][1] = 82; this.animTable[10][2] = 2;
    this.animTable[11][1] = 92; this.animTable[11][2] = 1;
    this.animTable[12][1] = 102; this.animTable[12][2] = 3;
    this.animTable[13][1] = 112; this.animTable[13][2] = 1;
    this.animTable[14][1] = 122; this.animTable[14][2] = 1;
    this.animTable[15][1] = 132; this.animTable[15][2] = 2;
    this.animTable[16][1] = 141; this.animTable[16][2] = 1;
    this.animTable[17][1] = 151; this.animTable[17][2] = 3;
    this.animTable[18][1] = 162; this.animTable[18][2] = 1;
    this.animTable[19][1] = 169; this.animTable[19][2] = 1;
    this.animTable[20][1] = 167; this.animTable[20][2] = 5;
    this.animTable[21][1] = 171; this.animTable[21][2] = 18;
    this.animTable[22][1] = 167; this.animTable[22][2] = 30;
    this.animTable[23][1] = 170; this.animTable[23][2] = 33;
    this.animTable[24][1] = 161; this.animTable[24][2] = 34;
    this.animTable[25][1] = 151; this.animTable[25][2] = 31;
    this.animTable[26][1] = 142; this.animTable[26][2] = 34;
    this.animTable[27][1] = 132; this.animTable[27][2] = 34;
    this.animTable[28][1] = 122; this.animTable[28][2] = 34;
    this.animTable[29][1] = 111; this.animTable[29][2] = 34;
    this.animTable[30][1] = 102; this.animTable[30][2] = 32;
    this.animTable[31][1] = 91; this.animTable[31][2] = 34;
    this.animTable[32][1] = 81; this.animTable[32][2] = 33;
    this.animTable[33][1] = 71; this.animTable[33][2] = 34;
    this.animTable[34][1] = 62; this.animTable[34][2] = 32;
    this.animTable[35][1] = 51; this.animTable[35][2] = 34;
    this.animTable[36][1] = 41; this.animTable[36][2] = 33;
    this.animTable[37][1] = 31; this.animTable[37][2] = 34;
    this.animTable[38][1] = 21; this.animTable[38][2] = 32;
    this.animTable[39][1] = 11; this.animTable[39][2] = 34;
    this.animTable[40][1] = 2; this.animTable[40][2] = 34;
    this.animTable[41][1] = 5; this.animTable[41][2] = 30;
    this.animTable[42][1] = 2; this.animTable[42][2] = 11;
    this.animTable[43][1] = 170; this.animTable[43][2] = 12;
  }

  /**
   * Draws the background, the border lights, then one line per stored record: name glyphs from x
   * 130 and score digits from x 50, in rows 24 pixels apart starting at y 52.
   */
  public final void drawRecordScreen(Graphics g)
  {
    g.drawImage(this.gameBackground, 0, 0 - 2, 20);

    for (int i = 0; i < this.animTable.length; i++) {
      g.setClip(this.animTable[i][1], this.animTable[i][2], 5, 5);
      // Each light is clipped to 5 by 5, and the icon is shifted so that the frame's piece from
      // frameTable falls inside the clip.
      g.drawImage(this.spinIcon, this.animTable[i][1] - this.frameTable[this.animTable[i][0]][0], this.animTable[i][2] - this.frameTable[this.animTable[i][0]][1], 20);
    }

    // Rotate the frame indices so the border lights appear to run around.
    if (this.frameCount % 4L == 0L) {
      short tmp = this.animTable[0][0];
      for (int i = 0; i < this.animTable.length - 1; i++) {
        this.animTable[i][0] = this.animTable[(i + 1)][0];
      }
      this.animTable[(this.animTable.length - 1)][0] = tmp;
    }

    int y = 0;
    // Records are read with readUTF, then readInt. A failed record is skipped but still takes a
    // row, and the enumeration is reset afterwards so the next paint starts from the first record
    // again.
    while (this.records.scoreEnum.hasNextElement()) {
      try {
        byte[] d = this.records.scoreEnum.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream(d);
        DataInputStream dis = new DataInputStream(bais);
        // Only the part before '+' is drawn; the stage digits after it are ignored here.
        byte[] abyte = decodeName(dis.readUTF(), true);
        int clipX = 0; int clipY = 0;
        int offsetX = 130; int offsetY = 52 + y * 24;
        for (int i = 0; i < abyte.length; i++) {
          int w = this.glyphTable[abyte[i]][2]; int h = this.glyphTable[abyte[i]][3];
          g.setClip(offsetX + i * 15, offsetY, w, h);

          clipX = this.glyphTable[abyte[i]][0]; clipY = this.glyphTable[abyte[i]][1];
          g.drawImage(this.letterImage, offsetX + i * 15 - clipX, offsetY - clipY, 20);
        }

        // digitTable row 9 holds zero, and rows 0 to 8 hold 1 to 9. Each digit is placed after the
        // width of the one before it: for 205, the 2 uses row 1, the 0 is placed after row 1's
        // width and uses row 9, and the 5 follows row 9's width and uses row 4. Slots of -1 past
        // the last digit are skipped.
        byte[] scoreDigits = encodeScore(dis.readInt());
        offsetX = 50; offsetY = 52 + y * 24;
        for (int i = 0; i < scoreDigits.length; i++) {
          if (scoreDigits[i] != -1) {
            if (i != 0) {
              if (scoreDigits[(i - 1)] == 0)
                offsetX += this.digitTable[9][2];
              else {
                offsetX += this.digitTable[(scoreDigits[(i - 1)] - 1)][2];
              }
            }
            if (scoreDigits[i] == 0) {
              g.setClip(offsetX, offsetY, this.digitTable[9][2], this.digitTable[9][3]);
              clipX = this.digitTable[9][0];
              g.drawImage(this.scoreIcon, offsetX - clipX, offsetY, 20);
            } else {
              g.setClip(offsetX, offsetY, this.digitTable[(scoreDigits[i] - 1)][2], this.digitTable[(scoreDigits[i] - 1)][3]);
              clipX = this.digitTable[(scoreDigits[i] - 1)][0];
              g.drawImage(this.scoreIcon, offsetX - clipX, offsetY, 20);
            }
          }

        }

        g.setClip(0, 0, 208, 208);
      } catch (RecordStoreException e) {
      }
      catch (IOException e) {
      }
      y++;
    }
    this.records.scoreEnum.reset();
  }

  /**
   * Title images plus spriteSheet; load failures are ignored.
   */
  public final void loadMenuImages() {
    try {
      this.titleBackground = Image.createImage("/res/01.png");
      this.titleSparkA = Image.createImage("/res/11.png");
      this.titleSparkB = Image.createImage("/res/12.png");
      this.menuMarker = Image.createImage("/res/zi.png");
      this.companyLogo = Image.createImage("/res/greatelsoft.png");
      this.spriteSheet = Image.createImage("/res/sprite_1.png");
    }
    catch (IOException e) {
    }
  }

  /**
   * Frees the title-only images; spriteSheet stays because play uses it.
   */
  public final void releaseMenuImages() {
    this.titleBackground = (this.menuMarker = (this.companyLogo = (this.titleSparkB = (this.titleSparkA = null))));
  }

  /**
   * Pause-menu item and cursor images plus their piece table.
   */
  public final void loadOptionsMenuImages() {
    try {
      this.menuItemImage = Image.createImage("/res/05.png");
      this.menuCursorImage = Image.createImage("/res/06.png");
    }
    catch (IOException e) {
    }
    this.menuItemTable = loadTable(5);
  }

  /**
   * Draws a 25-pixel checkerboard shifted by (-13, -26), then the title image, the logo, a
   * flashing spark, six items cut from spriteSheet, and the label for the selected entry.
   */
  public final void drawStartMenu(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 208, 208);
    g.setColor(16777215);
    g.translate(-13, -26);
    int delta = 0;
    for (int i = 0; i < 10; i++)
    {
      if (delta == 0) {
        g.setColor(6473471);
        for (int j = 0; j < 10; j += 2)
          g.fillRect(25 * i, 25 * j, 25, 25);
        g.setColor(11856895);
        for (int j = 1; j < 10; j += 2)
          g.fillRect(25 * i, 25 * j, 25, 25);
        delta = 1;
      }
      else if (delta == 1) {
        g.setColor(11856895);
        for (int j = 0; j < 10; j += 2)
          g.fillRect(25 * i, 25 * j, 25, 25);
        g.setColor(6473471);
        for (int j = 1; j < 10; j += 2)
          g.fillRect(25 * i, 25 * j, 25, 25);
        delta = 0;
      }
    }
    g.translate(13, 26);
    g.drawImage(this.titleBackground, 16, 35, 20);

    g.drawImage(this.companyLogo, 104, 206, 33);
    // Frames divisible by 3 show spark B, other multiples of 5 show spark A, and the rest show
    // neither; frame 15 shows B.
    if (this.frameCount % 3L == 0L)
      g.drawImage(this.titleSparkB, 36, 55, 20);
    else if (this.frameCount % 5L == 0L) {
      g.drawImage(this.titleSparkA, 36, 55, 20);
    }
    g.setClip(20, 74, 16, 16);
    g.drawImage(this.spriteSheet, 20 - 48, 76 - 74, 20);

    g.setClip(34, 93, 16, 16);
    g.drawImage(this.spriteSheet, 34 - 16, 95 - 74, 20);

    g.setClip(132, 49, 16, 16);
    g.drawImage(this.spriteSheet, 132 - 16, 51 - 74, 20);

    g.setClip(173, 86, 16, 16);
    g.drawImage(this.spriteSheet, 173, 88 - 90, 20);

    g.setClip(56, 148, 16, 16);
    g.drawImage(this.spriteSheet, 56 - 48, 150 - 74, 20);

    g.setClip(133, 148, 16, 16);
    g.drawImage(this.spriteSheet, 133 - 48, 150 - 74, 20);

    // The clip is a fixed 59 by 13 window, and menuMarker is drawn at a different y for each
    // entry, so the entry decides which band of the image shows through. Entry 0 at y 149 shows
    // the top of the image; entry 7 at y 60 shows the band 88 pixels down.
    g.setClip(73, 148, 59, 13);
    switch (this.menuIndex) {
    case 0:
      g.drawImage(this.menuMarker, 73, 149, 20);
      break;
    case 1:
      g.drawImage(this.menuMarker, 73, 134, 20);
      break;
    case 2:
      int offset = 0;
      if (!musicEnabled)
        offset = 14;
      // With music on the image sits at y 47, and with music off at y 33, exposing a band 14
      // pixels further down.
      g.drawImage(this.menuMarker, 73, 46 - offset + 1, 20);
      break;
    case 3:
      g.drawImage(this.menuMarker, 73, 119, 20);
      break;
    case 4:
      g.drawImage(this.menuMarker, 73, 106, 20);
      break;
    case 5:
      g.drawImage(this.menuMarker, 73, 89, 20);
      break;
    case 6:
      g.drawImage(this.menuMarker, 73, 74, 20);
      break;
    case 7:
      g.drawImage(this.menuMarker, 73, 60, 20);
    }
  }

  /**
   * Draws three items from menuItemTable at y 84, 115 and 146, and the cursor beside the selected
   * one.
   */
  public final void drawOptionsMenu(Graphics g)
  {
    for (int i = 0; i < 3; i++) {
      g.setClip(55, 84 + i * 31, this.menuItemTable[i][2], this.menuItemTable[i][3]);
      g.drawImage(this.menuItemImage, 55 - this.menuItemTable[i][0], 84 + i * 31 - this.menuItemTable[i][1], 20);
    }
    g.setClip(0, 0, 208, 208);
    g.setColor(16777215);
    switch (this.menuIndex) {
    case 0:
      g.drawImage(this.menuCursorImage, 0 + 40, 0 + 88, 20);
      break;
    case 1:
      g.drawImage(this.menuCursorImage, 0 + 40, 0 + 120, 20);
      break;
    case 2:
      g.drawImage(this.menuCursorImage, 0 + 40, 0 + 150, 20);
    }
  }

  /**
   * Thirteen 16-pixel tiles of cloudImage cover the 208-pixel width at the top, and the sky image
   * is centred over them.
   */
  public final void drawBackdrop(Graphics g)
  {
    g.setClip(0, 0, 208, 208);
    g.setColor(0);
    g.fillRect(0, 0, 208, 208);

    for (int i = 0; i < 13; i++)
      g.drawImage(this.cloudImage, i * 16, 0, 20);
    g.drawImage(this.skyImage, 104, 104, 3);
  }

  /**
   * Game thread. Each frame advances the current state, applies the held key, repaints and waits.
   * The outer loop keeps the thread alive while hideNotify pauses the frame loop; once running
   * goes false, the music is released and the MIDlet is asked to finish.
   */
  public final void run() {
    while (this.running) {
      while (this.active) {
        this.frameStart = System.currentTimeMillis();
        this.frameCount += 1L;
        switch (this.state) {
        case 20:
          try {
            this.logoImages[0] = Image.createImage("/res/logo_1.png");
            this.logoImages[1] = Image.createImage("/res/logo_2.png");
            this.logoImages[2] = Image.createImage("/res/logo_3.png");
            this.logoImages[3] = Image.createImage("/res/logo_4.png");
          }
          catch (IOException e) {
            System.out.println("fuck");
          }
          // Shows logo 2 for three seconds, blocking this thread, then frees the logos, loads the
          // title images and moves to the title.
          this.logoIndex = 2;
          repaintCanvas();
          try {
            Thread.sleep(3000L);
          }
          catch (Exception e) {
          }
          this.logoImages = null;
          this.frameDelay = 100;
          loadMenuImages();
          this.state = 21;
          break;
        case 21:
          // Set by the exit dialog, so the title images are loaded here, on this thread, before
          // paint is allowed to draw them.
          if (this.titleReloadPending) {
            loadMenuImages();
            this.titleReloadPending = false;
            this.titleReady = true;
          }
          break;
        case 23:
          // Stops both loops, after which the shutdown code that follows them runs.
          this.active = false;
          this.running = false;
          break;
        case 31:
          // No misses left: freeze the player position for the game-over screens and end the game.
          if (this.enemiesLeft == 0) {
            this.savedX = this.player.posX; this.savedY = this.player.posY;
            this.state = 45;
            this.deathPending = true;
            break;
          }
          // With spawnInterval 40, a new item appears on frames 40, 80, 120 and so on.
          if (this.frameCount % this.spawnInterval == 0L) {
            spawnEnemy();
          }
          if (this.frameCount % this.moveInterval == 0L) {
            for (int i = 0; i < this.enemies.size(); i++) {
              ((Mover)this.enemies.elementAt(i)).move();
              if ((((Mover)this.enemies.elementAt(i)).posY >= this.floorY) && 
                (((Mover)this.enemies.elementAt(i)).type == 8)) {
                this.enemiesLeft = ((short)(this.enemiesLeft - 1));
                // Stepping i back keeps the item that slides into this index from being skipped.
                this.enemies.removeElementAt(i--);
              }
            }
            if (this.removeIndex != -1) {
              this.enemies.removeElementAt(this.removeIndex);
              this.removeIndex = -1;
            }
          }
          updatePlacedItems();
          updateSpecials();
          updateSprites();
          break;
        case 32:
          // Undoes a slow effect that was running when this state was entered.
          restoreItemSpeed();
          if (this.enemiesLeft == 0) {
            this.savedX = this.player.posX; this.savedY = this.player.posY;
            this.deathPending = true;
            this.state = 45;
            break;
          }
          this.shiftReady = (this.pauseReady = this.slowReady = true);
          if (this.speedReady) {
            // First frame: start a 50-frame timer, about five seconds at the default frameDelay,
            // and raise the player's speed by 2. The rest of the play update waits for the next
            // frame.
            this.stateTimer = (this.frameCount + 50L);
            this.speedReady = false;
            this.savedSpeed = this.playerSpeed;
            this.playerSpeed += 2;
            this.player.speed = this.playerSpeed;
          }
          else {
            if (this.frameCount % this.spawnInterval == 0L) {
              spawnEnemy();
            }
            if (this.frameCount % this.moveInterval == 0L) {
              for (int i = 0; i < this.enemies.size(); i++) {
                ((Mover)this.enemies.elementAt(i)).move();
                if ((((Mover)this.enemies.elementAt(i)).posY >= this.floorY) && 
                  (((Mover)this.enemies.elementAt(i)).type == 8)) {
                  this.enemiesLeft = ((short)(this.enemiesLeft - 1));
                  this.enemies.removeElementAt(i--);
                }
              }
              if (this.removeIndex != -1) {
                this.enemies.removeElementAt(this.removeIndex);
                this.removeIndex = -1;
              }
            }
            // On expiry, the saved speed is put back and play returns to the normal state.
            if (this.frameCount >= this.stateTimer) {
              this.playerSpeed = this.savedSpeed;
              this.player.speed = this.playerSpeed;
              this.savedSpeed = -1;
              this.speedReady = true;
              this.state = 31;
            }
          }
          updatePlacedItems();
          updateSpecials();
          updateSprites();
          break;
        case 33:
          restorePlayerSpeed();
          if (this.enemiesLeft == 0) {
            this.savedX = this.player.posX; this.savedY = this.player.posY;
            this.state = 45;
            this.deathPending = true;
            break;
          }
          this.shiftReady = (this.pauseReady = this.speedReady = true);

          // First frame: save itemSpeed and move enemies only every third frame for 50 frames.
          if (this.slowReady) {
            this.stateTimer = (this.frameCount + 50L);
            this.slowReady = false;
            this.savedItemSpeed = this.itemSpeed;
            this.moveInterval = 3;
          }
          else {
            if (this.frameCount % this.spawnInterval == 0L) {
              spawnEnemy();
            }
            if (this.frameCount % this.moveInterval == 0L) {
              for (int i = 0; i < this.enemies.size(); i++) {
                ((Mover)this.enemies.elementAt(i)).move();
                if ((((Mover)this.enemies.elementAt(i)).posY >= this.floorY) && 
                  (((Mover)this.enemies.elementAt(i)).type == 8)) {
                  this.enemiesLeft = ((short)(this.enemiesLeft - 1));
                  this.enemies.removeElementAt(i--);
                }
              }
              if (this.removeIndex != -1) {
                this.enemies.removeElementAt(this.removeIndex);
                this.removeIndex = -1;
              }
            }
            // On expiry, every live enemy's step is reset to the saved speed and enemies move
            // every frame again.
            if (this.frameCount >= this.stateTimer) {
              this.itemSpeed = this.savedItemSpeed;
              this.savedItemSpeed = -1;
              for (int i = 0; i < this.enemies.size(); i++) {
                ((Mover)this.enemies.elementAt(i)).step = this.itemSpeed;
              }
              this.moveInterval = 1;
              this.slowReady = true;
              this.state = 31;
            }
          }
          updatePlacedItems();
          updateSpecials();
          updateSprites();
          break;
        case 34:
          restoreItemSpeed();
          restorePlayerSpeed();
          this.shiftReady = (this.slowReady = this.speedReady = true);
          // For 50 frames nothing spawns or moves; only placed items, animations and sprite frames
          // update.
          if (this.pauseReady) {
            this.stateTimer = (this.frameCount + 50L);
            this.pauseReady = false;
          } else if (this.frameCount >= this.stateTimer) {
            this.pauseReady = true;
            this.state = 31;
          }
          updatePlacedItems();
          updateSpecials();
          updateSprites();
          break;
        case 35:
          restoreItemSpeed();
          restorePlayerSpeed();

          this.pauseReady = (this.slowReady = this.speedReady = true);
          // For 50 frames every enemy rises one pixel per frame, and nothing spawns.
          if (!this.shiftReady) {
            for (int i = 0; i < this.enemies.size(); i++) {
              ((Mover)this.enemies.elementAt(i)).move(0, -1);
            }
            if (this.frameCount >= this.stateTimer) {
              this.shiftReady = true;
              this.state = 31;
            }
          } else {
            this.stateTimer = (this.frameCount + 50L);
            this.shiftReady = false;
          }
          updatePlacedItems();
          updateSpecials();
          updateSprites();
          break;
        case 36:
          restoreItemSpeed();
          restorePlayerSpeed();

          this.shiftReady = (this.pauseReady = this.slowReady = this.speedReady = true);

          // Clears every falling item at once and returns to normal play on the next frame.
          this.enemies.removeAllElements();
          this.state = 31;
          updateSprites();
          break;
        case 39:
          // Holds the stage intro for 25 frames before play starts.
          if (this.introReady) {
            this.stateTimer = (this.frameCount + 25L);
            this.introReady = false;
          }
          else if (this.frameCount >= this.stateTimer) {
            this.state = 31;
            this.introReady = true;
          }
          updateSpecials();
          break;
        case 40:
          // menuPending makes this run once per visit. Entry 0 builds a new game; entry 1 builds
          // one and then overwrites it from the saved level.
          switch (this.menuIndex) {
          case 0:
            if (this.menuPending) {
              releaseGame();

              initGame();

              this.menuPending = false;
              this.menuReady = true;
            }
            break;
          case 1:
            if (this.menuPending) {
              releaseGame();

              initGame();
              loadGame();
              this.menuPending = false;
              this.menuReady = true;
            }
          }

          break;
        case 45:
          // Holds the game-over screen for 25 frames, then starts the fall.
          if (this.deathPending) {
            this.stateTimer = (this.frameCount + 25L);
            this.deathPending = false;
          }
          else
            if (this.frameCount >= this.stateTimer) {
              this.state = 46;
              this.deathPending = true;
            }
          break;
        case 46:
          // The player drops 4 pixels a frame while the effect drawn at savedY rises by 4. Once
          // the player is below the screen, a high score leads to name entry and anything else
          // back to the title.
          this.savedY -= 4;
          this.player.move(0, 4);
          if (this.player.posY > 208)
            if (this.records.isHighScore(this.score)) {
              this.state = 38;
            }
            else {
              loadMenuImages();
              this.state = 21;
            }
          break;
        }
        try
        {
          updateInput();
          repaintCanvas();
          // A frame whose work took 30 ms with frameDelay 100 sleeps 70 ms; a slower frame does
          // not sleep.
          this.frameTime = (System.currentTimeMillis() - this.frameStart);
          if (this.frameTime < this.frameDelay){
            Thread.sleep(this.frameDelay - this.frameTime);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    releaseMusic();
    this.midlet.notifyDestroyed();
  }

  /**
   * Puts back the speed saved by the speed state, if any; the states that cut that effect short
   * call it first.
   */
  public final void restorePlayerSpeed() {
    if (this.savedSpeed != -1) {
      this.playerSpeed = this.savedSpeed;
      this.player.speed = this.playerSpeed;
      this.savedSpeed = -1;
    }
  }

  /**
   * If the slow state saved an item speed, puts it back and applies it to every live enemy.
   */
  public final void restoreItemSpeed() { if (this.savedItemSpeed != -1) {
      this.itemSpeed = this.savedItemSpeed;
      for (int i = 0; i < this.enemies.size(); i++)
        ((Mover)this.enemies.elementAt(i)).step = this.itemSpeed;
      this.savedItemSpeed = -1;
      return;
    }
  }

  /**
   * serviceRepaints blocks until paint has run, so each frame is fully drawn before the thread
   * updates again.
   */
  public final void repaintCanvas() {
    repaint();
    serviceRepaints();
  }

  // Letters are stored as 'A'-based characters, then '+' and the stage rank.
  public final String encodeName(byte[] letters) {
    // For letters {0, 1, -1} at stage 2, sub-stage 1, this gives "AB+21". Empty slots are left
    // out, and both numbers are appended in decimal.
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < letters.length; i++) {
      if (letters[i] != -1) {
        s.append((char)(65 + letters[i]));
      }
    }
    s.append('+');
    s.append(this.stage);
    s.append(this.stageSub);
    return s.toString();
  }

  /**
   * With isString true, returns the letter values before '+' ("AB+21" gives {0, 1}); with false,
   * returns the digits after it ({2, 1}). A name with no letters, "+21", yields an empty letter
   * array.
   */
  public final byte[] decodeName(String s, boolean isString) {
    char[] data = s.toCharArray();
    StringBuffer buf = new StringBuffer();
    if (isString) {
      for (int i = 0; i < data.length; i++) {
        if (data[i] == '+') {
          break;
        }
        buf.append(data[i]);
      }

      byte[] letters = new byte[buf.length()];
      for (int i = 0; i < buf.length(); i++) {
        letters[i] = ((byte)(buf.charAt(i) - 'A'));
      }
      return letters;
    }
    int start = -1;
    for (int i = 0; i < data.length; i++) {
      if (data[i] == '+') {
        start = i + 1;
        break;
      }
    }
    for (int j = start; j < data.length; j++) {
      buf.append(data[j]);
    }
    byte[] digits = new byte[buf.length()];
    for (int i = 0; i < buf.length(); i++) {
      digits[i] = ((byte)(buf.charAt(i) - '0'));
    }
    return digits;
  }

  /**
   * Runs on the event thread and mostly changes state for run to act on. Key codes -6 and -7 are
   * tested before the game action, so they keep their own meaning in every state that checks them.
   */
  public final void keyPressed(int key) {
    switch (this.state) {
    case 21:
      // On the title menu, key -6 acts like FIRE, except that entry 6 here skips the releaseGame
      // call that the FIRE path makes.
      if (key == -6) {
        if (this.menuIndex == 0) {
          releaseMenuImages();
          // Entries 0 and 1 both go to loading with menuPending set; run reads menuIndex there to
          // decide whether to load the saved level. Repainting at once shows the loading screen
          // before the work starts.
          this.state = 40;
          this.menuPending = true;
          this.menuReady = false;
          repaintCanvas();
          return;
        }if (this.menuIndex == 1) {
          releaseMenuImages();
          this.state = 40;
          this.menuPending = true;
          this.menuReady = false;
          repaintCanvas();
          return;
        }if (this.menuIndex == 2) {
          musicEnabled = !musicEnabled;
        }
        else if (this.menuIndex == 3) {
          // Entries 3, 4 and 5 load sections 0, 1 and 2 of word.txt into a pager 196 pixels wide
          // and one line shorter than the screen, leaving room for the footer.
          this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
          this.textPager.loadText("/res/word.txt", 0, null);
          int areaH = 208 - Font.getDefaultFont().getHeight();
          this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
          this.pageIndex = 1;
          this.pageCount = this.textPager.pageCount;
          this.state = 41;
        }
        else if (this.menuIndex == 4) {
          this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
          this.textPager.loadText("/res/word.txt", 1, null);
          int areaH = 208 - Font.getDefaultFont().getHeight();
          this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
          this.pageIndex = 1;
          this.pageCount = this.textPager.pageCount;
          this.state = 42;
        }
        else if (this.menuIndex == 5) {
          this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
          this.textPager.loadText("/res/word.txt", 2, null);
          int areaH = 208 - Font.getDefaultFont().getHeight();
          this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
          this.pageIndex = 1;
          this.pageCount = this.textPager.pageCount;
          this.state = 43;
        }
        else if (this.menuIndex == 6) {
          initTables();
          this.state = 37;
        }
        else if (this.menuIndex == 7) {
          // State 23 makes run end both loops and finish the MIDlet.
          this.state = 23;
        }
      }
      else {
        switch (getGameAction(key)) {
        case UP:
          // Up and down wrap across the eight entries: up from 0 goes to 7.
          if (this.menuIndex == 0)
            this.menuIndex = 7;
          else {
            this.menuIndex -= 1;
          }
          break;
        case DOWN:
          if (this.menuIndex == 7)
            this.menuIndex = 0;
          else
            this.menuIndex += 1;
          break;
        case FIRE:
          if (this.menuIndex == 0) {
            releaseMenuImages();
            this.state = 40;
            this.menuPending = true;
            this.menuReady = false;
            repaintCanvas();
          }
          else if (this.menuIndex == 1) {
            releaseMenuImages();
            this.state = 40;
            this.menuPending = true;
            this.menuReady = false;
            repaintCanvas();
          }
          else if (this.menuIndex == 2) {
            musicEnabled = !musicEnabled;
          }
          else if (this.menuIndex == 3) {
            this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
            this.textPager.loadText("/res/word.txt", 0, null);
            int areaH = 208 - Font.getDefaultFont().getHeight();
            this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
            this.pageIndex = 1;
            this.pageCount = this.textPager.pageCount;
            this.state = 41;
          }
          else if (this.menuIndex == 4) {
            this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
            this.textPager.loadText("/res/word.txt", 1, null);
            int areaH = 208 - Font.getDefaultFont().getHeight();
            this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
            this.pageIndex = 1;
            this.pageCount = this.textPager.pageCount;
            this.state = 42;
          }
          else if (this.menuIndex == 5) {
            this.textPager = new TextPaginator(Font.getDefaultFont().getHeight(), 1);
            this.textPager.loadText("/res/word.txt", 2, null);
            int areaH = 208 - Font.getDefaultFont().getHeight();
            this.textPager.layout(Font.getDefaultFont(), 1, 196, areaH);
            this.pageIndex = 1;
            this.pageCount = this.textPager.pageCount;
            this.state = 43;
          }
          else if (this.menuIndex == 6) {
            releaseGame();
            initTables();
            this.state = 37;
          }
          else
            if (this.menuIndex == 7) {
              this.state = 23;
            }
          break;
        }
      }
      break;
    case 22:
      switch (getGameAction(key)) {
      case UP:
        if (this.menuIndex == 0)
          this.menuIndex = 2;
        else
          this.menuIndex -= 1;
        break;
      case DOWN:
        if (this.menuIndex == 2)
          this.menuIndex = 0;
        else
          this.menuIndex += 1;
        break;
      case FIRE:
        // Pause menu choices: resume, save and resume, or quit to the title.
        if (this.menuIndex == 0) {
          this.state = 31;
        }
        else if (this.menuIndex == 1) {
          saveGame();
          this.state = 31;
        }
        else if (this.menuIndex == 2) {
          loadMenuImages();
          this.state = 21;
          this.menuIndex = 0;
        } break;
      }
      break;
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
      // During play, -6 opens the pause menu and -7 opens the exit question with No selected; any
      // other key is stored for updateInput.
      if (key == -6) {
        this.state = 22;
        return;
      }
      if (key == -7) {
        this.exitChoice = 0;
        this.state = 44;
        return;
      }
      this.gameAction = getGameAction(key);
      this.keyCode = key;
      this.keyHeld = true;
      break;
    case 37:
      // Any key leaves the record screen.
      loadMenuImages(); this.state = 21;
      break;
    case 38:
      // Key -7 empties the current slot and steps back one, staying at slot 0; -6 stores the name
      // with the stage progress and shows the record screen.
      if (key == -7) {
        if (this.cursorPos != 0) {
          this.nameChars[this.cursorPos] = -1;
          this.cursorPos = ((byte)(this.cursorPos - 1));
        }
        else {
          this.nameChars[this.cursorPos] = -1;
        }
        return; }
      if (key == -6) {
        String s = encodeName(this.nameChars);
        this.records.saveScore(s);
        this.state = 37;
        return;
      }

      // Cursor wraps around the letter grid, whose last row is shorter.
      switch (getGameAction(key)) {
      case UP:
        // From row 0, up goes to row 3, except in columns 5 and 6, which are blank in row 3 and go
        // to row 2.
        if (this.cursorRow == 0) {
          if ((this.cursorCol == 6) || (this.cursorCol == 5))
            this.cursorRow = 2;
          else
            this.cursorRow = 3;
        }
        else
          this.cursorRow = ((byte)(this.cursorRow - 1));
        break;
      case LEFT:
        if (this.cursorCol == 0) {
          if (this.cursorRow == 3) { this.cursorCol = 4;
          }
          else
            this.cursorCol = 6;
        }
        else
          this.cursorCol = ((byte)(this.cursorCol - 1));
        break;
      case RIGHT:
        if ((this.cursorCol == 4) && (this.cursorRow == 3))
          this.cursorCol = 0;
        else if (this.cursorCol == 6)
          this.cursorCol = 0;
        else {
          this.cursorCol = ((byte)(this.cursorCol + 1)); }
        break;
      case DOWN:
        if (this.cursorRow == 2) {
          if ((this.cursorCol == 5) || (this.cursorCol == 6))
            this.cursorRow = 0;
          else
            this.cursorRow = 3;
        }
        else if (this.cursorRow == 3)
          this.cursorRow = 0;
        else
          this.cursorRow = ((byte)(this.cursorRow + 1));
        break;
      case FIRE:
        // FIRE writes the letter into the current slot and moves on; the last slot is overwritten
        // on each further press.
        if (this.cursorPos == 2) {
          this.nameChars[this.cursorPos] = this.letterGrid[this.cursorRow][this.cursorCol];
        }
        else {
          this.nameChars[this.cursorPos] = this.letterGrid[this.cursorRow][this.cursorCol];
          this.cursorPos = ((byte)(this.cursorPos + 1));
        }
        break;
      }
      break;
    case 40:
      // Play starts only after the loading state has set menuReady.
      if ((getGameAction(key) == FIRE) && 
        (this.menuReady)) {
        this.state = 31; this.menuReady = false; } break;
    case 41:
    case 42:
    case 43:
      // -7 goes back to the title and resets the pager; -6 turns the page, wrapping from the last
      // page back to 1.
      if (key == -7) {
        this.pageIndex = 1;
        this.state = 21;
        this.textPager.reset();
      }
      else if (key == -6) {
        if (this.pageIndex != this.pageCount)
          this.pageIndex = ((byte)(this.pageIndex + 1));
        else
          this.pageIndex = 1;
      }
      break;
    case 44:
      // -6 confirms. No resumes play; Yes goes to name entry for a high score, otherwise back to
      // the title with a reload request, because the title images were freed when play began.
      if (key == -6) {
        if (this.exitChoice == 0)
          this.state = 31;
        else if (this.exitChoice == 1)
          if (this.records.isHighScore(this.score)) {
            this.state = 38;
          }
          else {
            this.titleReloadPending = true;
            this.titleReady = false;
            this.state = 21;
          }
      }
      else switch (getGameAction(key)) {
        case LEFT:
          if (this.exitChoice != 0) {
            this.exitChoice = 0; return;
          }
          break;
        case RIGHT:
          if (this.exitChoice != 1) {
            this.exitChoice = 1; return;
          }
          break;
      }

      break;
    }
  }

  /**
   * Delegates writing the current level to the record store.
   */
  public final void saveGame() {
    this.records.saveLevel();
  }

  /**
   * Reads the first saved level record in a fixed order that has to match what saveLevel writes:
   * level, score, item speed, spawn interval, enemies left, items per round, countdown, both spawn
   * chances, stage, sub-stage and enemies total. A target count follows, then an x, y pair per
   * target. The saved targets replace the ones initGame placed. A read failure leaves the fields
   * read so far changed.
   */
  public final void loadGame() {
    if (this.records.levelEnum.hasNextElement()) {
      try {
        byte[] d = this.records.levelEnum.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream(d);
        DataInputStream dis = new DataInputStream(bais);
        this.level = dis.readShort();
        this.score = dis.readInt();
        this.itemSpeed = dis.readInt();
        this.spawnInterval = dis.readInt();
        this.enemiesLeft = dis.readShort();
        this.itemsPerRound = dis.readByte();
        this.levelCountdown = dis.readByte();
        this.leftSpawnChance = dis.readByte();
        this.rightSpawnChance = dis.readByte();
        this.stage = dis.readByte();
        this.stageSub = dis.readByte();
        this.enemiesTotal = dis.readShort();
        this.targets.removeAllElements();
        byte[][] frame = { new byte[2], { 16, 0 } };

        int len = dis.readInt();
        for (int i = 0; i < len; i++) {
          Mover target = new Mover(this.targetImage, 16, 16, this, frame);
          target.setPosition(dis.readInt(), dis.readInt());
          target.setFrameOrder(new int[] { 1 });
          target.setHitBox(4, 4, 8, 8);
          this.targets.addElement(target);
        }
      }
      catch (IOException e) {
      }
      catch (RecordStoreException e) {
      }
      this.records.levelEnum.reset();
    }
  }

  /**
   * Stops movement and lets the next FIRE act again.
   */
  public final void keyReleased(int key) {
    this.keyHeld = false;
    this.keyLocked = false;
  }

  /**
   * Makes two checks after each contact. When every target holds an item, the round ends: placed,
   * trail and falling items go to the cleared animation, 200 times the level is added, and new
   * targets are laid. When the trail holds itemsPerRound items, it is scored, may pick a power-up
   * state, and counts down towards the next level.
   */
  public final void checkLevelClear() {
    if (this.placedItems.size() == this.itemsPerRound) {
      for (int i = 0; i < this.placedItems.size(); i++) {
        this.allSprites.addElement(this.placedItems.elementAt(i));
      }

      for (int i = 0; i < this.trail.size(); i++) {
        this.allSprites.addElement(this.trail.elementAt(i));
      }

      for (int i = 0; i < this.enemies.size(); i++) {
        this.allSprites.addElement(this.enemies.elementAt(i));
      }

      if (this.allSprites.size() > 0) {
        ((Mover)this.allSprites.elementAt(0)).leader = true;
      }
      this.score += 200 * this.level;
      this.placedItems.removeAllElements();
      this.trail.removeAllElements();
      this.enemies.removeAllElements();
      initTargets();
    }

    if (this.trail.size() == this.itemsPerRound)
    {
      // Scoring at level 3 (bonus 10) for big red, big red, small yellow: the matching red pair
      // adds 10, and the items add 10+10, 10+10 and 30+10, for 90 in all. Sizes 5, 6 and 7 are
      // worth 10, 20 and 30 before the bonus.
      this.bonusBase = (5 * (this.level - 1));

      for (int i = 0; i < this.itemsPerRound; i++) {
        if ((i + 1 < this.itemsPerRound) && 
          (((Mover)this.trail.elementAt(i)).colour == ((Mover)this.trail.elementAt(i + 1)).colour) && 
          (((Mover)this.trail.elementAt(i)).type == 8) && 
          (((Mover)this.trail.elementAt(i + 1)).type == 8)) {
          this.score += 10;
        }
        if (((Mover)this.trail.elementAt(i)).type == 8) {
          switch (((Mover)this.trail.elementAt(i)).size) {
          case 5:
            this.score += 10 + this.bonusBase;
            break;
          case 6:
            this.score += 20 + this.bonusBase;
            break;
          case 7:
            this.score += 30 + this.bonusBase;
          }

          switch (((Mover)this.trail.elementAt(i)).colour) {
          case 1:
            this.clearCounts[0] = ((byte)(this.clearCounts[0] + 1));
            break;
          case 2:
            this.clearCounts[1] = ((byte)(this.clearCounts[1] + 1));
            break;
          case 3:
            this.clearCounts[2] = ((byte)(this.clearCounts[2] + 1));
          }

          this.allSprites.addElement(this.trail.elementAt(i));
        }
        else if (!this.pendingState) {
          switch (((Mover)this.trail.elementAt(i)).type) {
          case 9:
            this.state = 32;
            break;
          case 10:
            this.state = 33;
            break;
          case 11:
            this.state = 34;
            break;
          case 12:
            this.state = 35;
            break;
          case 13:
            this.state = 36;
          }

          this.pendingState = true;
        }
      }
      // Without a power-up, a colour collected 4 to 8 times in the trail picks states 32 to 36; if
      // several colours qualify, the last one checked wins. Colour 4 is not tallied.
      if (!this.pendingState) {
        for (int i = 0; i < this.clearCounts.length; i++) {
          switch (this.clearCounts[i]) {
          case 4:
            this.state = 32;
            break;
          case 5:
            this.state = 33;
            break;
          case 6:
            this.state = 34;
            break;
          case 7:
            this.state = 35;
            break;
          case 8:
            this.state = 36;
          }

        }

      }

      for (int i = 0; i < this.clearCounts.length; i++) {
        this.clearCounts[i] = 0;
      }
      this.pendingState = false;

      this.trail.removeAllElements();

      if (this.allSprites.size() > 0) {
        ((Mover)this.allSprites.elementAt(0)).leader = true;
      }
      // On the ninth scored trail of level 1, the countdown passes zero and the level rises.
      this.levelCountdown = ((byte)(this.levelCountdown - 1));

      if (this.levelCountdown < 0) {
        this.level = ((short)(this.level + 1));

        System.gc();
        loadBackground();

        // Spawn chances grow until the left one reaches 25: left goes 9, 11, ... 25 and right goes
        // 19, 23, ... 51, shrinking the share of items that enter from the top.
        if (this.leftSpawnChance < 25) {
          this.leftSpawnChance = ((byte)(this.leftSpawnChance + 2));
          this.rightSpawnChance = ((byte)(this.rightSpawnChance + 4));
        }
        if (this.spawnInterval > 15) {
          this.spawnInterval -= 3;
        }
        // The new countdown is 7 on reaching level 3, 6 on level 5 and 5 otherwise, meaning 8, 7
        // and 6 trails.
        switch (this.level) {
        case 1:
        case 2:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        default:
          this.levelCountdown = 5;
          break;
        case 3:
          this.levelCountdown = 7;
          break;
        case 5:
          this.levelCountdown = 6;
        }

        // Odd levels 3 to 11 raise the items per round from 4 to 8; initTargets below then lays
        // out the new count.
        if (this.level <= 11) {
          switch (this.level) {
          case 3:
            this.itemsPerRound = 4;
            break;
          case 5:
            this.itemsPerRound = 5;
            break;
          case 7:
            this.itemsPerRound = 6;
            break;
          case 9:
            this.itemsPerRound = 7;
            break;
          case 11:
            this.itemsPerRound = 8;
          }

        }

        initTargets();

        // A level with few misses advances the stage display: with 5 items in total, 5 / 5 = 1, so
        // one miss is still allowed. Three sub-stages make one stage, and at stage 8 sub-stages
        // keep counting without rolling over.
        if (this.enemiesTotal - this.enemiesLeft <= this.enemiesTotal / 5) {
          this.stageSub = ((byte)(this.stageSub + 1));
          if ((this.stageSub == 3) && (this.stage != 8)) {
            this.stageSub = 0;
            this.stage = ((byte)(this.stage + 1));
          }
        }

        this.enemiesLeft = this.enemiesTotal;

        // From level 3, odd levels set a new total that grows by 5 every two levels: 10 at level
        // 3, 15 at level 5. Once the total reaches 50, it is held at 50.
        if (this.enemiesLeft < 50) {
          if (((this.level - 1) % 2 == 0) && (this.level >= 3)) {
            this.enemiesLeft = ((byte)(this.baseEnemyCount + (this.level - 1) / 2 * 5));
            this.enemiesTotal = this.enemiesLeft;
          }

        }
        else
        {
          this.enemiesLeft = 50;
          this.enemiesTotal = this.enemiesLeft;
        }

        // Leaving through the stage intro replaces any power-up state chosen above and clears the
        // field for the new level.
        this.state = 39;
        this.enemies.removeAllElements();
        this.trail.removeAllElements();
        this.placedItems.removeAllElements();
      }
    }
  }

  /**
   * Leaders age one tick a frame. At tick 2 the next item becomes a leader, so the animations
   * start two frames apart in order; at tick 6 the item is dropped.
   */
  public final void updateSpecials() {
    for (int i = 0; i < this.allSprites.size(); i++)
      if (((Mover)this.allSprites.elementAt(i)).leader) {
        ((Mover)this.allSprites.elementAt(i)).ageTicks += 1;
        if ((((Mover)this.allSprites.elementAt(i)).ageTicks == 2) && 
          (i + 1 < this.allSprites.size())) {
          ((Mover)this.allSprites.elementAt(i + 1)).leader = true;
        }
        if (((Mover)this.allSprites.elementAt(i)).ageTicks == 6)
          this.allSprites.removeElementAt(i);
      }
  }

  /**
   * Counts each placed item's fallTimer down. At zero, its target, found through hitIndex, is
   * freed and shown with frame 1 again, and the item starts falling again.
   */
  public final void updatePlacedItems()
  {
    for (int i = 0; i < this.placedItems.size(); i++) {
      ((Mover)this.placedItems.elementAt(i)).fallTimer -= 1;

      if (((Mover)this.placedItems.elementAt(i)).fallTimer == 0) {
        ((Mover)this.targets.elementAt(((Mover)this.placedItems.elementAt(i)).hitIndex)).hit = false;
        ((Mover)this.targets.elementAt(((Mover)this.placedItems.elementAt(i)).hitIndex)).setFrameOrder(new int[] { 1 });

        this.enemies.addElement(this.placedItems.elementAt(i));
        this.placedItems.removeElementAt(i);
      }
    }
  }

  /**
   * Picks the animation by colour (1 red, 2 yellow, 3 lan, 4 green) and size (5 big, 6 plant, 7
   * small), applies a position offset per size, and draws frame ageTicks.
   */
  public final void drawSpriteStack(Graphics g) {
    for (int i = 0; i < this.allSprites.size(); i++) {
      switch (((Mover)this.allSprites.elementAt(i)).colour) {
      case 1:
        switch (((Mover)this.allSprites.elementAt(i)).size) {
        case 5:
          this.redBig.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 12, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 6:
          this.redPlant.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 8, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 7:
          this.redSmall.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 5, ((Mover)this.allSprites.elementAt(i)).posY + 4, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
        }
        break;
      case 2:
        switch (((Mover)this.allSprites.elementAt(i)).size) {
        case 5:
          this.yellowBig.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 12, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 6:
          this.yellowPlant.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 8, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 7:
          this.yellowSmall.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 5, ((Mover)this.allSprites.elementAt(i)).posY + 4, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
        }
        break;
      case 3:
        switch (((Mover)this.allSprites.elementAt(i)).size) {
        case 5:
          this.lanBig.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 12, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 6:
          this.lanPlant.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 8, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 7:
          this.lanSmall.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 5, ((Mover)this.allSprites.elementAt(i)).posY + 4, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
        }
        break;
      case 4:
        switch (((Mover)this.allSprites.elementAt(i)).size) {
        case 5:
          this.greenBig.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 12, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 6:
          this.greenPlant.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 8, ((Mover)this.allSprites.elementAt(i)).posY + 8, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
          break;
        case 7:
          this.greenSmall.drawFrame(((Mover)this.allSprites.elementAt(i)).posX + 5, ((Mover)this.allSprites.elementAt(i)).posY + 4, g, 0, ((Mover)this.allSprites.elementAt(i)).ageTicks);
        }
      }
    }
  }

  /**
   * Applies the held key once per frame. Directions move by player.speed while the player is
   * inside the 208 square, and left and right also set the facing mode. FIRE hands all four
   * vectors to player.resolveContacts and then calls checkLevelClear, once per press because of
   * keyLocked.
   */
  public final void handleMove()
  {
    switch (this.gameAction) {
    case UP:
      if (this.player.posY > 0)
        this.player.move(0, -this.player.speed); break;
    case LEFT:
      this.player.mode = 0;
      if (this.player.posX > 0)
        this.player.move(-this.player.speed, 0);
      break;
    case RIGHT:
      this.player.mode = 1;
      if (this.player.posX < 208 - this.player.getWidth())
        this.player.move(this.player.speed, 0);
      break;
    case DOWN:
      if (this.player.posY < 208 - this.player.getHeight())
        this.player.move(0, this.player.speed);
      break;
    case FIRE:
      if (!this.keyLocked) {
        this.player.resolveContacts(this.enemies, this.trail, this.targets, this.placedItems);

        checkLevelClear();
      }
      this.keyLocked = true;
      break;
    default:
      // Number keys 1, 3, 7, 9 move diagonally; 5 acts like fire.
      if (this.keyCode == KEY_NUM1) {
        this.player.mode = 0;
        if ((this.player.posY > 0) && (this.player.posX > 0))
          this.player.move(-this.player.speed, -this.player.speed);
      }
      else if (this.keyCode == KEY_NUM3) {
        this.player.mode = 1;
        if ((this.player.posY > 0) && (this.player.posX < 208 - this.player.getWidth()))
          this.player.move(this.player.speed, -this.player.speed);
      }
      else if (this.keyCode == KEY_NUM7) {
        this.player.mode = 0;
        if ((this.player.posY < 208 - this.player.getHeight()) && (this.player.posX > 0))
          this.player.move(-this.player.speed, this.player.speed);
      }
      else if (this.keyCode == KEY_NUM9) {
        this.player.mode = 1;
        if ((this.player.posY < 208 - this.player.getHeight()) && (this.player.posX < 208 - this.player.getWidth()))
          this.player.move(this.player.speed, this.player.speed);
      }
      else if (this.keyCode == KEY_NUM5) {
        this.player.resolveContacts(this.enemies, this.trail, this.targets, this.placedItems);
        checkLevelClear();
      }
      break;
    }
  }

  /**
   * Shifting right by one clears the sign bit, so the modulo is never negative and the result lies
   * in low..high inclusive: randomInt(1, 12) gives 1 to 12.
   */
  public static final int randomInt(int low, int high)
  {
    return (RANDOM.nextInt() >>> 1) % (high - low + 1) + low;
  }

  public final void updateInput() {
    if (this.keyHeld)
      handleMove();
  }

  /**
   * Builds one falling item and adds it to enemies. A 0 to 99 roll picks the kind: 0-39 a 16-pixel
   * plant (size 6), 40-64 a 10-pixel small item (size 7), 65-95 a 24-pixel big item (size 5), each
   * of type 8 in a random colour from 1 to 4. A roll of 96-99 gives a power-up of type 9 to 13
   * from specialSheet.
   */
  public final void spawnEnemy()
  {
    // Each row is the x, y of one animation frame in the source sheet.
    byte[][] redBigFrames = { new byte[2], { 0, 24 }, { 0, 48 } };

    byte[][] yellowBigFrames = { { 24, 0 }, { 24, 24 }, { 24, 48 } };

    byte[][] lanBigFrames = { { 48, 0 }, { 48, 24 }, { 48, 48 } };

    byte[][] greenBigFrames = { { 72, 0 }, { 72, 24 }, { 72, 48 } };

    byte[][] speedFrames = { new byte[2], { 0, 16 } };

    byte[][] slowFrames = { { 16, 0 }, { 16, 16 } };

    byte[][] pauseFrames = { { 48, 0 }, { 48, 16 } };

    byte[][] shiftFrames = { { 64, 0 }, { 64, 16 } };

    byte[][] clearFrames = { { 32, 0 }, { 32, 16 } };

    byte[][] redPlantFrames = { { 0, 72 }, { 16, 72 }, { 32, 72 } };

    byte[][] yellowPlantFrames = { { 48, 72 }, { 64, 72 }, { 80, 72 } };

    byte[][] greenPlantFrames = { { 0, 88 }, { 16, 88 }, { 32, 88 } };

    byte[][] lanPlantFrames = { { 48, 88 }, { 64, 88 }, { 80, 88 } };

    byte[][] redSmallFrames = { { 0, 104 }, { 10, 104 }, { 20, 104 } };

    byte[][] yellowSmallFrames = { { 30, 104 }, { 40, 104 }, { 50, 104 } };

    byte[][] greenSmallFrames = { { 0, 114 }, { 10, 114 }, { 20, 114 } };

    byte[][] lanSmallFrames = { { 30, 114 }, { 40, 114 }, { 50, 114 } };

    int typeRoll = randomInt(0, 99);

    if (typeRoll <= 39) {
      byte sub = (byte)randomInt(1, 4);
      switch (sub) {
      case 1:
        this.currentSprite = new Mover(this.spriteSheet, 16, 16, this, redPlantFrames);
        break;
      case 2:
        this.currentSprite = new Mover(this.spriteSheet, 16, 16, this, yellowPlantFrames);
        break;
      case 3:
        this.currentSprite = new Mover(this.spriteSheet, 16, 16, this, lanPlantFrames);
        break;
      case 4:
        this.currentSprite = new Mover(this.spriteSheet, 16, 16, this, greenPlantFrames);
      }

      this.currentSprite.colour = sub;
      this.currentSprite.size = 6;
      this.currentSprite.type = 8;
    } else if (typeRoll <= 64) {
      byte sub = (byte)randomInt(1, 4);
      switch (sub) {
      case 1:
        this.currentSprite = new Mover(this.spriteSheet, 10, 10, this, redSmallFrames);
        break;
      case 2:
        this.currentSprite = new Mover(this.spriteSheet, 10, 10, this, yellowSmallFrames);
        break;
      case 3:
        this.currentSprite = new Mover(this.spriteSheet, 10, 10, this, lanSmallFrames);
        break;
      case 4:
        this.currentSprite = new Mover(this.spriteSheet, 10, 10, this, greenSmallFrames);
      }

      this.currentSprite.colour = sub;
      this.currentSprite.size = 7;
      this.currentSprite.type = 8;
    } else if (typeRoll <= 95) {
      byte sub = (byte)randomInt(1, 4);
      switch (sub) {
      case 1:
        this.currentSprite = new Mover(this.spriteSheet, 24, 24, this, redBigFrames);
        break;
      case 2:
        this.currentSprite = new Mover(this.spriteSheet, 24, 24, this, yellowBigFrames);
        break;
      case 3:
        this.currentSprite = new Mover(this.spriteSheet, 24, 24, this, lanBigFrames);
        break;
      case 4:
        this.currentSprite = new Mover(this.spriteSheet, 24, 24, this, greenBigFrames);
      }

      this.currentSprite.colour = sub;
      this.currentSprite.size = 5;
      this.currentSprite.type = 8;
    } else if (typeRoll <= 99) {
      byte sub = (byte)randomInt(9, 13);
      switch (sub) {
      case 9:
        this.currentSprite = new Mover(this.specialSheet, 16, 16, this, speedFrames);
        break;
      case 10:
        this.currentSprite = new Mover(this.specialSheet, 16, 16, this, slowFrames);
        break;
      case 11:
        this.currentSprite = new Mover(this.specialSheet, 16, 16, this, pauseFrames);
        break;
      case 12:
        this.currentSprite = new Mover(this.specialSheet, 16, 16, this, shiftFrames);
        break;
      case 13:
        this.currentSprite = new Mover(this.specialSheet, 16, 16, this, clearFrames);
      }

      // Power-ups get a type but no colour or size, so the type-8 scoring paths pass over them.
      this.currentSprite.type = sub;
    }

    this.currentSprite.step = this.itemSpeed;

    // Enter from the left, the right or the top edge.
    int sideRoll = randomInt(0, 99);

    int spawnX = 0; int spawnY = 0;
    // Side entries start just outside their edge at a random y in the top half; top entries start
    // just above the screen at a random x that keeps the whole item inside.
    if (sideRoll <= this.leftSpawnChance) {
      spawnX = -this.currentSprite.boundWidth;
      spawnY = randomInt(0, 104);
      this.currentSprite.setPosition(spawnX, spawnY);
    } else if (sideRoll <= this.rightSpawnChance) {
      spawnX = 208;
      spawnY = randomInt(0, 104);
      this.currentSprite.setPosition(spawnX, spawnY);
    } else if (sideRoll <= 99) {
      spawnX = randomInt(0, 208 - this.currentSprite.boundWidth);
      spawnY = -this.currentSprite.boundHeight;
      this.currentSprite.setPosition(spawnX, spawnY);
    }
    this.currentSprite.updateState();
    this.enemies.addElement(this.currentSprite);
  }

  /**
   * Advances animation frames for the player, the trail and the falling items; targets and placed
   * items are not advanced.
   */
  public final void updateSprites() {
    this.player.nextFrame();
    for (int i = 0; i < this.trail.size(); i++)
      ((Mover)this.trail.elementAt(i)).nextFrame();
    for (int i = 0; i < this.enemies.size(); i++)
      ((Mover)this.enemies.elementAt(i)).nextFrame();
  }

  /**
   * Splits a score into up to nine digits, with -1 in unused slots: 205 gives {2, 0, 5, -1, -1,
   * -1, -1, -1, -1}.
   */
  public final byte[] encodeScore(int score)
  {
    String valueStr = Integer.toString(score);
    char[] chars = valueStr.toCharArray();
    byte[] digits = new byte[9];

    for (int i = 0; i < digits.length; i++) {
      digits[i] = -1;
    }
    for (int i = 0; i < chars.length; i++) {
      digits[i] = ((byte)(chars[i] - '0'));
    }
    return digits;
  }

  /**
   * Reads /res/<id>.sid: one count byte, then for each row one skipped byte and four little-endian
   * shorts. Any failure returns what was built so far: null if the file could not be opened or its
   * count read, otherwise a partly filled table.
   */
  private short[][] loadTable(int id)
  {
    short[][] table = null;
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(Integer.toString(id)).append(".sid").toString()));

      int length = dis.readByte();
      table = new short[length][4];
      for (int i = 0; i < length; i++) {
        dis.readByte();
        for (int j = 0; j < 4; j++) {
          table[i][j] = readShort16(dis);
        }
      }
      dis.close();
      return table;
    }
    catch (Exception ex) {
    }
    return table;
  }

  // Reads a little-endian 16-bit value.
  public static final short readShort16(DataInputStream dis)
    throws IOException
  {
    // read returns -1 at the end of the stream, which makes the OR negative. Bytes 0x34 then 0x12
    // give 0x1234.
    int low = dis.read();
    int high = dis.read();
    if ((low | high) < 0) {
      throw new EOFException();
    }
    return (short)((high << 8) + (low << 0));
  }
}
