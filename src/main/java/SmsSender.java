/*
 * Sends one text message on a worker thread and records the outcome in resultCode. Only the first
 * startSend call on an object creates and starts a thread. run opens a MessageConnection to
 * address once, builds a message from the game state's profile, adds a resource value to
 * smsCredits and sends. Each failure kind sets its own code and clears sending.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

  // Destination address for the message connection
  String address;

  public String text = "";

  private Game game;
  private Thread worker;
  private MessageConnection connection;

  // Flag indicating active send attempt, checked by caller
  public boolean sending;
  /**
   * Set to 1 to 4 by open failures, 5 to 9 by send failures, 10 when a thread already exists, and
   * 11 when closing fails; success leaves it unchanged.
   */
  int resultCode = 0;

  // Initiates SMS send operation
  final int startSend(Game game) {
    this.game = game;

    if (worker == null) {
      sending = true;
      worker = new Thread(this);
      worker.start();
    } else {
      resultCode = 10;
    }

    // The value is returned at call time, before the thread has finished, so callers poll sending
    // for the result.
    return resultCode;
  }

  // Opens the message connection and sends the text message
  public final void run() {
    if (connection == null) {
      try {
        connection = (MessageConnection) Connector.open(address);
      } catch (ConnectionNotFoundException cnfe) {
        resultCode = 3;
        sending = false;
        return;
      } catch (IllegalArgumentException iae) {
        resultCode = 1;
        sending = false;
        return;
      } catch (IOException ioe) {
        resultCode = 2;
        sending = false;
        return;
      } catch (SecurityException se) {
        resultCode = 4;
        sending = false;
        return;
      }
    }

    try {
      GameState board = game.state;
      MessageConnection conn = connection;
      board.smsMessage = (TextMessage) conn.newMessage("text");
      board.smsMessage.setPayloadText(board.profile.buildSmsText());
      conn = connection;
      board = game.state;
      // The added value is the signed byte at resourceOffsets[0] + 52 in the resource data.
      board.profile.smsCredits += board.resourceData[board.resourceOffsets[0] + 52];
      conn.send(board.smsMessage);
    } catch (IllegalArgumentException iae) {
      resultCode = 5;
      sending = false;
      return;
    } catch (InterruptedIOException iioe) {
      resultCode = 6;
      sending = false;
      return;
    } catch (NullPointerException npe) {
      resultCode = 7;
      sending = false;
      return;
    } catch (SecurityException se) {
      resultCode = 8;
      sending = false;
      return;
    } catch (IOException ioe) {
      resultCode = 9;
      sending = false;
      return;
    }

    try {
      connection.close();
    } catch (Exception e) {
      // The message has already been sent when closing fails, yet this code replaces any earlier
      // value.
      resultCode = 11;
    }

    sending = false;
  }

}
