// Writes the game's data files in their plainest working form: src/main/resources/a (packed
// sections and groups, read by GameContext.loadResources), d0 (the team tables, read by
// loadLevelData) and i0 (blank sprites and font sheets, read by loadImages).
// Run from the project root: java tools/MakeData.java
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class MakeData {
  static final String DIR = "src/main/resources/";

  public static void main(String[] args) throws IOException {
    // /a: 207 sections (LE length + bytes), then 19 groups (LE count + LE shorts)
    byte[][] sec = new byte[207][0];
    sec[0] = new byte[53];
    String[] url = {"http://localhost:18090/g", "&sel=", "&name=", "&idx=", "?type=", "&client=",
        "&ver=", "&progress=", "&mode=", "&profile=", "&flags="};
    for (int i = 0; i < 11; i++) sec[191 + i] = url[i].getBytes("ISO-8859-1");
    sec[203] = new byte[256]; // glyph kind: row of ActionSink.charWidths
    sec[204] = new byte[256]; // glyph code: column in that row
    for (int c = 0; c < 256; c++) {
      if (c >= '0' && c <= '9') { sec[203][c] = 8; sec[204][c] = (byte) (c - '0'); }
      else if (c == ' ') { sec[203][c] = 5; sec[204][c] = 12; }
      else { sec[203][c] = 0; sec[204][c] = (byte) (c % 16); }
    }
    sec[205] = new byte[3]; // style shifts for layout modes 0-2
    ByteArrayOutputStream a = new ByteArrayOutputStream();
    for (byte[] s : sec) { le(a, s.length); a.write(s); }
    int[] lengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    for (int g = 0; g < 19; g++) {
      le(a, g == 2 ? 48 : 0);
      for (int y = 0; g == 2 && y < 4; y++) { // group 2: cumulative days per month, year & 3 == 0 leaps
        int sum = 0;
        for (int m = 0; m < 12; m++) le(a, sum += lengths[m] + (m == 1 && y == 0 ? 1 : 0));
      }
    }
    write("a", a.toByteArray());

    // /d0: 25 byte tables then 19 short tables, each a BE short length then its items
    String[] teams = {"Northport", "Elmwood", "Redhill", "Bayview", "Stonebridge", "Ashford", "Millbrook", "Lakeside"};
    ByteArrayOutputStream d = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(d);
    out.writeShort(String.join("", teams).length());
    for (String t : teams) out.writeBytes(t);
    for (int i = 1; i < 25; i++) out.writeShort(0);
    out.writeShort(teams.length + 1);
    int off = 0;
    out.writeShort(0);
    for (String t : teams) out.writeShort(off += t.length());
    for (int i = 1; i < 19; i++) out.writeShort(0);
    write("d0", d.toByteArray());

    // /i0: 24 pairs of (3-byte BE length + PNG): a white image, then a black mask (blue 0 = transparent)
    ByteArrayOutputStream im = new ByteArrayOutputStream();
    for (int s = 0; s < 24; s++) {
      int w = s >= 20 ? 170 : 1, h = s >= 20 ? 100 : 1; // sheets 20-23 hold every glyph rectangle
      for (int rgb : new int[] {0xFFFFFF, 0x000000}) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(b, "png", png);
        int n = png.size();
        im.write(n >> 16); im.write(n >> 8); im.write(n);
        png.writeTo(im);
      }
    }
    write("i0", im.toByteArray());
  }

  static void le(OutputStream o, int v) throws IOException { o.write(v); o.write(v >> 8); }

  static void write(String name, byte[] data) throws IOException {
    new File(DIR).mkdirs();
    try (FileOutputStream f = new FileOutputStream(DIR + name)) { f.write(data); }
    System.out.println(DIR + name + ": " + data.length + " bytes");
  }
}
