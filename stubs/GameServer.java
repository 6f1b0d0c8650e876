// A stand-in for the game's online server (the real one can't be had), for local runs and tests.
// It answers the POST that NetworkTask.run makes to the base URL in /a's section 191:
// a 4-byte big-endian length, then the body XORed with the client's 14-byte key. The body's first
// byte is the response code: 0 for a complete, well-formed request (followed by the profile's
// stored progress, 4 bytes big-endian), 1 when a parameter is missing or not a number, 2 when
// ver is not 4. It keeps each profile's last progress in memory only.
// Start: java stubs/GameServer.java [seconds]   (ends by itself after 300 s or the given seconds)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
  static final String BASE = "http://localhost:18090/g";
  static final Map<Long, Long> progress = new HashMap<>();

  public static void main(String[] args) throws Exception {
    int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 300;
    URI base = URI.create(BASE);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
    server.createContext(base.getPath(), GameServer::answer);
    server.start();
    System.out.println("listening on " + base.getPort());
    Thread.sleep(seconds * 1000L);
    server.stop(0);
    System.exit(0);
  }

  static void answer(HttpExchange ex) throws IOException {
    ex.getRequestBody().readAllBytes();
    Map<String, String> p = new HashMap<>();
    String query = ex.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
    }
    int client = 0;
    byte[] body;
    try {
      client = Integer.parseInt(p.get("client"));
      int type = Integer.parseInt(p.get("type"));
      int ver = Integer.parseInt(p.get("ver"));
      long profile = Long.parseLong(p.get("profile"));
      long prog = Long.parseLong(p.get("progress"));
      Long.parseLong(p.get("mode"));
      Long.parseLong(p.get("flags"));
      if (type == 2) Long.parseLong(p.get("sel"));
      if (type == 4 && p.get("name") == null) throw new NumberFormatException("name");
      if (type == 7 || type == 8) Long.parseLong(p.get("idx"));
      if (ver != 4) {
        body = new byte[] {2};
      } else {
        synchronized (progress) { progress.put(profile, prog); }
        int v = (int) prog;
        body = new byte[] {0, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
      }
    } catch (NumberFormatException e) { // a missing parameter (null) or one that is not a number
      body = new byte[] {1};
    }
    byte[] key = new byte[14];
    for (int i = 0; i < key.length; i++) {
      key[i] = (byte) BASE.charAt(i + 7);
      key[i] ^= client >> 8 * (i % 4);
    }
    byte[] out = new byte[4 + body.length];
    out[0] = (byte) (body.length >> 24); out[1] = (byte) (body.length >> 16);
    out[2] = (byte) (body.length >> 8); out[3] = (byte) body.length;
    for (int i = 0; i < body.length; i++) out[4 + i] = (byte) (body[i] ^ key[i % key.length]);
    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> code " + body[0]);
    ex.sendResponseHeaders(200, out.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(out); }
  }
}
