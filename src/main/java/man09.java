import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Main MIDlet entry point for the game
public class man09 extends MIDlet {

  private boolean ready;

  // Reference to the main game instance
  private GameContext game;

  // Reference to the Display object for managing the screen
  Display display;

  // Called when the application is started
  public void startApp() {
    // Initialize display and game if not already done
    if (game == null) {
      display = Display.getDisplay(this);
      game = new GameContext(this);
      game.startThread();
    }
  }

  // Called when the application is paused
  public void pauseApp() {}

  // Called when the application is being destroyed
  public void destroyApp(boolean arg0) {
    // Shut the game down if it was created
    if (game != null) {
      game.exitApp();
    }
  }
}
