/*
 * Runs a mobile game's canvas: a background thread shows splash images and a progress bar while it
 * loads images, level tables, a packed byte table and XOR-encoded text, then builds GameLogic,
 * ActionSink, NetworkTask and PlayerInfo, links them and drives a paced game loop. Every frame is
 * drawn off-screen into frameImages[1]; waitForFrame asks for a repaint and spins until paint has
 * copied that image to the screen, so the game thread and the display alternate in step. Key
 * events arrive on the UI thread and are reduced to one pending code in keyState, which the loop
 * consumes and resets to -1 each frame. The loop's branch is chosen by gameState, which GameLogic
 * also changes through its context reference.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameContext
  extends Canvas
  implements Runnable
{
  private static boolean loaded;
  private static String appName;
  private static String xorKeyText;
  private static boolean sessionActive;
  private static boolean ready;
  private int spareValue;
  private String spareText;
  private boolean running;
  private static byte seedByte;
  private static int pauseDelay;
  private long frameStart;
  private long frameEnd;
  byte resourceOffset;
  byte dataFlag;
  byte selectedIndex;
  private byte phase;
  man09 midlet;
  private ActionSink painter;
  GameLogic world;
  PlayerInfo appInfo;
  NetworkTask controller;
  /**
   * Key codes treated as the left and right soft keys; keyPressed also accepts their negations, so
   * either sign convention matches.
   */
  private int softKeyLeft = -6;
  private int softKeyRight = -7;
  private static short screenWidth;
  private static short screenHeight;
  private static short canvasWidth;
  private static short canvasHeight;
  /**
   * Index 1 is the back buffer that every drawing call targets and paint shows; index 0 is a
   * second buffer that paint never shows.
   */
  Image[] frameImages = new Image[2];
  Graphics[] frameGraphics = new Graphics[2];
  private static byte modeIdle;
  private static byte modeLoading;
  private static String language;
  private static boolean keyHeld;
  private static boolean fireHeld;
  private static boolean upHeld;
  private static boolean downHeld;
  private static boolean leftHeld;
  private static boolean rightHeld;
  private static boolean selectHeld;
  private static boolean softLeftHeld;
  private static boolean softRightHeld;
  private static boolean pauseHeld;
  private static byte cursorRow;
  private static byte cursorCol;
  private static boolean musicOn;
  private static boolean sfxOn;
  private static boolean vibrateOn;
  private static boolean firstRun;
  private static boolean debugMode;
  private static boolean showFps;
  private static boolean wrapCursor;
  private static boolean lowMemory;
  private static boolean netReady;
  private static boolean dataLoaded;
  private static boolean uiReady;
  private static boolean menuOpen;
  private static int timeoutMs;
  private static byte stateMain;
  private static byte stateInput;
  private static byte stateResult;
  /**
   * Selects the game loop's branch: 0 plain update and render, 1 input handling, 2 animation and
   * round scoring.
   */
  byte gameState = 0;
  private byte layoutMode;
  String versionString;
  int versionCode;
  private boolean textReady;
  private boolean imagesReady;
  /**
   * Sets the progress bar's maximum fill: 6 * 15 + 8 = 98 pixels, the width of the bar's inner
   * layer.
   */
  private static byte barSteps;
  /**
   * The progress bar's position; barY puts it near the bottom of the 320-pixel screen.
   */
  private static short barX;
  private static short barY;
  /**
   * The five arrays describe the bar's layers, drawn in index order: layer 0 is a 100x5 frame at
   * offset (0,0), layer 1 a 98x2 strip at (1,1), and layers 2 to 4 take their width from the
   * current progress.
   */
  private int[] barColors = { 0, 5251341, 16704820, 16033043, 12010496 };
  private byte[] barOffsetX = { 0, 1, 1, 1, 1 };
  private byte[] barOffsetY = { 0, 1, 1, 2, 3 };
  private byte[] barWidths = { 100, 98, 0, 0, 0 };
  private byte[] barHeights = { 5, 2, 1, 1, 1 };
  private String[] stringTable;
  private InputStream resourceStream;
  /**
   * Set by the game thread before a repaint and cleared by paint; waitForFrame spins on it.
   */
  private volatile boolean waitingFrame;
  /**
   * Index of the text entry whose strings and glyphs loadTextData keeps; all other entries are
   * read and discarded.
   */
  byte selfIndex;
  byte textFormat;
  String[] strings;
  String[][] textStrings;
  byte[] textFlags;
  /**
   * Key for readEncodedByte; run combines it with xorKeyText before any text is decoded.
   */
  private byte[] xorKeyBytes;
  /**
   * Position in the current key, shared by both decoders and reset to 0 at the start of each
   * encoded file.
   */
  private int keyIndex;
  private byte[] xorKeyAlt;
  private static byte actionFire;
  private static byte actionUp;
  private static byte actionDown;
  private static byte actionLeft;
  private static byte actionRight;
  private static byte keyStar;
  private static byte keyPound;
  private static short keyDigit0;
  private static short keyDigit1;
  private static short keyDigit2;
  private static short keyDigit3;
  private static short keyDigit4;
  private static short keyDigit5;
  private static short keyDigit6;
  private static short keyDigit7;
  private static short keyDigit8;
  private static short keyDigit9;
  /**
   * Pending key code: -1 means none; keyPressed sets it and the game loop resets it after each
   * frame.
   */
  byte keyState;
  /**
   * Set false when a key code is recorded and true on any key release.
   */
  boolean keyReleasedFlag;
  int keyDelay;
  /**
   * Fire-key counter: 0 before any fire press, 1 after the first, 4 after a fire press while one
   * is already pending.
   */
  private byte fireMode;
  private static byte cmdSlot47;
  private static byte cmdSlot48;
  private static byte cmdSlot49;
  private static byte cmdSlot50;
  private static byte cmdSlot51;
  private static byte cmdSlot52;
  private static byte cmdSlot53;
  private static byte cmdSlot54;
  private static byte cmdSlot55;
  private static byte cmdSlot56;
  private static byte cmdSlot57;
  private static byte cmdSlot58;
  private static byte cmdSlot59;
  private static byte cmdSlot60;
  private static byte cmdSlot61;
  private static byte cmdSlot62;
  private static byte cmdSlot63;
  private static byte cmdSlot64;
  private static byte cmdSlot65;
  private static int seed;
  /**
   * images2d[0] holds the sprites decoded from /i0, one per image-and-mask pair.
   */
  Image[][] images2d;
  private int imageCount;
  /**
   * Sprite count per sheet; the image loaders read up to twice this many entries because each
   * sprite has a mask.
   */
  private byte[] imageCounts;
  private static String imagePrefix;
  private static byte cmdSlot0;
  private static byte cmdSlot1;
  private static byte cmdSlot2;
  private static byte cmdSlot3;
  private static byte cmdSlot4;
  private static byte cmdSlot5;
  private static byte cmdSlot6;
  private static byte cmdSlot7;
  private static byte cmdSlot8;
  private static byte cmdSlot9;
  private static byte cmdSlot10;
  private static byte cmdSlot11;
  private static byte cmdSlot12;
  private static byte cmdSlot13;
  private static byte cmdSlot14;
  private static byte cmdSlot15;
  private static byte cmdSlot16;
  private static byte cmdSlot17;
  private static byte cmdSlot18;
  private static byte cmdSlot19;
  private static byte cmdSlot20;
  private static byte cmdSlot21;
  private static byte cmdSlot22;
  private static byte cmdSlot23;
  private static byte cmdSlot24;
  private static byte cmdSlot25;
  private static byte cmdSlot26;
  private static byte cmdSlot27;
  private static byte cmdSlot28;
  private static byte cmdSlot29;
  private static byte cmdSlot30;
  private static byte cmdSlot31;
  private static byte cmdSlot32;
  private static byte cmdSlot33;
  private static byte cmdSlot34;
  private static byte cmdSlot35;
  private static byte cmdSlot36;
  private static byte cmdSlot37;
  private static byte cmdSlot38;
  private static byte cmdSlot39;
  private static byte cmdSlot40;
  private static byte cmdSlot41;
  private static byte cmdSlot42;
  private static byte cmdSlot43;
  private static byte cmdSlot44;
  private static byte cmdSlot45;
  private static byte cmdSlot46;
  /**
   * Concatenated byte sections read from /a; section i starts at packedOffsets[i].
   */
  byte[] packedBytes;
  short[] packedOffsets;
  /**
   * Concatenated short groups from /a; group i starts at packedShortOffsets[i].
   */
  short[] packedShorts;
  short[] packedShortOffsets;
  private byte[] sceneData;
  private byte sceneFlag;
  /**
   * Byte tables from /d0 (25 of them); levelShorts holds the 19 short tables read after them.
   */
  byte[][] levelBytes;
  short[][] levelShorts;
  private int dataCursor;
  
  /**
   * Only allocates buffers and turns on full-screen mode; all loading waits for run, so nothing
   * heavy happens on the thread that creates the canvas.
   */
  public GameContext(man09 midlet)
  {
    textStrings = new String[4][5];
    textFlags = new byte[5];
    // placeholder for the resource decoding key
    xorKeyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    // placeholder for the resource decoding key
    xorKeyAlt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    // Starts with no key pending and the key counted as released.
    keyState = -1;
    keyReleasedFlag = true;
    keyDelay = 0;
    fireMode = 0;
    // 24 sprites for the first sheet; only index 0 is read.
    imageCounts = new byte[] { 24, 24, 24 };
    levelBytes = new byte[25][];
    levelShorts = new short[19][];
    setFullScreenMode(true);
    this.midlet = midlet;
  }
  
  /**
   * The canvas is its own Runnable, so loading and the game loop run on this new thread, not on
   * the UI thread.
   */
  public final void startThread()
  {
    new Thread(this).start();
  }
  
  /**
   * Clearing running ends the game loop at its next check; notifyDestroyed then tells the platform
   * the MIDlet has finished.
   */
  public final void exitApp()
  {
    running = false;
    midlet.notifyDestroyed();
  }
  
  /**
   * Shows /l0, /l1 and /l2 in turn, each centred on the 240x320 back buffer over a cleared
   * background, with step 1 using its own background colour.
   */
  private void showSplash()
  {
    for (byte step = 0; step < 3; step++)
    {
      boolean shown = true;
      try
      {
        frameGraphics[1].setColor(step == 1 ? 4156 : 16777215);
        frameGraphics[1].fillRect(0, 0, 240, 320);
        // (120,160) places the image's centre at the screen's centre.
        frameGraphics[1].drawImage(Image.createImage(new StringBuffer().append("/l").append(step).toString()), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      }
      catch (IOException e) { shown = false; }
      // Step 0 makes the canvas current rather than repainting; this happens even if /l0 is
      // missing, so the canvas is on screen before the first waitForFrame.
      if (step == 0) {
        midlet.display.setCurrent(this);
      } else if (shown) {
        repaint();
      }
      // A missing splash image skips its pause: the steps wait 2000, 2000 and 50 ms only when
      // their image was drawn.
      if (shown) {
        sleepMillis(step == 0 ? 2000L : step == 1 ? 2000 : 50);
      }
    }
  }
  
  /**
   * Draws the progress bar into the back buffer and blocks until it is on screen, so each loading
   * stage is visible before the next begins.
   */
  private void drawProgressBar(int progress)
  {
    // Clamps the fill to 98, so drawProgressBar(100) fills exactly the inner layer instead of
    // running past the frame.
    if (progress > barSteps * 15 + 8) {
      progress = barSteps * 15 + 8;
    }
    barWidths[2] = (byte)progress;
    barWidths[3] = (byte)progress;
    barWidths[4] = (byte)progress;
    for (int i = 0; i < 5; i++)
    {
      frameGraphics[1].setColor(barColors[i]);
      frameGraphics[1].fillRect(barX + barOffsetX[i], barY + barOffsetY[i], barWidths[i], barHeights[i]);
    }
    waitForFrame();
  }
  
  /**
   * Reads /a in two parts: 207 sections, each a little-endian 16-bit length followed by that many
   * bytes copied into packedBytes, then 19 groups, each a little-endian count followed by that
   * many little-endian shorts copied into packedShorts.
   */
  private void loadResources()
  {
    System.gc();
    Thread.yield();
    packedBytes = new byte[10000];
    packedOffsets = new short[207];
    packedShorts = new short[1000];
    packedShortOffsets = new short[19];
    resourceStream = null;
    try
    {
      if ((resourceStream = getClass().getResourceAsStream("/a")) != null)
      {
        // Offsets are running sums of the lengths: if the first two lengths are 10 and 4,
        // packedOffsets begins 0, 10, 14.
        packedOffsets[0] = 0;
        for (int i = 0; i < 207; i++)
        {
          int j = resourceStream.read() & 0xFF;
          j = (resourceStream.read() & 0xFF) << 8 | j;
          // The last section's length is not stored, so packedOffsets keeps only the 207 start
          // positions.
          if (i < 206) {
            packedOffsets[i + 1] = (short)(packedOffsets[i] + j);
          }
          if (j > 0) {
            new DataInputStream(resourceStream).readFully(packedBytes, packedOffsets[i], j);
          }
        }
        for (int i = 0; i < 19; i++)
        {
          int k = resourceStream.read() & 0xFF;
          k = (resourceStream.read() & 0xFF) << 8 | k;
          if (i < 18) {
            packedShortOffsets[i + 1] = (short)(packedShortOffsets[i] + k);
          }
          // Each value is two bytes, low byte first: bytes 0x2C, 0x01 give 0x012C = 300.
          for (int m = 0; m < k; m++) {
            packedShorts[packedShortOffsets[i] + m] = (short)(resourceStream.read() & 0xFF | (resourceStream.read() & 0xFF) << 8);
          }
        }
      }
      resourceStream.close();
      resourceStream = null;
    }
    catch (IOException e) {}
  }
  
  /**
   * Loads everything in a fixed order, redrawing the progress bar between stages, then runs the
   * game loop until exitApp clears running.
   */
  public final void run()
  {
    try
    {
      // Builds the working key by XORing each byte with a character of xorKeyText, cycling over
      // its four characters; this must happen before loadTextData decodes anything.
      for (int i = 0; i < xorKeyBytes.length; i++) {
        xorKeyBytes[i] ^= xorKeyText.charAt(i % xorKeyText.length());
      }
      // The back buffer must exist before showSplash, which draws into frameGraphics[1].
      frameImages[1] = Image.createImage(240, 320);
      frameGraphics[1] = frameImages[1].getGraphics();
      showSplash();
      drawProgressBar(5);
      // Only the outer array is made here; loadImages fills images2d[0] and relies on this
      // allocation.
      images2d = new Image[1][];
      loadImages();
      loadLevelData();
      drawProgressBar(10);
      frameImages[0] = Image.createImage(240, 320);
      frameGraphics[0] = frameImages[0].getGraphics();
      loadResources();
      drawProgressBar(50);
      world = new GameLogic(this);
      drawProgressBar(70);
      painter = new ActionSink(this);
      drawProgressBar(80);
      controller = new NetworkTask();
      drawProgressBar(90);
      appInfo = new PlayerInfo(midlet);
      drawProgressBar(95);
      // initGame links the four objects made above, so it can run only after all of them exist.
      initGame();
      world.initState();
      world.initView();
      drawProgressBar(100);
      running = true;
      // One pass per frame; frameStart marks the start for the pacing below.
      while (running)
      {
        frameStart = System.currentTimeMillis();
        byte key = keyState;
        try
        {
          switch (gameState)
          {
          case 0: 
            world.update();
            world.render();
            break;
          // Input state: key 0 goes to handleKeyZero and the soft keys only raise flags, which
          // processInput reads in the same frame.
          case 1: 
            if (world.needsRefresh) {
              world.refresh();
            }
            switch (key)
            {
            case 0: 
              world.handleKeyZero();
              break;
            case 14: 
              world.leftSoftPressed = true;
              break;
            case 15: 
              world.rightSoftPressed = true;
              break;
            default: 
              break;
            }
            // Consuming the code here means each key press acts once, and keyPressed can accept
            // the next one.
            clearKey(key);
            world.processInput();
            world.render();
            break;
          // Animation and scoring state: a key can skip or speed up the animation, each frame
          // advances it, and the round ends when no moves remain.
          case 2: 
            if (world.needsRefresh) {
              world.refresh();
            }
            handled:
            {
              // A pending skip during an animation returns to state 0 and shows screen 21, with
              // 151 queued as the next screen.
              if ((world.skipRequested) && (world.animating))
              {
                world.skipRequested = false;
                gameState = 0;
                world.nextScreen = 151;
                world.showScreen(21, true);
              }
              else
              {
                switch (key)
                {
                case 0: 
                  world.handleKeyZero();
                  break handled;
                // Key 15 during an animation leaves it for screen 151; otherwise control falls
                // into the next case with animating false, so the fastMode toggle applies only to
                // keys 5 and 14.
                case 15: 
                  if (world.animating)
                  {
                    gameState = 0;
                    world.showScreen(151, true);
                    break handled;
                  }
                  // falls through when nothing is animating
                case 5: 
                case 14: 
                  if ((!world.locked) && (world.animating))
                  {
                    world.fastMode = !world.fastMode;
                    break handled;
                  }
                  break;
                default: 
                  break;
                }
                if (world.animating)
                {
                  // With flag bit 4 set the animation is cut short: the tick jumps to 90 and the
                  // other player's score (currentPlayer ^ 1 picks the opponent of players 0 and 1)
                  // is set to 5, or 6 when hasBonus holds.
                  if ((world.flags & 4) != 0)
                  {
                    world.animTick = 90;
                    world.scores[world.currentPlayer ^ 1] = 5;
                    if (world.hasBonus()) {
                      world.scores[world.currentPlayer ^ 1]++;
                    }
                    world.animating = false;
                    world.painter.appendEntry(world.resultIcon, 90, 166, world.roundPoints[world.round], world.scores[0], world.scores[1]);
                  }
                  else
                  {
                    // Normal path: at tick 90 animating becomes hasBonus(), so with a bonus the
                    // animation runs on to tick 120 after tiles and points are tallied; without
                    // one it stops at 90.
                    world.animTick++;
                    world.stepAnimation();
                    if ((world.animTick == 90) && ((world.animating = world.hasBonus())))
                    {
                      world.collectTiles();
                      world.countPoints();
                      world.updateTotals();
                      world.delayTicks = 120;
                    }
                    if (world.animTick == 120)
                    {
                      if (world.hasBonus()) {
                        world.finishRound();
                      }
                      world.animating = false;
                    }
                  }
                  world.idleTicks = 0;
                }
                // When the animation is over and no moves remain, the round ends, the selection
                // goes to the last item, and the list scrolls so the current round is in view.
                if (!world.animating)
                {
                  if (!world.hasMoreMoves())
                  {
                    world.endRound();
                    gameState = 0;
                    world.selection = world.itemCount - 1;
                    world.scrollTarget = world.round;
                    // Scrolls only as far as needed: round 7 with 5 visible rows gives scrollTop
                    // 2, and rounds up to 5 give 0.
                    world.scrollTop = Math.max(world.scrollTarget - world.visibleRows, 0);
                  }
                }
                else
                {
                  world.scrollTarget = world.round;
                  world.scrollTop = Math.max(world.scrollTarget - world.visibleRows, 0);
                }
              }
            }
            clearKey(key);
            world.render();
            break;
          default: 
            break;
          }
        }
        catch (Exception e) {}
        waitForFrame();
        frameEnd = System.currentTimeMillis();
        // Aims for 500 ms per frame while waiting for input (state 1 with no soft-key flag, or
        // state 2 neither fast nor locked) and 125 ms otherwise, minus the time the frame took: a
        // 40 ms frame at 125 sleeps 85 ms, and a 200 ms frame sleeps the 1 ms minimum.
        sleepMillis((((gameState == 1) && (!world.rightSoftPressed) && (!world.leftSoftPressed)) || ((gameState == 2) && (!world.fastMode) && (!world.locked)) ? 500 : 125) - (frameEnd - frameStart));
        world.frameCounter++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Blocks the game thread until paint has shown the back buffer; the canvas must be on screen or
   * this loop never ends, which is why showSplash makes it current first.
   */
  private void waitForFrame()
  {
    waitingFrame = true;
    repaint();
    while (waitingFrame) {
      Thread.yield();
    }
  }
  
  /**
   * Drops the key code the frame read; one recorded since then stays for the next frame.
   */
  synchronized void clearKey(byte key)
  {
    if (keyState == key) {
      keyState = -1;
    }
  }
  
  /**
   * The image's top-left corner goes at (0,0); clearing the flag afterwards releases
   * the game thread waiting in waitForFrame.
   */
  protected final void paint(Graphics g)
  {
    g.drawImage(frameImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
    waitingFrame = false;
  }
  
  /**
   * Decodes resource "n" (a relative name, resolved against the class's package): a format byte,
   * an entry count, then each entry's name, its slots of four strings plus a flag, and finally one
   * glyph-code block per entry. Mode 0 keeps the names, mode 1 keeps the slots of entry selfIndex,
   * mode 2 keeps that entry's glyphs; every byte is read in all modes because the key position
   * advances per byte and must stay aligned.
   */
  final void loadTextData(int mode)
  {
    System.gc();
    Thread.yield();
    resourceStream = null;
    // Restarting the key at 0 matches the start of the file's encoding.
    keyIndex = 0;
    try
    {
      if ((resourceStream = getClass().getResourceAsStream("n")) != null) {
        try
        {
          textFormat = (byte)readEncodedByte();
          int count = readEncodedByte();
          if (mode == 0) {
            strings = new String[count];
          }
          for (int i = 0; i < count; i++)
          {
            if (mode == 0) {
              strings[i] = "";
            }
            int length = readEncodedByte();
            for (int k = 0; k < length; k++) {
              if (mode == 0) {
                strings[i] = new StringBuffer().append(strings[i]).append((char)readEncodedByte()).toString();
              } else {
                readEncodedByte();
              }
            }
            int entryCount = readEncodedByte();
            for (int j = 0; j < entryCount; j++)
            {
              int slot = readEncodedByte();
              // Only mode 1 and the entry at selfIndex store slot strings; for all others the same
              // bytes are read and dropped.
              boolean match = (mode == 1) && (i == selfIndex);
              for (int m = 0; m < 4; m++)
              {
                if (match) {
                  textStrings[m][slot] = "";
                }
                int textLength = readEncodedByte();
                for (int n = 0; n < textLength; n++)
                {
                  if (match) {
                    textStrings[m][slot] = new StringBuffer().append(textStrings[m][slot]).append((char)readEncodedByte()).toString();
                  } else {
                    readEncodedByte();
                  }
                }
              }
              if (match) {
                textFlags[slot] = (byte)readEncodedByte();
              } else {
                readEncodedByte();
              }
            }
          }
          // Mode 2 reaches the glyph blocks only after reading every entry above, and stops after
          // the block for selfIndex.
          if (mode == 2) {
            for (int i = 0; i < count; i++)
            {
              boolean match = i == selfIndex;
              // The count is big-endian: bytes 1 and 44 give 256 + 44 = 300 codes.
              int glyphCount = (readEncodedByte() << 8) + readEncodedByte();
              for (int j = 0; j < glyphCount; j++) {
                if (match)
                {
                  int code = readEncodedByte();
                  // Each code indexes sections 203 and 204 of packedBytes: code 3 takes
                  // packedBytes[packedOffsets[203] + 3] and packedBytes[packedOffsets[204] + 3].
                  // Masking reads the append position as unsigned 16 bits.
                  painter.glyphCodes[1][j + (painter.lineOffsets[1][247] & 0xFFFF)] = packedBytes[packedOffsets[203] + code];
                  painter.glyphArgs[1][j + (painter.lineOffsets[1][247] & 0xFFFF)] = packedBytes[packedOffsets[204] + code];
                }
                else
                {
                  readEncodedByte();
                }
              }
              if (match)
              {
                // Moves the append position past the new glyphs, so a later load adds after them.
                painter.lineOffsets[1][247] += glyphCount;
                break;
              }
            }
          }
        }
        catch (Exception e)
        {
          midlet.platformRequest(appInfo.platformUrl);
          exitApp();
        }
      }
      resourceStream.close();
      resourceStream = null;
    }
    catch (Exception e)
    {
      try
      {
        midlet.platformRequest(appInfo.platformUrl);
      }
      catch (Exception ignored) {}
      exitApp();
    }
  }
  
  /**
   * XORs the next stream byte with the key byte at keyIndex; at end of stream read returns -1, so
   * the result is -1 XORed with the key byte and no exception occurs.
   */
  private int readEncodedByte()
  {
    int i = 0;
    try
    {
      i = resourceStream.read() ^ xorKeyBytes[keyIndex];
      // Cycles through the key: with 8 key bytes, index 7 is followed by 0.
      keyIndex = (keyIndex + 1) % xorKeyBytes.length;
    }
    catch (IOException e) {}
    return i;
  }
  
  /**
   * Decodes resource "u" with the second key into appInfo.textLines: a line count, then each line
   * as a length followed by its characters; errors are ignored, leaving any lines read so far.
   */
  private void loadUiStrings()
  {
    System.gc();
    Thread.yield();
    resourceStream = null;
    keyIndex = 0;
    try
    {
      if ((resourceStream = getClass().getResourceAsStream("u")) != null) {
        try
        {
          int k = readEncodedChar();
          appInfo.textLines = new String[k];
          for (int i = 0; i < appInfo.textLines.length; i++)
          {
            int j = readEncodedChar();
            appInfo.textLines[i] = "";
            for (int m = 0; m < j; m++) {
              appInfo.textLines[i] = new StringBuffer().append(appInfo.textLines[i]).append((char)readEncodedChar()).toString();
            }
          }
        }
        catch (Exception e) {}
      }
      resourceStream.close();
      resourceStream = null;
    }
    catch (Exception e) {}
  }
  
  /**
   * Same scheme as readEncodedByte but with xorKeyAlt; both use keyIndex, so the two readers must
   * not be mixed on one stream.
   */
  private int readEncodedChar()
  {
    int i = 0;
    try
    {
      i = resourceStream.read() ^ xorKeyAlt[keyIndex];
      keyIndex = (keyIndex + 1) % xorKeyAlt.length;
    }
    catch (IOException e) {}
    return i;
  }
  
  /**
   * Links painter, actions and owner between the objects, loads the PlayerInfo data, derives the
   * version code, and loads ActionSink resources 0 and 1.
   */
  private void initGame()
  {
    world.painter = painter;
    world.actions = controller;
    appInfo.loadData();
    controller.owner = world;
    appInfo.versionText = midlet.getAppProperty("MIDlet-Version");
    // Joins characters 0, 2 and 4-5 of MIDlet-Version: "1.2.03" gives "1203", so 1203. A version
    // shorter than six characters or with non-digits there throws, which ends run before the loop
    // starts.
    versionCode = Integer.parseInt(new StringBuffer().append(appInfo.versionText.substring(0, 1)).append(appInfo.versionText.substring(2, 3)).append(appInfo.versionText.substring(4, 6)).toString());
    versionString = appInfo.versionText;
    for (int i = 0; i < 2; i++) {
      painter.loadResource(i);
    }
  }
  
  /**
   * Turns a key press into one pending code; presses are ignored while another code is pending,
   * except that a pending 5 (fire) still lets a repeated fire press through.
   */
  protected final synchronized void keyPressed(int keyCode)
  {
    if ((keyState != -1) && (keyState != 5)) {
      return;
    }
    // Codes 42 and 35 are the standard star and pound key codes, accepted as extra left and right
    // soft keys.
    if ((keyCode == softKeyLeft) || (keyCode == -softKeyLeft) || (keyCode == keyStar))
    {
      if (keyState == -1) {
        keyState = 14;
      }
    }
    else if ((keyCode == softKeyRight) || (keyCode == -softKeyRight) || (keyCode == keyPound))
    {
      if (keyState == -1) {
        keyState = 15;
      }
    }
    else
    {
      if (keyState == -1)
      {
        // Number keys 48 to 57 map to their own codes: 0, 1, 3, 7 and 9 keep their digit, while 2,
        // 4, 6 and 8 become 10, 11, 12 and 13; 5 is left for the fire path below.
        switch (keyCode)
        {
        case Canvas.KEY_NUM0: 
          keyState = 0;
          break;
        case Canvas.KEY_NUM1: 
          keyState = 1;
          break;
        case Canvas.KEY_NUM2: 
          keyState = 10;
          break;
        case Canvas.KEY_NUM3: 
          keyState = 3;
          break;
        case Canvas.KEY_NUM4: 
          keyState = 11;
          break;
        case Canvas.KEY_NUM6: 
          keyState = 12;
          break;
        case Canvas.KEY_NUM7: 
          keyState = 7;
          break;
        case Canvas.KEY_NUM8: 
          keyState = 13;
          break;
        case Canvas.KEY_NUM9: 
          keyState = 9;
          break;
        default: 
          break;
        }
        // A recognised digit ends here, so getGameAction is not called for it.
        if (keyState != -1)
        {
          keyReleasedFlag = false;
          keyDelay = 0;
          return;
        }
      }
      int gameAction = getGameAction(keyCode);
      // Anything but fire or the 5 key becomes a direction: up 2, left 4, right 6, down 8.
      if ((gameAction != actionFire) && (keyCode != keyDigit5))
      {
        if (keyState != -1) {
          return;
        }
        if (gameAction == actionUp) {
          keyState = 2;
        } else if (gameAction == actionDown) {
          keyState = 8;
        } else if (gameAction == actionLeft) {
          keyState = 4;
        } else if (gameAction == actionRight) {
          keyState = 6;
        }
      }
      else
      {
        // The first fire press sets fireMode to 1, and any later one to 4, while keyState stays
        // 5.
        if (fireMode == 0) {
          fireMode = 1;
        } else {
          fireMode = 4;
        }
        keyState = 5;
      }
    }
    // Any recorded code starts a new press: not yet released, delay counter at 0.
    if (keyState != -1)
    {
      keyReleasedFlag = false;
      keyDelay = 0;
    }
  }
  
  /**
   * The pending code is cleared here only when keyDelay is positive; otherwise it stays until the
   * game loop consumes it.
   */
  protected final void keyReleased(int keyCode)
  {
    keyReleasedFlag = true;
    if (keyDelay > 0) {
      keyState = -1;
    }
  }
  
  /**
   * Adds byte 51 of packed section 0 to resourceOffset, wrapping within the byte range, and
   * returns the world's label unchanged.
   */
  final String getStatusText()
  {
    resourceOffset = (byte)(resourceOffset + packedBytes[packedOffsets[0] + 51]);
    return world.labelString;
  }
  
  static void pauseLoop() {}
  
  static void resumeLoop() {}
  
  /**
   * A zero or negative delay becomes 1 ms so the loop always yields; an interrupt just ends the
   * sleep early.
   */
  static void sleepMillis(long millis)
  {
    try
    {
      if (millis <= 0L) {
        millis = 1L;
      }
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {}
  }
  
  /**
   * Static defaults; among those the code reads, xorKeyText builds the key, barSteps,
   * barX and barY size and place the progress bar, keyStar and keyPound add soft keys,
   * and imagePrefix names the image files.
   */
  static
  {
    loaded = false;
    appName = "man09";
    xorKeyText = "6290";
    sessionActive = false;
    ready = false;
    seedByte = 125;
    pauseDelay = 500;
    screenWidth = 240;
    screenHeight = 320;
    canvasWidth = 240;
    canvasHeight = 320;
    modeIdle = 0;
    modeLoading = 1;
    language = "ru";
    keyHeld = false;
    fireHeld = false;
    upHeld = false;
    downHeld = false;
    leftHeld = false;
    rightHeld = false;
    selectHeld = false;
    softLeftHeld = false;
    softRightHeld = false;
    pauseHeld = false;
    cursorRow = 2;
    cursorCol = 2;
    musicOn = false;
    sfxOn = false;
    vibrateOn = false;
    firstRun = true;
    debugMode = false;
    showFps = false;
    wrapCursor = false;
    lowMemory = false;
    netReady = false;
    dataLoaded = false;
    uiReady = false;
    menuOpen = false;
    timeoutMs = 23000;
    stateMain = 0;
    stateInput = 1;
    stateResult = 2;
    barSteps = 6;
    barX = 70;
    barY = 314;
    actionFire = 8;
    actionUp = 1;
    actionDown = 6;
    actionLeft = 2;
    actionRight = 5;
    keyStar = 42;
    keyPound = 35;
    keyDigit0 = 48;
    keyDigit1 = 49;
    keyDigit2 = 50;
    keyDigit3 = 51;
    keyDigit4 = 52;
    keyDigit5 = 53;
    keyDigit6 = 54;
    keyDigit7 = 55;
    keyDigit8 = 56;
    keyDigit9 = 57;
    cmdSlot47 = 3;
    cmdSlot48 = 4;
    cmdSlot49 = -1;
    cmdSlot50 = 0;
    cmdSlot51 = 1;
    cmdSlot52 = 2;
    cmdSlot53 = 3;
    cmdSlot54 = 4;
    cmdSlot55 = 5;
    cmdSlot56 = 6;
    cmdSlot57 = 7;
    cmdSlot58 = 8;
    cmdSlot59 = 9;
    cmdSlot60 = 10;
    cmdSlot61 = 11;
    cmdSlot62 = 12;
    cmdSlot63 = 13;
    cmdSlot64 = 14;
    cmdSlot65 = 15;
    seed = 49835;
    imagePrefix = "/i";
    cmdSlot0 = 0;
    cmdSlot1 = 1;
    cmdSlot2 = 2;
    cmdSlot3 = 3;
    cmdSlot4 = 4;
    cmdSlot5 = 5;
    cmdSlot6 = 6;
    cmdSlot7 = 7;
    cmdSlot8 = 8;
    cmdSlot9 = 9;
    cmdSlot10 = 10;
    cmdSlot11 = 11;
    cmdSlot12 = 12;
    cmdSlot13 = 13;
    cmdSlot14 = 14;
    cmdSlot15 = 15;
    cmdSlot16 = 16;
    cmdSlot17 = 17;
    cmdSlot18 = 18;
    cmdSlot19 = 19;
    cmdSlot20 = 20;
    cmdSlot21 = 21;
    cmdSlot22 = 22;
    cmdSlot23 = 23;
    cmdSlot24 = 24;
    cmdSlot25 = 25;
    cmdSlot26 = 26;
    cmdSlot27 = 27;
    cmdSlot28 = 28;
    cmdSlot29 = 29;
    cmdSlot30 = 30;
    cmdSlot31 = 31;
    cmdSlot32 = 32;
    cmdSlot33 = 33;
    cmdSlot34 = 34;
    cmdSlot35 = 35;
    cmdSlot36 = 36;
    cmdSlot37 = 37;
    cmdSlot38 = 38;
    cmdSlot39 = 39;
    cmdSlot40 = 40;
    cmdSlot41 = 0;
    cmdSlot42 = 1;
    cmdSlot43 = 2;
    cmdSlot44 = 3;
    cmdSlot45 = 4;
    cmdSlot46 = 5;
  }
  
  /**
   * Scans every key code from -1023 to 1023 and picks the ones whose name contains "SOFT" (any
   * case) together with "1" or "2"; later matches replace earlier ones, and invalid codes throw
   * and are skipped.
   */
  private void detectSoftKeys()
  {
    softKeyRight = -1;
    softKeyLeft = -1;
    for (int i = -1023; i < 1024; i++) {
      try
      {
        if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0)
        {
          if (getKeyName(i).indexOf("1") >= 0) {
            softKeyLeft = i;
          }
          if (getKeyName(i).indexOf("2") >= 0) {
            softKeyRight = i;
          }
        }
      }
      catch (Exception e) {}
    }
    // With no soft key found, fixed codes -202 and -203 are used; if only one was found, the other
    // stays -1.
    if ((softKeyLeft == -1) && (softKeyRight == -1))
    {
      softKeyLeft = -202;
      softKeyRight = -203;
    }
  }
  
  /**
   * Same decoding as loadImages, but it first rebuilds images2d itself and reloads the level
   * tables afterwards.
   */
  private void loadAlphaImages()
  {
    images2d = new Image[1][];
    byte count = imageCounts[0];
    images2d[0] = new Image[count];
    int[] pixels = new int[1];
    byte[] alpha = new byte[1];
    byte[] buffer = new byte[90000];
    int index = 0;
    for (int file = 0; file < 1; file++)
    {
      try
      {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(imagePrefix).append(file).toString()));
        int high;
        // entries alternate: an image, then its alpha mask
        for (int n = 0; (n < count << 1) && ((high = stream.readByte() & 0xFF) != 255); n++)
        {
          // Entry length is a 24-bit big-endian value: bytes 0x00, 0x01, 0x2C give 300. Each entry
          // must fit the 90000-byte buffer.
          int length = high << 16 | (stream.readByte() & 0xFF) << 8 | stream.readByte() & 0xFF;
          if (length > 0) {
            stream.readFully(buffer, 0, length);
          }
          try
          {
            if (length > 0) {
              // Even entries are images and odd entries masks for image index >> 1: entry 5 is the
              // mask for sprite 2.
              if ((index & 0x1) == 0)
              {
                images2d[0][index >> 1] = Image.createImage(buffer, 0, length);
              }
              else
              {
                Image mask = Image.createImage(buffer, 0, length);
                int width = images2d[0][index >> 1].getWidth();
                int height = images2d[0][index >> 1].getHeight();
                if (pixels.length < width * height)
                {
                  pixels = new int[width * height];
                  alpha = new byte[width * height];
                }
                mask.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int p = 0; p < width * height; p++) {
                  // Keeps the low 8 bits of each mask pixel (its blue channel) as that pixel's
                  // alpha.
                  alpha[p] = (byte)pixels[p];
                }
                images2d[0][index >> 1].getRGB(pixels, 0, width, 0, 0, width, height);
                for (int p = 0; p < width * height; p++) {
                  // Shifting left by 24 pushes out the sign extension, so the top byte is exactly
                  // the mask value and the low 24 bits keep the image colour.
                  pixels[p] = alpha[p] << 24 | pixels[p] & 0xFFFFFF;
                }
                // Dropping the old sprite before building the RGB copy lets it be collected first,
                // lowering peak memory.
                images2d[0][index >> 1] = null;
                System.gc();
                sleepMillis(10L);
                images2d[0][index >> 1] = Image.createRGBImage(pixels, width, height, true);
              }
            }
          }
          catch (Exception e) {}
          System.gc();
          sleepMillis(10L);
          Thread.yield();
          index++;
        }
        stream.close();
        System.gc();
      }
      catch (Exception e) {}
    }
    loadLevelData();
  }
  
  /**
   * Decodes /i0 into images2d[0] as alpha-blended sprites; run must allocate images2d first, and
   * the loop stops at 48 entries or at a 255 length marker.
   */
  private void loadImages()
  {
    byte count = imageCounts[0];
    images2d[0] = new Image[count];
    int[] pixels = new int[1];
    byte[] alpha = new byte[1];
    byte[] buffer = new byte[90000];
    int index = 0;
    for (int file = 0; file < 1; file++)
    {
      try
      {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(imagePrefix).append(file).toString()));
        int high;
        // entries alternate: an image, then its alpha mask
        for (int n = 0; (n < count << 1) && ((high = stream.readByte() & 0xFF) != 255); n++)
        {
          int length = high << 16 | (stream.readByte() & 0xFF) << 8 | stream.readByte() & 0xFF;
          if (length > 0) {
            stream.readFully(buffer, 0, length);
          }
          try
          {
            if (length > 0) {
              if ((index & 0x1) == 0)
              {
                images2d[0][index >> 1] = Image.createImage(buffer, 0, length);
              }
              else
              {
                Image mask = Image.createImage(buffer, 0, length);
                int width = images2d[0][index >> 1].getWidth();
                int height = images2d[0][index >> 1].getHeight();
                if (pixels.length < width * height)
                {
                  pixels = new int[width * height];
                  alpha = new byte[width * height];
                }
                mask.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int p = 0; p < width * height; p++) {
                  alpha[p] = (byte)pixels[p];
                }
                images2d[0][index >> 1].getRGB(pixels, 0, width, 0, 0, width, height);
                for (int p = 0; p < width * height; p++) {
                  pixels[p] = alpha[p] << 24 | pixels[p] & 0xFFFFFF;
                }
                images2d[0][index >> 1] = null;
                System.gc();
                sleepMillis(10L);
                images2d[0][index >> 1] = Image.createRGBImage(pixels, width, height, true);
              }
            }
          }
          catch (Exception e) {}
          // Collecting and pausing after each entry keeps memory low while many large buffers are
          // decoded.
          System.gc();
          sleepMillis(10L);
          Thread.yield();
          index++;
        }
        stream.close();
        System.gc();
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Reads /d0: 25 byte tables, each preceded by a big-endian short length, then 19 short tables in
   * the same form. On a failure the remaining tables stay null.
   */
  private void loadLevelData()
  {
    try
    {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/d0"));
      for (int i = 0; i < 25; i++)
      {
        int j = stream.readShort();
        levelBytes[i] = new byte[j];
        for (int k = 0; k < j; k++) {
          levelBytes[i][k] = stream.readByte();
        }
      }
      for (int i = 0; i < 19; i++)
      {
        int m = stream.readShort();
        levelShorts[i] = new short[m];
        for (int n = 0; n < m; n++) {
          levelShorts[i][n] = stream.readShort();
        }
      }
      stream.close();
      System.gc();
    }
    catch (Exception e) {}
  }
  
  /**
   * Touch input is ignored; only key events drive the game.
   */
  protected final void pointerPressed(int x, int y) {}
  
  protected final void pointerReleased(int x, int y) {}
  
  private static void reservedHook() {}
}
