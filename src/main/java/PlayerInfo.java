/*
 * The player's data: the suite's version and info URL, the UI text lines that GameContext decodes,
 * and the profile that NetworkTask sends. The profile id is drawn at random on the first start and
 * kept in a record store, so later starts send the same one.
 */
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class PlayerInfo
{
  man09 midlet;
  String versionText;
  String platformUrl;
  String[] textLines;
  int profileId;
  int progress;

  public PlayerInfo(man09 midlet)
  {
    this.midlet = midlet;
  }

  final void loadData()
  {
    platformUrl = midlet.getAppProperty("MIDlet-Info-URL");
    progress = 0;
    try
    {
      RecordStore rs = RecordStore.openRecordStore("profile", true);
      byte[] b;
      if (rs.getNumRecords() == 0)
      {
        profileId = new Random(System.currentTimeMillis()).nextInt() & 0x7FFFFFFF;
        b = new byte[] { (byte)(profileId >> 24), (byte)(profileId >> 16), (byte)(profileId >> 8), (byte)profileId };
        rs.addRecord(b, 0, 4);
      }
      else
      {
        b = rs.getRecord(1);
        profileId = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
      }
      rs.closeRecordStore();
    }
    catch (Exception e) {}
  }
}
