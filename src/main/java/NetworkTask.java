/*
 * Runs HTTP exchanges with a game server on a background thread launched by startRequest. run
 * builds a POST URL from eleven text fragments cut out of the owner's resource data, interleaved
 * with values taken from the owner: request type, client id, profile, flags, mode and a
 * type-specific extra parameter. It then reads a body with a four-byte length prefix, XOR-decodes
 * it into owner.buffer and calls owner.handleResponse. Other threads follow progress through
 * statusCode: STATE_SUBMIT once launched, STATE_LOAD once the connection is open, STATE_IDLE when
 * finished or cancelled, and a negative value on failure. cancel sets a flag that is checked
 * between steps, and the private helpers share the same connection, stream and key fields.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.StringItem;

// Background HTTP requests, run on their own thread
public final class NetworkTask implements Runnable {

  /**
   * Supplies the resource data, client values, shared buffer and response fields that a request
   * reads and fills.
   */
  GameLogic owner;

  // Connection state constants
  private static byte STATE_IDLE = 0;
  /**
   * statusCode holds this value from the moment the connection is open until the exchange ends.
   */
  private static byte STATE_LOAD = 1;
  /**
   * Serves both as the requestMode that makes run perform the server exchange and as the
   * statusCode set when a thread is launched.
   */
  private static byte STATE_SUBMIT = 2;

  // Error codes (negative values indicate different failure modes)
  private static byte STATE_FAIL_GENERIC = -1;
  /**
   * run maps failures onto these codes: SecurityException gives STATE_FAIL_GENERIC,
   * ConnectionNotFoundException gives STATE_FAIL_IO, and any other exception gives
   * STATE_FAIL_TIMEOUT.
   */
  private static byte STATE_FAIL_IO = -2;
  private static byte STATE_FAIL_PARSE = -3;
  private static byte STATE_FAIL_SECURITY = -4;
  private static byte STATE_FAIL_TIMEOUT = -5;
  private static byte STATE_FAIL_CONN = -6;
  private static byte STATE_FAIL_OTHER = -7;

  /**
   * Shared by every method of this object and by cancel; run clears all three in its finally
   * block.
   */
  private HttpConnection connection = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  private static byte STATE_START = 0;
  private static byte STATE_RUNNING = 1;
  private static byte STATE_DONE = 2;

  /**
   * Only STATE_SUBMIT makes run talk to the server; any other value makes run just set statusCode
   * to STATE_IDLE.
   */
  private byte requestMode;
  private boolean running;
  /**
   * Package-visible so polling code can read progress; a negative value means the last run failed.
   */
  byte statusCode;
  private int retryCount;
  /**
   * Filled by submitReport: a result kind, then a 16-bit big-endian number.
   */
  private byte[] responseHeader = new byte[3];

  // Downloaded binary data from server
  byte[] downloadedData;
  /**
   * Together with itemIndex it names the file downloadData fetches, zero-padded to two and seven
   * digits.
   */
  int groupIndex;
  int itemIndex;

  // Request types - sent as a parameter to the server
  private static byte CMD_PING = 0;
  /**
   * Compared with requestType: CMD_SYNC, CMD_LIST, CMD_SCORE and CMD_LOGIN add an extra URL
   * parameter, and CMD_EXTRA also posts owner.buffer as the request body.
   */
  private static byte CMD_FETCH = 1;
  private static byte CMD_SYNC = 2;
  private static byte CMD_UPLOAD = 3;
  private static byte CMD_LIST = 4;
  private static byte CMD_INFO = 5;
  private static byte CMD_CHECK = 6;
  private static byte CMD_SCORE = 7;
  private static byte CMD_LOGIN = 8;
  private static byte CMD_LOGOUT = 9;
  private static byte CMD_RESET = 10;
  private static byte CMD_EXTRA = 11;

  // URL fragments decoded from the resource data
  private String[] urlParts = new String[11];

  /**
   * Sent as a decimal number in the URL; it also selects the extra parameter and whether a body is
   * posted.
   */
  int requestType;
  int amount;
  /**
   * Rebuilt before every exchange from characters 7 to 20 of the base URL mixed with clientId, so
   * the decoding matches both the server address and the client.
   */
  private byte[] xorKey = new byte[14];
  /**
   * Next xorKey index to use; reset to 0 before each body so decoding always starts at the first
   * key byte.
   */
  private int keyPosition;
  /**
   * Set by cancel and cleared by startRequest; checked after the connection opens and before each
   * body byte.
   */
  private boolean cancelled;

  // Thread body - performs the request selected by requestMode
  public final void run() {
    try {
      // Build and send URL-encoded request to server, then parse XOR-encrypted response
      request:
      if (requestMode == STATE_SUBMIT) {
        // Fragments are decoded once and then cached; fragment i takes the bytes from
        // resourceOffsets[191+i] up to resourceOffsets[192+i], so the twelve offsets 191 to 202
        // must be ascending, and each byte becomes one char in the range 0 to 255.
        if (urlParts[0] == null || urlParts[0] == "") {
          for (int i = 0; i < 11; i++) {
            urlParts[i] = "";
            for (int j = owner.resourceOffsets[i + 191]; j < owner.resourceOffsets[i + 191 + 1]; j++) {
              urlParts[i] = new StringBuffer().append(urlParts[i]).append((char) (owner.resourceData[j] & 0xff)).toString();
            }
          }
        }

        // The key loop below reads charAt(7) through charAt(20), so the base URL needs at least 21
        // characters; a shorter one throws and ends as STATE_FAIL_TIMEOUT.
        String baseUrl = urlParts[0];
        String typeParam = new StringBuffer().append("").append(requestType).toString();
        String clientParam = new StringBuffer().append("").append(owner.clientId).toString();
        String fixedParam = "4";
        String progressParam = new StringBuffer().append("").append(owner.profile.progress).toString();

        String indexPrefix = "";
        int bits = owner.flags;
        // Copies bits 0-2 into bits 7-5 and clears them
        for (int i = 0; i < 3; i++) {
          // Bit i moves to bit 7-i and higher bits are kept; for example, flags 5 (bits 0 and 2)
          // becomes 132 after i=0, stays 132 after i=1, and becomes 160 (bits 7 and 5) after i=2.
          bits = (bits | (bits >> i & 1) << 7 - i) & ~(1 << i);
        }
        String flagsParam = new StringBuffer().append("").append(bits).toString();
        String modeParam = new StringBuffer().append("").append(owner.mode).toString();

        String selectionPrefix = "";
        String profileParam = new StringBuffer().append("").append(owner.profile.profileId).toString();
        String nameParam = "";

        for (int i = 0; i < xorKey.length; i++) {
          xorKey[i] = (byte) baseUrl.charAt(i + 7);
          // Key byte i is the URL character XOR byte i%4 of clientId, least significant first, so
          // positions 0, 4, 8 and 12 use the low byte; the byte cast drops all higher bits.
          xorKey[i] ^= owner.clientId >> 8 * (i % 4);
        }

        String extraParam = "";

        // Exactly one extra parameter is chosen: a selection code after fragment 1, the typed name
        // after fragment 2, or the selection number after fragment 3; any other type adds nothing.
        if (requestType == CMD_SYNC) {
          extraParam = new StringBuffer().append(selectionPrefix).append(owner.selectionCodes[owner.selection]).toString();
          extraParam = new StringBuffer().append(urlParts[1]).append(extraParam).toString();
        } else if (requestType == CMD_UPLOAD) {
          // no extra parameter
        } else if (requestType == CMD_LIST) {
          // Each nameChars element up to nameLength becomes one char, so nameLength must not
          // exceed the array length.
          for (int i = 0; i < owner.nameLength; i++) {
            nameParam = new StringBuffer().append(nameParam).append((char) owner.nameChars[i]).toString();
          }
          extraParam = new StringBuffer().append(urlParts[2]).append(nameParam).toString();
        } else if (requestType == CMD_SCORE || requestType == CMD_LOGIN) {
          extraParam = new StringBuffer().append(indexPrefix).append(owner.selection).toString();
          extraParam = new StringBuffer().append(urlParts[3]).append(extraParam).toString();
        }

        // Fragments are placed in the order 4, 5, 6, 9, 7, 8, 10 between the values, and every
        // value is appended exactly as it was formatted.
        String url = new StringBuffer()
            .append(baseUrl).append(urlParts[4])
            .append(typeParam).append(urlParts[5])
            .append(clientParam).append(urlParts[6])
            .append(fixedParam).append(urlParts[9])
            .append(profileParam).append(urlParts[7])
            .append(progressParam).append(urlParts[8])
            .append(modeParam).append(urlParts[10])
            .append(flagsParam).append(extraParam)
            .toString();

        // Opening can throw ConnectionNotFoundException or SecurityException, and each one gets
        // its own status code below.
        connection = (HttpConnection) Connector.open(url);

        if (cancelled) {
          // Breaking out skips to the STATE_IDLE assignment, so a cancelled request ends as idle
          // rather than failed, and finally still closes the connection.
          break request;
        }

        statusCode = STATE_LOAD;
        // These properties must be set before either stream is opened, because HttpConnection
        // leaves its setup state once a stream is open.
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("User-Agent", getUserAgent());

        // Only this type sends a body, the first bufferLength bytes of owner.buffer; every other
        // type posts with an empty body.
        if (requestType == CMD_EXTRA) {
          String contentLength = Integer.toString(owner.bufferLength);
          connection.setRequestProperty("Content-Length", contentLength);
          outputStream = connection.openOutputStream();
          outputStream.write(owner.buffer, 0, owner.bufferLength);
        }

        // Initialize for XOR decryption of response data
        inputStream = connection.openInputStream();
        // Big-endian length, for example bytes 0,0,1,0 give 256; if the stream ends early, read
        // returns -1, and because -1 shifted left is still negative, the OR result is negative and
        // the check below rejects it.
        int k = inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
        // Bounding k by the buffer size keeps the decode loop inside owner.buffer.
        if (k < 1 || k > owner.buffer.length) {
          throw new IOException("Response length missing or exceeds buffer size");
        }
        keyPosition = 0;
        for (int j = 0; j < k; j++) {
          if (cancelled) {
            // A cancel in mid-body leaves owner.buffer partly overwritten and never calls
            // handleResponse.
            break request;
          }
          // readXorByte throws EOFException if the body is shorter than k, and that lands in the
          // IOException handler.
          owner.buffer[j] = (byte) readXorByte();
        }
        // The first decoded byte is the response code; the ready flag and the read cursor are
        // reset before handleResponse runs, on this network thread.
        owner.responseCode = owner.buffer[0];
        owner.responseReady = 1;
        owner.responseIndex = 0;
        owner.responseOffset = 0;
        owner.handleResponse();
      }
      // Reached on success, on cancellation, and when requestMode is not STATE_SUBMIT.
      statusCode = STATE_IDLE;
    } catch (SecurityException se) {
      statusCode = STATE_FAIL_GENERIC;
      se.printStackTrace();
    } catch (ConnectionNotFoundException cnfe) {
      // This catch must stay before the IOException catch because ConnectionNotFoundException is a
      // subclass of it; reversed, the compiler rejects it as unreachable.
      statusCode = STATE_FAIL_IO;
      cnfe.printStackTrace();
    } catch (IOException ioe) {
      // Besides network errors, this covers the length check and EOFException from readXorByte.
      statusCode = STATE_FAIL_TIMEOUT;
      ioe.printStackTrace();
    } catch (Exception e) {
      // Catches runtime errors such as an index error from a short base URL or a bad selection
      // index.
      statusCode = STATE_FAIL_TIMEOUT;
      e.printStackTrace();
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
        if (connection != null) connection.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // Nulling the fields lets the next request start fresh and keeps cancel from closing a
      // finished connection.
      connection = null;
      inputStream = null;
      outputStream = null;
    }

    // Only a failed submit asks the owner for screen 6; a cancelled one has already become
    // STATE_IDLE.
    if (requestMode == STATE_SUBMIT && statusCode < 0) {
      owner.showScreen(6, true);
    }
  }

  // Initiates network request in background thread
  final void startRequest(byte requestMode) {
    // The flag is cleared before the thread starts so run cannot see an earlier cancellation, and
    // statusCode shows busy before start so a poller never reads a stale idle value; each call
    // starts a new thread on the same shared fields.
    this.cancelled = false;
    this.requestMode = requestMode;
    this.statusCode = STATE_SUBMIT;
    new Thread(this).start();
  }

  // Builds POST request with query parameters, then parses XOR-encoded binary response
  private void performRequest() {
    // Repeats the exchange in run step for step, with the same status codes, cleanup and failure
    // screen.
    try {
      // Build and send URL-encoded request to server, then parse XOR-encrypted response
      request:
      if (requestMode == STATE_SUBMIT) {
        if (urlParts[0] == null || urlParts[0] == "") {
          for (int i = 0; i < 11; i++) {
            urlParts[i] = "";
            for (int j = owner.resourceOffsets[i + 191]; j < owner.resourceOffsets[i + 191 + 1]; j++) {
              urlParts[i] = new StringBuffer().append(urlParts[i]).append((char) (owner.resourceData[j] & 0xff)).toString();
            }
          }
        }

        String baseUrl = urlParts[0];
        String typeParam = new StringBuffer().append("").append(requestType).toString();
        String clientParam = new StringBuffer().append("").append(owner.clientId).toString();
        String fixedParam = "4";
        String progressParam = new StringBuffer().append("").append(owner.profile.progress).toString();

        String indexPrefix = "";
        int bits = owner.flags;
        // Copies bits 0-2 into bits 7-5 and clears them
        for (int i = 0; i < 3; i++) {
          bits = (bits | (bits >> i & 1) << 7 - i) & ~(1 << i);
        }
        String flagsParam = new StringBuffer().append("").append(bits).toString();
        String modeParam = new StringBuffer().append("").append(owner.mode).toString();

        String selectionPrefix = "";
        String profileParam = new StringBuffer().append("").append(owner.profile.profileId).toString();
        String nameParam = "";

        for (int i = 0; i < xorKey.length; i++) {
          xorKey[i] = (byte) baseUrl.charAt(i + 7);
          xorKey[i] ^= owner.clientId >> 8 * (i % 4);
        }

        String extraParam = "";

        if (requestType == CMD_SYNC) {
          extraParam = new StringBuffer().append(selectionPrefix).append(owner.selectionCodes[owner.selection]).toString();
          extraParam = new StringBuffer().append(urlParts[1]).append(extraParam).toString();
        } else if (requestType == CMD_UPLOAD) {
          // no extra parameter
        } else if (requestType == CMD_LIST) {
          for (int i = 0; i < owner.nameLength; i++) {
            nameParam = new StringBuffer().append(nameParam).append((char) owner.nameChars[i]).toString();
          }
          extraParam = new StringBuffer().append(urlParts[2]).append(nameParam).toString();
        } else if (requestType == CMD_SCORE || requestType == CMD_LOGIN) {
          extraParam = new StringBuffer().append(indexPrefix).append(owner.selection).toString();
          extraParam = new StringBuffer().append(urlParts[3]).append(extraParam).toString();
        }

        String url = new StringBuffer()
            .append(baseUrl).append(urlParts[4])
            .append(typeParam).append(urlParts[5])
            .append(clientParam).append(urlParts[6])
            .append(fixedParam).append(urlParts[9])
            .append(profileParam).append(urlParts[7])
            .append(progressParam).append(urlParts[8])
            .append(modeParam).append(urlParts[10])
            .append(flagsParam).append(extraParam)
            .toString();

        connection = (HttpConnection) Connector.open(url);

        if (cancelled) {
          break request;
        }

        statusCode = STATE_LOAD;
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("User-Agent", getUserAgent());

        if (requestType == CMD_EXTRA) {
          String contentLength = Integer.toString(owner.bufferLength);
          connection.setRequestProperty("Content-Length", contentLength);
          outputStream = connection.openOutputStream();
          outputStream.write(owner.buffer, 0, owner.bufferLength);
        }

        // Initialize for XOR decryption of response data
        inputStream = connection.openInputStream();
        int k = inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
        if (k < 1 || k > owner.buffer.length) {
          throw new IOException("Response length missing or exceeds buffer size");
        }
        keyPosition = 0;
        for (int j = 0; j < k; j++) {
          if (cancelled) {
            break request;
          }
          owner.buffer[j] = (byte) readXorByte();
        }
        owner.responseCode = owner.buffer[0];
        owner.responseReady = 1;
        owner.responseIndex = 0;
        owner.responseOffset = 0;
        owner.handleResponse();
      }
      statusCode = STATE_IDLE;
    } catch (SecurityException se) {
      statusCode = STATE_FAIL_GENERIC;
      se.printStackTrace();
    } catch (ConnectionNotFoundException cnfe) {
      statusCode = STATE_FAIL_IO;
      cnfe.printStackTrace();
    } catch (IOException ioe) {
      statusCode = STATE_FAIL_TIMEOUT;
      ioe.printStackTrace();
    } catch (Exception e) {
      statusCode = STATE_FAIL_TIMEOUT;
      e.printStackTrace();
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
        if (connection != null) connection.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      connection = null;
      inputStream = null;
      outputStream = null;
    }

    if (requestMode == STATE_SUBMIT && statusCode < 0) {
      owner.showScreen(6, true);
    }
  }

  // Submits a bug report form and shows the server's answer
  private void submitReport() {
    // Posts the first bufferLength bytes of owner.buffer as a form to a fixed address, then reads
    // a three-byte answer.
    try {
      String url = "http://studio.example/mantis/gg_submit.php";
      String contentLength = Integer.toString(owner.bufferLength);

      connection = (HttpConnection) Connector.open(url);

      if (cancelled) {
        return;
      }

      statusCode = STATE_LOAD;
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "close");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty("User-Agent", getUserAgent());
      connection.setRequestProperty("Content-Length", contentLength);

      outputStream = connection.openOutputStream();
      outputStream.write(owner.buffer, 0, owner.bufferLength);

      inputStream = connection.openInputStream();
      // Byte 0 selects the outcome: 1 means accepted with a number in bytes 1 and 2, while 2 and 3
      // select two fixed error texts.
      inputStream.read(responseHeader, 0, 3);

      if (responseHeader[0] == 1) {
        StringBuffer sb = new StringBuffer("Баг №");
        // Big-endian number, for example bytes 0x01 and 0x2C give 256 + 44 = 300.
        int j = (responseHeader[1] & 0xFF) << 8;
        j += responseHeader[2] & 0xFF;
        ((StringItem) null).setText(sb.append(j).append(" успешно отправлен").toString());
        return;
      } else if (responseHeader[0] == 2) {
        ((StringItem) null).setText("Ошибка передачи данных");
        return;
      } else if (responseHeader[0] == 3) {
        ((StringItem) null).setText("Ошибка базы данных");
      }
    } catch (Throwable t) {
      // Any throwable, checked or not, leaves unchanged, and statusCode is not set to a failure
      // value here.
      throw rethrow(t);
    }
  }

  // Downloads the data file named after groupIndex and itemIndex
  private void downloadData() {
    try {
      String groupPart = String.valueOf(groupIndex);
      // Group 5 and item 1234 give the file name 05_0001234.txt.
      if (groupPart.length() == 1) {
        groupPart = new StringBuffer().append("0").append(groupPart).toString();
      }

      String itemPart = String.valueOf(itemIndex);
      while (itemPart.length() < 7) {
        itemPart = new StringBuffer().append("0").append(itemPart).toString();
      }

      String baseUrl = "http://studio.example/mantis/data/";

      connection = (HttpConnection) Connector.open(new StringBuffer()
          .append(baseUrl).append(groupPart)
          .append("_").append(itemPart)
          .append(".txt")
          .toString());

      // Returning here skips the download, and nothing in this method closes the opened
      // connection.
      if (cancelled) {
        return;
      }

      statusCode = STATE_LOAD;
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "close");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty("User-Agent", getUserAgent());

      inputStream = connection.openInputStream();
      // The array is sized from the Content-Length header; without that header getLength returns
      // -1, the allocation throws, and rethrow passes the error on.
      int j = (int) connection.getLength();
      downloadedData = new byte[j];

      for (int i = 0; i < j; i++) {
        // A cancel in mid-download leaves downloadedData partly filled.
        if (cancelled) {
          return;
        }
        downloadedData[i] = (byte) inputStream.read();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Decodes the eleven URL fragments from the resource data
  private void decodeUrlParts() {
    // Same decoding as the cached block in run, but it always rebuilds all eleven fragments.
    for (int i = 0; i < 11; i++) {
      urlParts[i] = "";
      for (int j = owner.resourceOffsets[i + 191]; j < owner.resourceOffsets[i + 191 + 1]; j++) {
        urlParts[i] = new StringBuffer().append(urlParts[i]).append((char) (owner.resourceData[j] & 0xff)).toString();
      }
    }
  }

  // Builds POST request with query parameters, then parses XOR-encoded binary response
  private void sendRequest() {
    // Same exchange as run, but without a finally block or status mapping: any failure leaves
    // statusCode unchanged and is thrown on through rethrow.
    try {
      // Build and send URL-encoded request to server, then parse XOR-encrypted response
      if (urlParts[0] == null || urlParts[0] == "") {
        for (int i = 0; i < 11; i++) {
          urlParts[i] = "";
          for (int j = owner.resourceOffsets[i + 191]; j < owner.resourceOffsets[i + 191 + 1]; j++) {
            urlParts[i] = new StringBuffer().append(urlParts[i]).append((char) (owner.resourceData[j] & 0xff)).toString();
          }
        }
      }

      String baseUrl = urlParts[0];
      String typeParam = new StringBuffer().append("").append(requestType).toString();
      String clientParam = new StringBuffer().append("").append(owner.clientId).toString();
      String fixedParam = "4";
      String progressParam = new StringBuffer().append("").append(owner.profile.progress).toString();

      String indexPrefix = "";
      int bits = owner.flags;
      // Copies bits 0-2 into bits 7-5 and clears them
      for (int i = 0; i < 3; i++) {
        bits = (bits | (bits >> i & 1) << 7 - i) & ~(1 << i);
      }
      String flagsParam = new StringBuffer().append("").append(bits).toString();
      String modeParam = new StringBuffer().append("").append(owner.mode).toString();

      String selectionPrefix = "";
      String profileParam = new StringBuffer().append("").append(owner.profile.profileId).toString();
      String nameParam = "";

      for (int i = 0; i < xorKey.length; i++) {
        xorKey[i] = (byte) baseUrl.charAt(i + 7);
        xorKey[i] ^= owner.clientId >> 8 * (i % 4);
      }

      String extraParam = "";

      if (requestType == CMD_SYNC) {
        extraParam = new StringBuffer().append(selectionPrefix).append(owner.selectionCodes[owner.selection]).toString();
        extraParam = new StringBuffer().append(urlParts[1]).append(extraParam).toString();
      } else if (requestType == CMD_UPLOAD) {
        // no extra parameter
      } else if (requestType == CMD_LIST) {
        for (int i = 0; i < owner.nameLength; i++) {
          nameParam = new StringBuffer().append(nameParam).append((char) owner.nameChars[i]).toString();
        }
        extraParam = new StringBuffer().append(urlParts[2]).append(nameParam).toString();
      } else if (requestType == CMD_SCORE || requestType == CMD_LOGIN) {
        extraParam = new StringBuffer().append(indexPrefix).append(owner.selection).toString();
        extraParam = new StringBuffer().append(urlParts[3]).append(extraParam).toString();
      }

      String url = new StringBuffer()
          .append(baseUrl).append(urlParts[4])
          .append(typeParam).append(urlParts[5])
          .append(clientParam).append(urlParts[6])
          .append(fixedParam).append(urlParts[9])
          .append(profileParam).append(urlParts[7])
          .append(progressParam).append(urlParts[8])
          .append(modeParam).append(urlParts[10])
          .append(flagsParam).append(extraParam)
          .toString();

      connection = (HttpConnection) Connector.open(url);

      if (cancelled) {
        // Returns without closing the connection that was just opened.
        return;
      }

      statusCode = STATE_LOAD;
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "close");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty("User-Agent", getUserAgent());

      if (requestType == CMD_EXTRA) {
        String contentLength = Integer.toString(owner.bufferLength);
        connection.setRequestProperty("Content-Length", contentLength);
        outputStream = connection.openOutputStream();
        outputStream.write(owner.buffer, 0, owner.bufferLength);
      }

      // Initialize for XOR decryption of response data
      inputStream = connection.openInputStream();
      int k = inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
      if (k < 1 || k > owner.buffer.length) {
        throw new IOException("Response length missing or exceeds buffer size");
      }
      keyPosition = 0;
      for (int j = 0; j < k; j++) {
        if (cancelled) {
          // Stops with owner.buffer partly written and handleResponse not called.
          return;
        }
        owner.buffer[j] = (byte) readXorByte();
      }
      owner.responseCode = owner.buffer[0];
      owner.responseReady = 1;
      owner.responseIndex = 0;
      owner.responseOffset = 0;
      owner.handleResponse();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Reads one response byte and XORs it with the cycling key; a body cut short throws
  private int readXorByte() throws IOException {
    // -1 marks the end of the stream and is turned into an exception so it is never decoded as
    // data.
    int data = inputStream.read();
    if (data < 0) {
      throw new EOFException();
    }
    // The key byte is signed, so a key byte of 0x80 or more makes the result negative; callers
    // keep only the low eight bits through their byte cast.
    data ^= xorKey[keyPosition];
    // The key cycles every 14 bytes, so body byte index 14 uses xorKey[0] again.
    keyPosition = (keyPosition + 1) % xorKey.length;
    return data;
  }

  // Cancels the running request and closes the connection
  private void cancel() {
    // The flag goes first so the worker stops at its next check; yield gives it a chance to run
    // before the connection is closed under it.
    cancelled = true;
    Thread.yield();
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException ignored) {
    }
  }

  // Returns platform identifier for User-Agent header
  private static String getUserAgent() {
    String platform;
    // For example, platform X gives "X man09", and a missing property gives "man09" alone.
    if ((platform = System.getProperty("microedition.platform")) != null) {
      return new StringBuffer().append(platform).append(" ").append("man09").toString();
    } else {
      return "man09";
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked and erased at run time, so the original throwable is thrown as it is
    // even when checked; the declared return type lets callers write throw rethrow(t) so the
    // compiler treats the path as ending.
    throw (T) thrown;
  }

}
