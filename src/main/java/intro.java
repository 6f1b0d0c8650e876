/*
 * Shows a char array of values 0–255 as a hex dump, five bytes a row: a header with the 1-based
 * position and the length, then for each row its offset, the hex pairs and the characters. Arrow
 * keys move sel, and zobraz clamps it and scrolls pos_0 so its row stays visible. Keys 1–7, 0 and
 * FIRE go to hl.Sprav. koduj adds or subtracts a repeating key modulo 256.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class intro extends Canvas {

  start hl;
  char []thadata; // jeden bajt (0-255) na znak
  int sel=0;
  int pos_0=0; // prvy riadok na obrazovke, riadok ma 5 bajtov
  String ver_;
  String hx="0123456789ABCDEF";
  Font fn=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);

  public intro(start m) {
    hl=m;
    ver_=m.getAppProperty("MIDlet-Version");
    thadata=new char[5];
  }

  // kolko riadkov sa zmesti pod hlavicku
  int riad(){
    // Rows fit below the one-line header: a 320-pixel canvas with a 16-pixel font gives 320/16-1 =
    // 19.
    return getHeight()/fn.getHeight()-1;
  }

  public void zobraz(){
    if (sel>thadata.length-1) sel=thadata.length-1;
    if (sel<0) sel=0;
    // Keeps row sel/5 within pos_0..pos_0+riad()-1: with sel 200 and 19 rows, pos_0 becomes at
    // least 40-19+1 = 22.
    if (pos_0<sel/5-riad()+1) pos_0=sel/5-riad()+1;
    if (pos_0>sel/5) pos_0=sel/5;
    if (pos_0<0) pos_0=0;
    repaint();
  }

  public String hexa(int i){
    return ""+hx.charAt(thadata[i]>>4&15)+hx.charAt(thadata[i]&15);
  }

  public int zHexu(char c){
    int i=hx.indexOf(c);
    if (i<0) return 0;
    return i;
  }

  // kd - kodovat, len - kolko od zaciatku (0 vsetko), text - kluc
  public void koduj(boolean kd,int len,String text){
    if (text.length()==0) return;
    if (len==0 | len>thadata.length) len=thadata.length;
    for (int i=0;i<=len-1;i++){
      int k=text.charAt(i%text.length());
      // Decoding subtracts the same key chars, so encoding and then decoding with an equal key and
      // len gives the data back; &255 wraps each sum into 0–255.
      if (!kd) k=-k;
      thadata[i]=(char)((thadata[i]+k)&255);
    }
  }

  public void TheEnd(){
    hl.notifyDestroyed();
  }

  protected void paint(Graphics g){
    int h=fn.getHeight(),cw=fn.charWidth('0');
    g.setColor(0xFFFFFF);
    g.fillRect(0,0,getWidth(),getHeight());
    g.setFont(fn);
    g.setColor(0);
    g.drawString("Поз. "+(sel+1)+" / "+thadata.length,0,0,Graphics.TOP|Graphics.LEFT);
    g.drawLine(0,h-1,getWidth(),h-1);
    
    for (int r=0;r<=riad()-1 & (pos_0+r)*5<=thadata.length-1;r++){
      int y=h+r*h;
      g.setColor(0);
      g.drawString(((pos_0+r)*5+1)+"",0,y,Graphics.TOP|Graphics.LEFT);
      for (int b=0;b<=4 & (pos_0+r)*5+b<=thadata.length-1;b++){
        int i=(pos_0+r)*5+b;
        // The hex column starts 6 digit widths in, at three widths a byte. The fifth pair ends at
        // 21, and the character column starts at 22.
        int x=cw*6+b*cw*3;
        int xz=cw*22+b*cw;
        g.setColor(0);
        if (i==sel){
          // oznaceny bajt
          g.fillRect(x-1,y,cw*2+2,h);
          g.fillRect(xz,y,cw,h);
          g.setColor(0xFFFFFF);
        }
        g.drawString(hexa(i),x,y,Graphics.TOP|Graphics.LEFT);
        if (thadata[i]<32) g.drawChar('.',xz,y,Graphics.TOP|Graphics.LEFT);
        else g.drawChar(thadata[i],xz,y,Graphics.TOP|Graphics.LEFT);
      }
    }
  }

  protected void keyPressed(int k){
    if (k>=KEY_NUM1 & k<=KEY_NUM7){
      // polozky menu priamo z klavesnice
      hl.Sprav("клавиша",(k-KEY_NUM1)+"");
    }else if (k==KEY_NUM0){
      hl.Sprav("info");
    }else{
      int a=getGameAction(k);
      if (a==FIRE){
        hl.Sprav("правка","");
        return;
      }
      // UP and DOWN move a whole row; zobraz clamps a move past either end.
      if (a==LEFT) sel--;
      else if (a==RIGHT) sel++;
      else if (a==UP) sel-=5;
      else if (a==DOWN) sel+=5;
      zobraz();
    }
  }
}
