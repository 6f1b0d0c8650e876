/*
 * Launches the start MIDlet headless with an in-memory record store and takes its intro canvas.
 * The editor is driven through key presses, list picks and commandAction calls on its screens,
 * waiting for each queued screen change. Tests run in name order: the a-tests check rules of intro
 * and load, the j-tests the keypad jobs, and j12 ends the MIDlet. Before each test the data is
 * reset to "Hello" with the cursor at 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Hex editor `start`, run in-process in MicroEmulator (headless, memory RMS); exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HexEditorTest {
  static start m;
  static intro t;
  /**
   * The data as found at launch, before any test changes it.
   */
  static String first;

  @BeforeClass public static void launch() throws Exception {
    org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
        "start", "--propertiesjad", "man09.jad"});
    m = (start) org.microemu.MIDletBridge.getCurrentMIDlet();
    t = m.toto;
    first = new String(t.thadata);
    on(t);
  }

  @Before public void reset() { set("Hello"); }

  static void set(String s) {
    t.serviceRepaints(); // no paint of old data while it changes
    t.thadata = s.toCharArray(); t.sel = 0; t.pos_0 = 0;
    // Also clears last_db, last_id and last_enum, which a4 and j08 check after opening a store.
    m.last_db = ""; m.last_id = 0; m.last_enum = false;
    m.disp.setCurrent(t);
    on(t);
  }

  /** Display.setCurrent is queued: wait until d is shown. */
  static void on(Object d) {
    // Polls for up to about two seconds, 200 tries of 10 ms each, then fails.
    for (int i = 0; i < 200 && m.disp.getCurrent() != d; i++) {
      try { Thread.sleep(10); } catch (InterruptedException e) {}
    }
    assertSame(d, m.disp.getCurrent());
  }

  /**
   * Goes through a key code so that intro.keyPressed maps it back with getGameAction.
   */
  static void ga(int a) { t.keyPressed(t.getKeyCode(a)); }

  static void mark(List l, String s) {
    // Selects the first entry whose text is equal.
    for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(s)) { l.setSelectedIndex(i, true); return; }
    fail(s + " not in list");
  }

  static void pick(List l, String s) { mark(l, s); m.commandAction(List.SELECT_COMMAND, l); }

  static void type(TextBox b, String s) { b.setString(s); m.commandAction(m.ok, b); }

  static List files() {
    // Key 0 leads to the info form, and its mn_0 command leads to the file list.
    t.keyPressed(Canvas.KEY_NUM0);
    m.commandAction(m.mn_0, m.thainfo);
    on(m.menu_1);
    return m.menu_1;
  }

  static String text(Form f) {
    String s = "";
    for (int i = 0; i < f.size(); i++) if (f.get(i) instanceof StringItem) s += ((StringItem) f.get(i)).getText();
    return s;
  }

  /**
   * Paints the canvas into an off-screen image and counts the non-white pixels in rows y0 to y1-1.
   */
  static int inked(int y0, int y1) {
    Image im = Image.createImage(t.getWidth(), t.getHeight());
    t.paint(im.getGraphics());
    int[] px = new int[t.getWidth() * (y1 - y0)];
    im.getRGB(px, 0, t.getWidth(), 0, y0, t.getWidth(), y1 - y0);
    int n = 0;
    for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) != 0xFFFFFF) n++;
    return n;
  }

  // ---- rules load and intro rest on ----

  @Test public void a1_hexDigits() {
    for (int v = 0; v < 256; v++) {
      t.thadata[0] = (char) v;
      String h = t.hexa(0);
      assertEquals(h.toUpperCase(), h);
      // For all 256 values, hexa gives uppercase digits and zHexu reads them back.
      assertEquals(v, t.zHexu(h.charAt(0)) * 16 + t.zHexu(h.charAt(1)));
    }
    // Char 30 is not a hex digit, so zHexu gives 0.
    assertEquals(0, t.zHexu((char) 30));
  }

  @Test public void a2_codeRoundTrip() {
    char[] d = new char[300];
    for (int i = 0; i < d.length; i++) d[i] = (char) (i * 7 & 255);
    t.thadata = (char[]) d.clone();
    // Ж is above 255, but only each sum modulo 256 counts. Index 250 lies past the 250 coded
    // bytes, 0–249.
    t.koduj(true, 250, "kЖ");
    assertEquals((d[0] + 'k') & 255, t.thadata[0]);
    assertEquals((d[1] + 'Ж') & 255, t.thadata[1]);
    assertEquals(d[250], t.thadata[250]);
    t.koduj(false, 250, "kЖ");
    assertArrayEquals(d, t.thadata);
    t.koduj(true, 0, "");
    assertArrayEquals(d, t.thadata);
  }

  @Test public void a3_movePastEnds() {
    ga(Canvas.LEFT); assertEquals(0, t.sel);
    ga(Canvas.UP); assertEquals(0, t.sel);
    // With 5 bytes, RIGHT then DOWN aims at 6, which zobraz clamps to 4.
    ga(Canvas.RIGHT); ga(Canvas.DOWN); assertEquals(4, t.sel);
    ga(Canvas.RIGHT); assertEquals(4, t.sel);
    set(new String(new char[500]));
    for (int i = 0; i < 40; i++) ga(Canvas.DOWN);
    // 40 DOWNs over 500 bytes reach byte 200, in row 40.
    assertEquals(200, t.sel);
    assertEquals(40 - t.riad() + 1, t.pos_0);
    for (int i = 0; i < 40; i++) ga(Canvas.UP);
    assertEquals(0, t.pos_0);
  }

  @Test public void a4_enumFallback() throws Exception {
    m.rms_load.rms_ex("en", true);
    m.rms_load.rms_sv("en", 1, "one".toCharArray());
    m.rms_load.rms_sv("en", 2, "two".toCharArray());
    m.rms_load.rms_sv("en", 3, "six".toCharArray());
    RecordStore rs = RecordStore.openRecordStore("en", false);
    // With record 1 gone, opening record 1 by id fails, and the editor falls back to enumeration.
    // The platform sets its order, so either record may come first.
    rs.deleteRecord(1); // ids 2,3: record 1 by id is gone
    rs.closeRecordStore();
    pick(files(), ">en");
    pick(m.nula, "1");
    on(t);
    assertTrue(m.last_enum);
    String got = new String(t.thadata);
    assertTrue(got.equals("two") || got.equals("six"));
    t.thadata = "new".toCharArray();
    pick(files(), "Сохранить");
    assertEquals("", text(m.thainfo));
    assertEquals("new", new String(m.rms_load.rms_re_o("en", 1)));
    // Save rewrote the first enumerated record rather than adding one.
    assertEquals(2, m.rms_load.rms_pc("en"));
    rs = RecordStore.openRecordStore("en", false); // an open store cannot be deleted: records go
    mark(files(), ">en");
    m.commandAction(m.del, m.menu_1);
    assertEquals("Zmazanie OK (enum)", text(m.thainfo));
    assertEquals(0, m.rms_load.rms_pc("en"));
    try { rs.closeRecordStore(); } catch (Exception e) {}
    assertTrue(m.rms_load.rms_del("en"));
  }

  // ---- jobs, from the keypad ----

  @Test public void j01_startShowsData() {
    assertEquals(new String(new char[5]), first);
    int h = t.fn.getHeight();
    // The first row under the header holds ink; with no data, nothing is drawn below the header.
    assertTrue(inked(h, 2 * h) > 0);
    t.thadata = new char[0];
    t.zobraz();
    assertEquals(0, inked(h, t.getHeight()));
  }

  @Test public void j02_arrows() {
    set("ABCDEFGHIJKL");
    ga(Canvas.RIGHT); assertEquals(1, t.sel);
    ga(Canvas.DOWN); assertEquals(6, t.sel);
    ga(Canvas.LEFT); assertEquals(5, t.sel);
    ga(Canvas.UP); assertEquals(0, t.sel);
  }

  @Test public void j03_replaceHexCharDec() {
    ga(Canvas.FIRE);
    on(m.menu_0);
    pick(m.menu_0, "Заменить на HEX");
    assertEquals("48", m.txt_0.getString());
    // The hex box opens with the current byte, 'H' as 48, and accepts lowercase digits.
    type(m.txt_0, "4a");
    on(t);
    assertEquals('J', t.thadata[0]);
    // Keys 2 and 3 open the same box, for a character and for a decimal value.
    t.keyPressed(Canvas.KEY_NUM2);
    type(m.txt_0, "Z");
    assertEquals('Z', t.thadata[0]);
    t.keyPressed(Canvas.KEY_NUM3);
    type(m.txt_0, "200");
    assertEquals(200, t.thadata[0]);
  }

  @Test public void j04_writeText() {
    ga(Canvas.RIGHT); ga(Canvas.RIGHT); ga(Canvas.RIGHT);
    t.keyPressed(Canvas.KEY_NUM4);
    // Text is written from the cursor and cut at the end of the data: "pXYZ" over "lo" gives
    // "HelpX".
    type(m.txt_0, "pXYZ");
    assertEquals("HelpX", new String(t.thadata));
  }

  @Test public void j05_insertDelete() {
    ga(Canvas.RIGHT);
    t.keyPressed(Canvas.KEY_NUM5);
    type(m.txt_0, "2");
    // Inserting 2 puts zero bytes at the cursor, and deleting 3 from there removes both of them
    // and the 'e'.
    assertEquals("H\0\0ello", new String(t.thadata));
    t.keyPressed(Canvas.KEY_NUM6);
    type(m.txt_0, "3");
    assertEquals("Hllo", new String(t.thadata));
    t.keyPressed(Canvas.KEY_NUM6);
    type(m.txt_0, "9"); // more than remain: all from the cursor on
    assertEquals("H", new String(t.thadata));
  }

  @Test public void j06_goTo() {
    set(new String(new char[500]));
    t.keyPressed(Canvas.KEY_NUM7);
    type(m.txt_0, "123");
    on(t);
    // Typed positions are 1-based: 123 selects index 122, whose row 24 is shown first.
    assertEquals(122, t.sel);
    assertEquals(24, t.pos_0);
  }

  @Test public void j07_infoThenFileList() {
    ga(Canvas.RIGHT);
    t.keyPressed(Canvas.KEY_NUM0);
    on(m.thainfo);
    String s = text(m.thainfo);
    // The position shown is 1-based: after one RIGHT, sel 1 reads as 2.
    assertTrue(s, s.contains("Размер: 5") && s.contains("Позиция: 2") && s.contains("Свободно/Всего: "));
    m.commandAction(m.mn_0, m.thainfo);
    on(m.menu_1);
    assertEquals("Выход", m.menu_1.getString(m.menu_1.size() - 1));
  }

  @Test public void j08_stores() {
    pick(files(), "Сохранить в..");
    m.txt_0.setString("st");
    m.commandAction(m.sve, m.txt_0);
    on(m.thainfo);
    set("-----");
    // A store with one record opens straight into the editor; with two, a list of record numbers
    // appears.
    pick(files(), ">st"); // one record: opens at once
    on(t);
    assertEquals("Hello", new String(t.thadata));
    assertEquals("st", m.last_db);
    t.thadata = "Saved".toCharArray();
    pick(files(), "Сохранить");
    on(m.thainfo);
    assertEquals("Saved", new String(m.rms_load.rms_ot("st", 1)));
    m.rms_load.rms_sv("st", 2, "Two".toCharArray());
    pick(files(), ">st"); // two records: a list
    on(m.nula);
    pick(m.nula, "2");
    assertEquals("Two", new String(t.thadata));
    mark(files(), ">st");
    m.commandAction(m.del, m.menu_1);
    // No store is left, since a4 already deleted "en".
    assertEquals(0, m.rms_load.rms_db().length);
  }

  @Test public void j09_newFile() {
    m.commandAction(m.vi_0, files());
    pick(m.menu_2, "Новый файл");
    pick(m.menu_2, "Нулевые байты");
    on(m.ak);
    // An empty size keeps the box on screen and the data unchanged.
    type(m.ak, ""); // no size: the box stays, the data too
    assertSame(m.ak, m.disp.getCurrent());
    assertEquals("Hello", new String(t.thadata));
    type(m.ak, "7");
    on(t);
    assertEquals(new String(new char[7]), new String(t.thadata));
    m.commandAction(m.vi_0, files());
    pick(m.menu_2, "Новый файл");
    pick(m.menu_2, "Из текста");
    type(m.ak, "Hi");
    assertEquals("Hi", new String(t.thadata));
  }

  @Test public void j10_encodeDecode() {
    for (int kd = 0; kd < 2; kd++) {
      m.commandAction(m.vi_0, files());
      pick(m.menu_2, "Кодир/Раскодир");
      on(m.fcf);
      m.typa[0].setSelectedIndex(kd, true);
      m.typa[1].setSelectedIndex(2, true);
      m.fcf_0.setString("key");
      m.commandAction(m.ok, m.fcf);
      on(t);
      // Index 0 encodes, adding 'k' to 'H'. Index 1 decodes with the same key, so the data returns
      // to Hello.
      assertEquals(kd == 0 ? ('H' + 'k') & 255 : 'H', t.thadata[0]);
    }
    assertEquals("Hello", new String(t.thadata));
  }

  @Test public void j11_about() {
    m.commandAction(m.vi_0, files());
    pick(m.menu_2, "О программе");
    on(m.thainfo);
    assertEquals(16, ((ImageItem) m.thainfo.get(0)).getImage().getWidth());
    assertTrue(text(m.thainfo).contains("Версия: 1.0.10"));
  }

  @Test public void j12_exitFromFileList() {
    pick(files(), "Выход");
    // Named j12 so that it sorts last; after it, start is no longer the current MIDlet.
    assertNotSame(m, org.microemu.MIDletBridge.getCurrentMIDlet());
  }
}
