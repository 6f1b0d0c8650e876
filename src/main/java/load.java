/*
 * Wraps RecordStore use. Each public method opens the named store, does one job and closes it in
 * finally through zav. Instead of throwing, it reports failure by a false, 0 or empty result, and
 * reads also set err to 1. Record bytes map one-to-one onto chars 0–255, the form intro keeps its
 * data in.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class load {

  int err=0;

  public load(start m,intro t) {}

  // bajty zaznamu na znaky 0-255
  char[] naz(byte b[]){
    if (b==null) b=new byte[0];
    char c[]=new char[b.length];
    for (int i=0;i<=b.length-1;i++) c[i]=(char)(b[i]&255);
    return c;
  }

  byte[] nab(char c[]){
    byte b[]=new byte[c.length];
    // Only the low 8 bits of each char are kept.
    for (int i=0;i<=c.length-1;i++) b[i]=(byte)c[i];
    return b;
  }

  /**
   * Exceptions are swallowed, including the one from a null store when opening failed.
   */
  void zav(RecordStore rs){
    try{
      rs.closeRecordStore();
    }catch(Exception e){}
  }

  // id n-teho zaznamu v poradi enumeracie
  int en_id(RecordStore rs,int n) throws Exception{
    RecordEnumeration re=rs.enumerateRecords(null,null,false);
    try{
      for (int i=1;i<=n-1;i++) re.nextRecordId();
      return re.nextRecordId();
    }finally{
      re.destroy();
    }
  }

  public boolean rms_ex(String name,boolean create){
    try{
      zav(RecordStore.openRecordStore(name,create));
      return true;
    }catch(Exception e){
      return false;
    }
  }

  public String[] rms_db(){
    String s[]=RecordStore.listRecordStores();
    if (s==null) s=new String[0];
    return s;
  }

  public int rms_pc(String name){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      return rs.getNumRecords();
    }catch(Exception e){
      return 0;
    }finally{
      zav(rs);
    }
  }

  public char[] rms_ot(String name,int id){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      return naz(rs.getRecord(id));
    }catch(Exception e){
      err=1;
      return new char[0];
    }finally{
      zav(rs);
    }
  }

  public char[] rms_re_o(String name,int n){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      return naz(rs.getRecord(en_id(rs,n)));
    }catch(Exception e){
      err=1;
      return new char[0];
    }finally{
      zav(rs);
    }
  }

  public boolean rms_sv(String name,int id,char data[]){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      byte b[]=nab(data);
      try{
        // A missing id throws InvalidRecordIDException, and the data is added instead under
        // whatever id the store assigns next.
        rs.setRecord(id,b,0,b.length);
      }catch(InvalidRecordIDException e){
        // taky zaznam este nie je
        rs.addRecord(b,0,b.length);
      }
      return true;
    }catch(Exception e){
      return false;
    }finally{
      zav(rs);
    }
  }

  public boolean rms_re_s(String name,int n,char data[]){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      byte b[]=nab(data);
      rs.setRecord(en_id(rs,n),b,0,b.length);
      return true;
    }catch(Exception e){
      return false;
    }finally{
      zav(rs);
    }
  }

  public boolean rms_del(String name){
    try{
      RecordStore.deleteRecordStore(name);
      return true;
    }catch(Exception e){
      return false;
    }
  }

  /**
   * Empties the store but keeps it. This works where deleteRecordStore fails, as on a store that
   * is still open elsewhere.
   */
  public boolean rms_re_d(String name){
    RecordStore rs=null;
    try{
      rs=RecordStore.openRecordStore(name,false);
      RecordEnumeration re=rs.enumerateRecords(null,null,false);
      while (re.hasNextElement()){
        rs.deleteRecord(re.nextRecordId());
      }
      re.destroy();
      return true;
    }catch(Exception e){
      return false;
    }finally{
      zav(rs);
    }
  }
}
