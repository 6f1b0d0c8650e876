/*
 * Starts man09 once, then waits until its GameContext is on screen and its loop has drawn frames.
 * Tests drive it by key codes or, after freezing the loop, by calling GameLogic directly. g and w
 * are shared by every test; tests run in name order, and before each one the game is put back on
 * the main screen. The online tests run against a stub server process, a short hand-written reply,
 * or no server at all.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts man09 as the README does, in-process through MicroEmulator's Headless host, and drives it by its keys.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static GameContext g;
  static GameLogic w;

  @BeforeClass
  public static void startGame() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "man09", "--propertiesjad", "man09.jad"});
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
        && Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameContext, 20000);
    g = (GameContext) Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
    waitFor(() -> g.world != null && g.world.frameCounter > 2, 30000);
    w = g.world;
  }

  static void waitFor(BooleanSupplier c, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!c.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /**
   * The loop sets keyState back to -1 once it has taken a code. Waiting for -1 before and after
   * means the key has been handled before press returns.
   */
  static void press(int keyCode) throws Exception {
    waitFor(() -> g.keyState == -1, 5000);
    g.keyPressed(keyCode);
    g.keyReleased(keyCode);
    waitFor(() -> g.keyState == -1, 5000);
  }

  // State 3 is no branch of the loop: it only keeps drawing frames, so the test thread may use the game alone.
  static void freeze() throws Exception {
    g.gameState = 3;
    int f = w.frameCounter;
    // Two more frames make sure that a frame begun under the old state has finished.
    waitFor(() -> w.frameCounter > f + 1, 5000);
  }

  @Before
  public void toMainScreen() throws Exception {
    freeze();
    g.keyState = -1;
    w.showScreen(0, true);
    g.gameState = 0;
  }

  @Test
  public void startShowsMainScreenAndRunsTheLoop() throws Exception {
    int f = w.frameCounter;
    waitFor(() -> w.frameCounter > f + 2, 5000);
    assertEquals(0, g.gameState);
    assertEquals(0, w.screenId);
    assertEquals(3, w.itemCount);
    assertEquals(1010, w.clientId);
    // Eight name ranges give roundCount 8/2 = 4, so the match-day screen has 5 rows.
    assertEquals(8, w.spriteOffsets.length - 1);
  }

  @Test
  public void keysMoveChooseAndGoBack() throws Exception {
    press(g.getKeyCode(Canvas.DOWN));
    press(g.getKeyCode(Canvas.DOWN));
    // Selection stops at itemCount-1 = 2, so the third DOWN changes nothing.
    press(g.getKeyCode(Canvas.DOWN));
    assertEquals(2, w.selection);
    press(g.getKeyCode(Canvas.UP));
    assertEquals(1, w.selection);
    press(g.getKeyCode(Canvas.FIRE));
    waitFor(() -> g.gameState == 1, 3000);
    assertEquals(1, w.screenId);
    press(-7);
    waitFor(() -> g.gameState == 0 && w.screenId == 0, 3000);
  }

  @Test
  public void matchDayRunsEveryRoundAndEnds() throws Exception {
    // 53 acts as fire: on the main screen with selection 0 it starts the day.
    press(53);
    waitFor(() -> g.gameState == 2, 3000);
    assertEquals(246, w.screenId);
    assertEquals(5, w.itemCount);
    assertFalse(w.locked);
    press(53);
    assertTrue(w.fastMode);
    waitFor(() -> w.round == 1, 40000);
    assertTrue(w.locked);
    waitFor(() -> g.gameState == 0, 90000);
    // After round 3, hasMoreMoves no longer advances round. Selection 4 is the last row, and
    // endRound ran once.
    assertEquals(3, w.round);
    assertEquals(4, w.selection);
    assertEquals(1, w.turn);
    int own = w.roundScores[0] - w.roundScores[1];
    // Only round 0 earns points, on a base of 0: 2:1 gives 3, 1:1 gives 1.
    assertEquals(own > 0 ? 3 : own == 0 ? 1 : 0, w.profile.progress);
    for (int r = 0; r < 4; r++) {
      // finishRound adds a goal to a level score, so no round ends level.
      assertNotEquals("a level round is decided", w.roundScores[2 * r], w.roundScores[2 * r + 1]);
    }
    // text: the goals are logged, and the log is laid out and drawn
    int goals = 0;
    for (int i = 0; i < 8; i++) {
      goals += w.roundScores[i];
    }
    freeze();
    w.refresh();
    // startDay sets entry 247's offset equal to 246's, and each goal calls appendEntry. So 247
    // ends past 246 exactly when a goal fell.
    assertEquals(goals > 0, w.painter.lineOffsets[1][247] > w.painter.lineOffsets[1][246]);
    assertEquals(goals > 0, w.painter.breakCount > 0);
    w.render();
    g.gameState = 0;
    // The screen is still 246 with selection 4, the last row, so fire shows 151. Screen 151 has no
    // rows, so the next fire goes to nextScreen, which is 0.
    press(53);
    assertEquals(151, w.screenId);
    press(53);
    assertEquals(0, w.screenId);
  }

  @Test
  public void keyZeroSkipsTheMatch() throws Exception {
    press(53);
    waitFor(() -> g.gameState == 2, 3000);
    press(48);
    waitFor(() -> g.gameState == 0, 3000);
    assertEquals(21, w.screenId);
    press(53);
    assertEquals(151, w.screenId);
    press(-7);
    assertEquals(0, w.screenId);
  }

  @Test
  public void onlineUploadIsAcceptedByTheServer() throws Exception {
    // The stub server runs from source with the JDK's launcher. Its first line, "listening", shows
    // that it accepts connections before the upload starts.
    Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/GameServer.java", "60")
        .redirectErrorStream(true).start();
    try {
      assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("listening"));
      toOnlineAndSend();
      waitFor(() -> w.screenId == 7, 10000);
      assertEquals(0, w.responseCode);
      // handleResponse with code 0 shows screen 7 and returns the loop to state 0. Any other code
      // shows 6 and leaves state 1, as the next test expects.
      assertEquals(0, g.gameState);
    } finally {
      server.destroy();
      server.waitFor();
    }
  }

  @Test
  public void onlineWithoutServerShowsTheFailureScreen() throws Exception {
    toOnlineAndSend();
    waitFor(() -> w.screenId == 6, 10000);
    assertEquals(1, g.gameState);
    press(-7);
    waitFor(() -> g.gameState == 0 && w.screenId == 0, 3000);
  }

  @Test
  public void onlineReplyCutShortShowsTheFailureScreen() throws Exception {
    try (ServerSocket ss = new ServerSocket(18090, 1, InetAddress.getByName("localhost"))) {
      new Thread(() -> {
        try (Socket s = ss.accept()) {
          BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
          // Reads request lines until the blank one that ends the headers.
          while (!r.readLine().isEmpty()) {
          }
          s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
          // the length says 5 bytes, only code 0 follows
          s.getOutputStream().write(new byte[] {0, 0, 0, 5, (byte) ('l' ^ w.clientId)});
        } catch (IOException e) {
        }
      }).start();
      toOnlineAndSend();
      waitFor(() -> w.screenId == 6 || w.screenId == 7, 10000);
      assertEquals(6, w.screenId);
    }
  }

  static void toOnlineAndSend() throws Exception {
    press(g.getKeyCode(Canvas.DOWN));
    press(53);
    waitFor(() -> g.gameState == 1, 3000);
    press(-6);
  }

  @Test
  public void tallyCountsOnceAndLevelRoundsAreDecided() throws Exception {
    freeze();
    for (int i = 0; i < 4; i++) {
      w.roundPoints[i] = 0;
    }
    w.round = 0;
    w.updateTotals();
    int base = w.profile.progress;
    // Each case is {own goals, other goals, points}. Tallying twice changes nothing, since
    // roundPoints is overwritten and the sum restarts from dayBase.
    int[][] cases = {{2, 1, 3}, {1, 1, 1}, {0, 2, 0}};
    for (int[] c : cases) {
      w.scores[0] = c[0];
      w.scores[1] = c[1];
      for (int twice = 0; twice < 2; twice++) {
        w.collectTiles();
        w.countPoints();
        w.updateTotals();
      }
      assertEquals(c[2], w.roundPoints[0]);
      assertEquals(base + c[2], w.profile.progress);
      assertEquals(c[1], w.roundScores[1]);
    }
    // another round is not the user's match: no points
    w.round = 1;
    w.scores[0] = 3;
    w.countPoints();
    assertEquals(0, w.roundPoints[1]);
    // a level round gets a deciding goal and is tallied again
    w.round = 0;
    w.scores[0] = 1;
    w.scores[1] = 1;
    assertTrue(w.hasBonus());
    // One goal is added to 1:1, so the scores sum to 3 and the round is a win or a loss.
    w.finishRound();
    assertFalse(w.hasBonus());
    assertEquals(3, w.roundScores[0] + w.roundScores[1]);
    assertEquals(base + (w.scores[0] > w.scores[1] ? 3 : 0), w.profile.progress);
    // the next round starts locked; after the last one the day is over
    assertTrue(w.hasMoreMoves());
    assertEquals(1, w.round);
    assertTrue(w.locked && w.animating);
    // hasMoreMoves clears both scores and animTick for the next round.
    assertEquals(0, w.scores[0] + w.scores[1] + w.animTick);
    w.round = 3;
    // Round 3 is the last of 4, so there is no next one.
    assertFalse(w.hasMoreMoves());
  }

  @Test
  public void datesAndMoneyAreFormatted() {
    assertEquals("0", GameLogic.formatMoney(0));
    assertEquals("999", GameLogic.formatMoney(999));
    // Groups of three are counted from the right: 1234567 gets a space before 234 and before 567.
    assertEquals("1 234 567", GameLogic.formatMoney(1234567));
    assertEquals("-1 000", GameLogic.formatMoney(-1000));
    assertEquals("01.01", w.formatDate(0, 2009, false));
    // Day 59 lands on 29 February when year&3 is 0 and on 1 March otherwise.
    assertEquals("29.02.2008", w.formatDate(59, 2008, true));
    assertEquals("01.03.2009", w.formatDate(59, 2009, true));
    assertEquals("31.12", w.formatDate(364, 2009, false));
  }

  @Test
  public void keyMappingGivesOnePendingCode() throws Exception {
    freeze();
    // Each pair is {key code, pending code}: -6 and 42 both give 14, while 35 and -7 give 15.
    int[][] cases = {{50, 10}, {56, 13}, {48, 0}, {42, 14}, {-6, 14}, {35, 15}, {-7, 15},
        {g.getKeyCode(Canvas.LEFT), 4}, {g.getKeyCode(Canvas.DOWN), 8}, {g.getKeyCode(Canvas.FIRE), 5}};
    for (int[] c : cases) {
      g.keyState = -1;
      g.keyPressed(c[0]);
      assertEquals(c[1], g.keyState);
    }
    // a pending code blocks other keys, but not another fire
    g.keyPressed(50);
    assertEquals(5, g.keyState);
    g.keyState = 10;
    g.keyPressed(53);
    assertEquals(10, g.keyState);
  }

  @Test
  public void whenExitIsChosenTheMidletEnds() throws Exception {
    press(g.getKeyCode(Canvas.DOWN));
    press(g.getKeyCode(Canvas.DOWN));
    press(53);
    // Selection 2 is exit; the test waits until man09 is no longer the current MIDlet.
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof man09), 5000);
  }
}
