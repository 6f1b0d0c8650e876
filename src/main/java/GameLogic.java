/*
 * The game's state and rules. GameContext's loop calls update and render in state 0 (the menus),
 * processInput in state 1 (online) and the match-day steps in state 2. Screens are text entries of
 * ActionSink's text 1, laid out by showScreen; screenId names the current one. A match day pairs the
 * teams of /d0 in order: round 0 is the user's own match (team 0), the later rounds run fast. Each
 * round is tallied once its result is final; the user's points make up profile.progress, which
 * NetworkTask uploads.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameLogic
{
  GameContext context;
  ActionSink painter;
  NetworkTask actions;
  PlayerInfo profile;
  byte[] resourceData;
  short[] resourceOffsets;
  /**
   * Team names from /d0: team i is spriteData[spriteOffsets[i]] up to spriteOffsets[i + 1].
   */
  byte[] spriteData;
  short[] spriteOffsets;
  int clientId;
  int flags;
  int mode;
  byte[] buffer;
  int bufferLength;
  int responseCode;
  int responseReady;
  int responseIndex;
  int responseOffset;
  int[] selectionCodes;
  char[] nameChars;
  int nameLength;
  /**
   * The current screen: the text entry laid out over it.
   */
  int screenId;
  int nextScreen;
  int selection;
  int itemCount;
  int scrollTop;
  int scrollTarget;
  int visibleRows = 6;
  boolean needsRefresh;
  boolean leftSoftPressed;
  boolean rightSoftPressed;
  boolean skipRequested;
  int frameCounter;
  // match day
  boolean animating;
  boolean locked;
  boolean fastMode;
  int animTick;
  int round;
  int roundCount;
  int[] scores = new int[2];
  int[] roundScores;
  int[] roundPoints;
  int currentPlayer;
  byte resultIcon;
  int delayTicks;
  int idleTicks;
  /**
   * The day of the year and the season's year.
   */
  int turn;
  int seedA;
  private int dayBase;
  private Random random = new Random(System.currentTimeMillis());
  // read only by ActionSink's text placeholders
  String text;
  String labelString;
  int fieldV;
  int fieldW;
  int columnOffset;
  int hoverIndex;
  byte[] imageData;
  short[] glyphOffsets;
  int[] iconIndex;
  int[] glyphIndex;
  int[] cachedLengths;
  short[] auxShorts;
  int curRef;
  int currentIndex3;
  int currentIndex4;
  byte[] keyBytes;
  int cardSuit;
  int count;
  String[] labels;
  int selectedIndex;
  int level3;
  String[] codeLetters;
  int userId;
  int pendingCount;
  long pendingAmount;
  int modeFlag;
  byte[] eventTimes;
  int eventCount;
  byte[] delays;
  byte[] injuryDays;
  int countD;
  int capA;
  int capB;
  int limitValue;

  public GameLogic(GameContext context)
  {
    this.context = context;
    resourceData = context.packedBytes;
    resourceOffsets = context.packedOffsets;
  }

  final void initState()
  {
    profile = context.appInfo;
    clientId = context.versionCode;
    spriteData = context.levelBytes[0];
    spriteOffsets = context.levelShorts[0];
    roundCount = (spriteOffsets.length - 1) / 2;
    roundScores = new int[roundCount * 2];
    roundPoints = new int[roundCount];
    buffer = new byte[1024];
    selectionCodes = new int[16];
    nameChars = new char[16];
    painter.lineOffsets[1][247] = painter.lineOffsets[1][246];
  }

  final void initView()
  {
    context.gameState = 0;
    showScreen(0, true);
  }

  final void showScreen(int id, boolean reset)
  {
    screenId = id;
    itemCount = id == 0 ? 3 : id == 246 ? roundCount + 1 : 0;
    painter.wrapLines(8, 8, 224, itemCount > 0 ? 184 : 304, 0, id, 0);
    if (reset)
    {
      selection = 0;
      scrollTop = 0;
    }
  }

  final void refresh()
  {
    showScreen(screenId, false);
    if (screenId == 246) {
      painter.firstLine = Math.max(painter.breakCount - painter.visibleLines, 0);
    }
    needsRefresh = false;
  }

  final void update()
  {
    int k = context.keyState;
    context.keyState = -1;
    if ((k == 2) || (k == 8))
    {
      if (itemCount > 0)
      {
        if ((k == 2) && (selection > 0)) {
          selection--;
        } else if ((k == 8) && (selection < itemCount - 1)) {
          selection++;
        }
        if (selection < scrollTop) {
          scrollTop = selection;
        } else if (selection >= scrollTop + visibleRows) {
          scrollTop = selection - visibleRows + 1;
        }
      }
      else if ((k == 2) && (!painter.atTop)) {
        painter.firstLine--;
      } else if ((k == 8) && (!painter.atBottom)) {
        painter.firstLine++;
      }
    }
    else if ((k == 5) || (k == 14))
    {
      if (screenId == 0)
      {
        // main screen: play the match day, online, exit
        if (selection == 0) {
          startDay();
        } else if (selection == 1) {
          context.gameState = 1;
          showScreen(1, true);
        } else {
          context.exitApp();
        }
      }
      else if (itemCount == 0)
      {
        k = nextScreen;
        nextScreen = 0;
        showScreen(k, true);
      }
      else if (selection == itemCount - 1) {
        showScreen(151, true);
      }
    }
    else if (k == 15)
    {
      if (screenId == 0) {
        context.exitApp();
      } else {
        showScreen(0, true);
      }
    }
  }

  /**
   * Sets up the day's first round, the user's own match, and switches the loop to state 2.
   */
  private void startDay()
  {
    dayBase = profile.progress;
    for (int i = 0; i < roundCount; i++)
    {
      roundPoints[i] = 0;
      roundScores[i * 2] = 0;
      roundScores[i * 2 + 1] = 0;
    }
    round = 0;
    animTick = 0;
    scores[0] = 0;
    scores[1] = 0;
    currentPlayer = 0;
    locked = false;
    fastMode = false;
    skipRequested = false;
    animating = true;
    painter.lineOffsets[1][247] = painter.lineOffsets[1][246];
    context.gameState = 2;
    showScreen(246, true);
  }

  final void render()
  {
    Graphics g = context.frameGraphics[1];
    g.setColor(16777215);
    g.fillRect(0, 0, 240, 320);
    painter.paintWrapped(g);
    for (int r = scrollTop; (r < itemCount) && (r < scrollTop + visibleRows); r++)
    {
      int y = 200 + (r - scrollTop) * 20;
      int m = r == selection ? 1 : 0;
      if ((screenId == 246) && (r < roundCount)) {
        painter.addText(120, y, 1, new StringBuffer().append(r == round ? scores[0] : roundScores[r * 2]).append(":").append(r == round ? scores[1] : roundScores[r * 2 + 1]).toString(), m);
      } else {
        painter.layoutRow(120, y, 1, 2 + (screenId == 0 ? r : 3), m);
      }
    }
    painter.paintLines(g);
  }

  static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor)
  {
    g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, anchor);
  }

  static String formatMoney(long sum)
  {
    String s = Long.toString(Math.abs(sum));
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      if ((i > 0) && ((s.length() - i) % 3 == 0)) {
        b.append(' ');
      }
      b.append(s.charAt(i));
    }
    return sum < 0 ? new StringBuffer().append("-").append(b.toString()).toString() : b.toString();
  }

  final String formatDate(int day, int year, boolean withYear)
  {
    int t = context.packedShortOffsets[2] + (year & 3) * 12;
    int m = 0;
    while ((m < 11) && (day >= context.packedShorts[t + m])) {
      m++;
    }
    int d = day - (m > 0 ? context.packedShorts[t + m - 1] : 0) + 1;
    StringBuffer b = new StringBuffer().append(d < 10 ? "0" : "").append(d).append(m < 9 ? ".0" : ".").append(m + 1);
    if (withYear) {
      b.append(".").append(year);
    }
    return b.toString();
  }

  /**
   * One minute of the current round: a goal for either side by chance, logged with the scoring
   * team's name and the minute.
   */
  final void stepAnimation()
  {
    if (random.nextInt(100) < 3)
    {
      goal(random.nextInt(2));
    }
  }

  private void goal(int side)
  {
    scores[side]++;
    resultIcon = (byte)(round * 2 + side);
    painter.appendEntry(resultIcon, animTick, 0, 0, scores[0], scores[1]);
    needsRefresh = true;
  }

  final boolean hasBonus()
  {
    return scores[0] == scores[1];
  }

  final void collectTiles()
  {
    roundScores[round * 2] = scores[0];
    roundScores[round * 2 + 1] = scores[1];
  }

  /**
   * The user's points for the round: 3 for a win, 1 for a draw; only round 0 is the user's match.
   */
  final void countPoints()
  {
    int own = scores[currentPlayer];
    int other = scores[currentPlayer ^ 1];
    roundPoints[round] = round != 0 ? 0 : own > other ? 3 : own == other ? 1 : 0;
  }

  final void updateTotals()
  {
    int sum = dayBase;
    for (int i = 0; i < roundCount; i++) {
      sum += roundPoints[i];
    }
    profile.progress = sum;
  }

  final void finishRound()
  {
    if (hasBonus())
    {
      goal(random.nextInt(2));
    }
    collectTiles();
    countPoints();
    updateTotals();
  }

  final boolean hasMoreMoves()
  {
    collectTiles();
    countPoints();
    updateTotals();
    if (round + 1 >= roundCount) {
      return false;
    }
    round++;
    animTick = 0;
    scores[0] = 0;
    scores[1] = 0;
    animating = true;
    locked = true;
    return true;
  }

  final void endRound()
  {
    if (++turn >= context.packedShorts[context.packedShortOffsets[2] + (seedA & 3) * 12 + 11])
    {
      turn = 0;
      seedA++;
    }
  }

  final void handleKeyZero()
  {
    skipRequested = true;
  }

  final void processInput()
  {
    if (leftSoftPressed)
    {
      leftSoftPressed = false;
      actions.requestType = 3;
      actions.startRequest((byte)2);
    }
    if ((rightSoftPressed) || (skipRequested))
    {
      rightSoftPressed = false;
      skipRequested = false;
      context.gameState = 0;
      showScreen(0, true);
    }
  }

  /**
   * Runs on NetworkTask's thread once the decoded answer is in buffer.
   */
  final void handleResponse()
  {
    if (responseCode == 0)
    {
      context.gameState = 0;
      showScreen(7, true);
    }
    else
    {
      showScreen(6, true);
    }
  }
}
