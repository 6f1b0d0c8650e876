import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class start extends MIDlet implements CommandListener {
   
  Display disp;
  int pustene;
    
  List menu_0,menu_1,nula,menu_2,siem_f;
  intro toto;
  TextBox txt_0,siem_0,ak;
  Form thainfo;
  Alert wtf;
  load rms_load;
  
  
  boolean _4rms=true;
    
  String []rec_st; // record store si bude pamatat zoznamy rms
  String last_db="";
  String last_sv="";
  boolean last_enum=false;
  boolean hidden=false;
  String l_s="";
    
  int last_id=0;

  Form fcf;
  ChoiceGroup []typa;
  TextField fcf_0;
  
  Command ok = new Command("ОК",Command.OK,1);
  Command bck = new Command("Назад",Command.BACK,1);
  Command mn_0 = new Command("Меню",Command.OK,1);
  Command del = new Command("Удалить файл",Command.ITEM,1);
  Command vi_0 = new Command("Опции",Command.ITEM,1);
  Command sve = new Command("Записать",Command.OK,1);
  Command s_f_h = new Command("",Command.ITEM,1);
  Command s_bck = new Command("",Command.BACK,1);
    
  
  public boolean th_zvuk(int id){
	 if (id==-1){
	 return AlertType.ERROR.playSound(disp);
	 }
 	 if (id==1){
	 return AlertType.INFO.playSound(disp);
	 }
	 return false;
  }
    
    
    
    
  public start() {
    typa=new ChoiceGroup[2];
    
    disp = Display.getDisplay(this);
  }
  
  protected void startApp() throws MIDletStateChangeException {
    
    if (pustene!=1){

    pustene=1;

    menu_0=new List("",List.IMPLICIT);
    
    menu_0.append("Заменить на HEX",null);
    menu_0.append("Заменить на симв.",null);
    menu_0.append("Заменить на DEC",null);
    menu_0.append("Вставить текст",null);
    menu_0.append("Вставить к-во 00",null);
    menu_0.append("Удалить к-во поз.",null);
    menu_0.append("Перейти к поз.",null);

    
    menu_0.addCommand(ok);
    menu_0.addCommand(bck);
    
    toto=new intro(this);
    disp.setCurrent(toto);
    
    rms_load=new load(this,toto);
    
       
    if (rms_load.rms_ex("mm.hexa",false)){
			_4rms=false;
		}else{
			_4rms=true;
		}
    
    System.out.println(_4rms+"");
    
    }   
  }
    
  protected void pauseApp() {}
    
  protected void destroyApp( boolean unconditional) throws MIDletStateChangeException {}
    
  public void Sprav(String s1,String s2){
    if (s1=="правка"){
    menu_0.setCommandListener(this);
    disp.setCurrent(menu_0);
    }else 
    if (s1=="клавиша"){
    try{
    menu_0.setSelectedIndex(Integer.parseInt(s2),true);
    Sprav(menu_0.getString(menu_0.getSelectedIndex()));
    }catch(Exception e){}
    }
  }
    
  public Image img_1(char icky[],char vikni[],int po){
        char ref[] = new char[icky.length+po+vikni.length];
        for (int c=0;c<=icky.length-1;c++){
            ref[c]=icky[c];
        }
        
        // po nulovych bajtov medzi dvoma castami obrazka
        for (int c=icky.length;c<=icky.length+po-1;c++){
            ref[c]=0x00;
        }
        
        for (int c=icky.length+po;c<=ref.length-1;c++){
            ref[c]=vikni[c-(icky.length+po)];
        }
        
        byte reff[] = new byte[ref.length];
        for (int c=0;c<=reff.length-1;c++){
            reff[c]=(byte)ref[c];
        }
        
        
        Image img=null;
        try{
            img = Image.createImage(reff,0,ref.length);
        }catch(Exception e){
            System.out.println("IMG ERR "+e);
        }
        
        return img;
}
    
  public Image img_0(int p){
        if (p==1) return img_1(new char[]{},new char[]{},744);

        if (p==2) return img_1(new char[]{},new char[]{},759);

        return null;
  }
  
  
  
  public void Sprav(String s1){
    if (s1=="Заменить на HEX"){
    menu_0.setSelectedIndex(0,true);   
    txt_0=new TextBox("",toto.hexa(toto.sel),2,TextField.ANY);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);

    }else 
    if (s1=="Заменить на симв."){
    menu_0.setSelectedIndex(1,true);    
    txt_0=new TextBox("",toto.thadata[toto.sel]+"",1,TextField.ANY);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);
    
    }else 
    if (s1=="Заменить на DEC"){
    menu_0.setSelectedIndex(2,true);    
    txt_0=new TextBox("",(int)toto.thadata[toto.sel]+"",5,TextField.NUMERIC);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);
    
    }else 
    if (s1=="Вставить текст"){
    menu_0.setSelectedIndex(3,true);
    txt_0=new TextBox("Введите текст","",55,TextField.ANY);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);        
    
    }else 
    if (s1=="Вставить к-во 00"){
    menu_0.setSelectedIndex(4,true);    
    txt_0=new TextBox("Сколько встав","1",3,TextField.NUMERIC);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);        
        
    }else 
    if (s1=="Удалить к-во поз."){
    menu_0.setSelectedIndex(5,true);    
    txt_0=new TextBox("Сколько?","1",3,TextField.NUMERIC);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);        
    
    }else 
    if (s1=="Перейти к поз."){
    menu_0.setSelectedIndex(6,true);    
    txt_0=new TextBox("Новая позиция",(toto.sel+1)+"",8,TextField.NUMERIC);
    
    
    txt_0.addCommand(ok);
    txt_0.addCommand(bck);
    txt_0.setCommandListener(this);
    
    disp.setCurrent(txt_0);        
        
        
    }else if (s1=="Otvor súbor"){
      siem_0=new TextBox("",l_s,300,TextField.ANY);
      siem_0.setCommandListener(this);
      disp.setCurrent(siem_0);    
      
      siem_0.addCommand(ok);
      siem_0.addCommand(s_f_h);
      siem_0.addCommand(bck);
      
    }else if (s1==""){
        siem_0=new TextBox("","",1,TextField.ANY);
        commandAction(ok,siem_0);
        
    }else if (s1==""){
      
      if (l_s==last_db){
        siem_0=new TextBox("",l_s+"kopia",300,TextField.ANY); 
      }else{
        siem_0=new TextBox("",l_s,300,TextField.ANY); 
      }
      
      siem_0.setCommandListener(this);
      disp.setCurrent(siem_0);    
      
      siem_0.addCommand(ok);
      siem_0.addCommand(bck);
    }else if (s1=="Сохранить в.."){
		
		if (last_db=="" & last_sv=="")
		txt_0=new TextBox("Имя файла","file",30,TextField.ANY); 
		else
		if (last_sv=="")
		txt_0=new TextBox("Имя файла","copy_"+last_db,30,TextField.ANY); 
		else
		txt_0=new TextBox("Имя файла","copy_"+last_sv,30,TextField.ANY); 
		
		txt_0.addCommand(sve);
		txt_0.addCommand(bck);
    
    
    txt_0.setCommandListener(this);
    disp.setCurrent(txt_0);     
	}else if (s1=="Выход"){
		toto.TheEnd();
	}else if (s1=="---"){
		
	}else if (s1=="Сохранить"){
		System.out.println("Nahratie DB");
		if (last_db!="" & last_id!=0){
			
			boolean chyba=false;
			
			
				if (!last_enum){
				
				try{
				if (!rms_load.rms_sv(last_db,last_id,toto.thadata)){
					chyba=true;		
				}
				}catch (Exception e){
					chyba=true;
				}
				
				}else{
				try{
				if (!rms_load.rms_re_s(last_db,last_id,toto.thadata)){
					chyba=true;		
				}
				}catch (Exception e){
					chyba=true;
				}
					
				}
			
			
			
			thainfo=null;
			thainfo=new Form("");
			if (chyba) {
				thainfo.append("Chyba");
				th_zvuk(-1);
			}else{
				thainfo.append("");
			}
			thainfo.addCommand(bck);
			thainfo.setCommandListener(this);
			disp.setCurrent(thainfo);
		}
	}else
    if (s1.indexOf(">")==0){
      System.out.println("Otvorenie DB");
      load_fr( rms_load.rms_pc(s1.substring(1))   );
    }else if (s1=="info"){
    
    
    thainfo=null;
    thainfo=new Form("Инфо о файле");
    
    if (_4rms){
		thainfo.append(last_db+"\n");
    if (last_enum){
			thainfo.append("Изменялся: "+last_id+" (enum)\n");
    }else{
      thainfo.append("Изменялся: "+last_id+"\n");
    }
    }else{
      thainfo.append("Súbor: "+last_db+"\n");
    }
    
    
    thainfo.append("Размер: "+toto.thadata.length+"");
    thainfo.append("Позиция: "+(toto.sel+1)+"\n");
    
    Runtime.getRuntime().gc();
    thainfo.append("Прога занимает: "+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())+"\n");
    thainfo.append("Свободно/Всего: "+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().totalMemory()+"\n");


    thainfo.addCommand(mn_0);
    thainfo.addCommand(bck);


    thainfo.setCommandListener(this);      
    disp.setCurrent(thainfo);
    }
  } 
  
    
    void ZoznamDB(){
      rec_st=null;
      rec_st=rms_load.rms_db();
    }
    
    public void load_fr(int n){
        if (n>1){
          nula=null;
          nula=new List("",List.IMPLICIT);
          
          for (int c=1;c<=n;c++){
            nula.append(c+"",null);
          }
          nula.addCommand(ok);
          nula.addCommand(bck);


          nula.setCommandListener(this);      
          disp.setCurrent(nula);
        }else{
        if (n>0){
          // jediny zaznam sa otvori hned bez vyberu
          nula=null;
          nula=new List("",List.IMPLICIT);
          

            nula.append("1",null);
          
          nula.setSelectedIndex(0,true);
          
          commandAction(ok,nula);
        }
        }
    }
    
    
    public void commandAction(Command c, Displayable d) {
      
      if (c.equals(bck)){
        
      menu_2=null;
      
        disp.setCurrent(toto);
      }else if(d.equals(ak)){
        String s1=menu_2.getString(menu_2.getSelectedIndex());
        if (s1=="Нулевые байты" | s1==""){
        int n;
        try{
          n=Integer.parseInt(ak.getString());
        }catch(Exception e){
          th_zvuk(-1);
          return;
        }
            
        toto.sel=0;
        toto.pos_0=0;
        last_db="";
        last_id=0;
        toto.thadata=null;
        toto.thadata=new char[n];  
        
        
        for (int c1=0;c1<=toto.thadata.length-1;c1++){
            toto.thadata[c1]=0x00;
        }
            
        toto.zobraz();
        disp.setCurrent(toto);
            
        }else if (s1=="Из текста"){
        
          
      toto.sel=0;
      toto.pos_0=0;
      last_db="";
      last_id=0;
      toto.thadata=null;
      toto.thadata=ak.getString().toCharArray();  
      toto.zobraz();
      disp.setCurrent(toto);
          
        }
      ak=null;
        
      }else if(d.equals(menu_2)){
      String s1=menu_2.getString(menu_2.getSelectedIndex());
      
        if (s1=="О программе"){
    
    th_zvuk(1);
    
    thainfo=null;
    thainfo=new Form("О программе");
    
    try{
    thainfo.append(Image.createImage("/a.gif"));
    }catch(Exception e){}
    
    thainfo.append("MaR hex editor\n");
				thainfo.append("Версия: "+toto.ver_+"\n");
				thainfo.append("Разработал: Ivan Petrov 2006\nПеревод: Translator1 и Translator2 из SEclub'a\n");
    

    thainfo.append("");
    thainfo.append("");
    thainfo.append("");
    
    thainfo.addCommand(bck);
    thainfo.setCommandListener(this);
    disp.setCurrent(thainfo);
    
      }else 
      if (s1=="Новый файл" | s1=="Nový text"){
        last_db="";
        last_id=0;
        last_enum=false;
        if (_4rms){
			menu_2=null;
			menu_2=new List("Новый файл",List.IMPLICIT);
			menu_2.append("Нулевые байты",null);
        }else{
			menu_2=null;
			menu_2=new List("Nový text",List.IMPLICIT);
			menu_2.append("",null);  
        }
        menu_2.append("Из текста",null);
        
        menu_2.addCommand(ok);
        menu_2.addCommand(bck);
        
        menu_2.setCommandListener(this);      
        disp.setCurrent(menu_2);        
    
       

      }else if (s1=="Нулевые байты" | s1==""){
        
        ak=new TextBox("Сколько?","5",6,TextField.NUMERIC);
        ak.addCommand(ok);
        ak.addCommand(bck);
        
        ak.setCommandListener(this);      
        disp.setCurrent(ak);   
      }else if (s1=="Из текста"){

      ak=new TextBox("Введите текст","",300,TextField.ANY);
      ak.addCommand(ok);
      ak.addCommand(bck);
        
      ak.setCommandListener(this);      
      disp.setCurrent(ak);          
      }else if (s1==""){
      
              ZoznamDB();
      menu_2=null;
      menu_2=new List("Vyber DB",List.IMPLICIT);
      for (int i=0;i<=rec_st.length-1;i++){
        menu_2.append(">"+rec_st[i],null);
      }
      menu_2.addCommand(ok);
      menu_2.addCommand(bck);
        
      menu_2.setCommandListener(this);      
      disp.setCurrent(menu_2);        
      
      }else if (s1=="Nastavenia"){
      
      }else if (s1=="Кодир/Раскодир"){
      
      fcf_0=null;
      fcf_0=new TextField("","",255,TextField.ANY);
      
      fcf=new Form("");
      
      typa[0]=null;
      typa[1]=null;
      
      typa[0]=new ChoiceGroup("",ChoiceGroup.POPUP);
      typa[1]=new ChoiceGroup("Тип кодирования",ChoiceGroup.POPUP);

      
      typa[0].append("Кодировать",null);
      typa[0].append("Раскодировать",null);
      
      
      typa[1].append("799 байт",null);
      typa[1].append("250 байт",null);
			typa[1].append("Весь файл",null);
      

      fcf.append(typa[0]);
      fcf.append(typa[1]);
      fcf.append(fcf_0);

      fcf.addCommand(bck);
      fcf.addCommand(ok);
      
      fcf.setCommandListener(this); 
      disp.setCurrent(fcf);
      
      
      }
      
      
    }else if (c.equals(vi_0)){
      
    menu_2=null;
    menu_2=new List("",List.IMPLICIT);
    
    if (_4rms){
		menu_2.append("Новый файл",null);
	}
    menu_2.append("Кодир/Раскодир",null);
    menu_2.append("---",null);
    menu_2.append("О программе",null);
    
    
    menu_2.addCommand(ok);
    menu_2.addCommand(bck);
    
    menu_2.setCommandListener(this);      
    disp.setCurrent(menu_2);
    
    }else if (c.equals(sve)){
	  if (txt_0.getString().length()>0){
		  
		  last_sv=txt_0.getString();
		  
		  thainfo=null;
		  thainfo=new Form("");
		  
		  thainfo.addCommand(bck);
		  
		  if (!last_enum){
			  if (rms_load.rms_ex(txt_0.getString(),true)){
				  if (rms_load.rms_sv(txt_0.getString(),1,toto.thadata)){
					  thainfo.append("");
					  thainfo.setCommandListener(this);
					  disp.setCurrent(thainfo);
				  }else{
					  thainfo.append("Chyba pri nahrávaní DB");
					  th_zvuk(-1);
					  thainfo.setCommandListener(this);
					  disp.setCurrent(thainfo);
				  }
			  }else{
				  thainfo.append("Chyba");
				  th_zvuk(-1);
				  thainfo.setCommandListener(this);
				  disp.setCurrent(thainfo);
			  }
			  
		  }else{
			  if (rms_load.rms_ex(txt_0.getString(),true)){
				  boolean chyba=false;
				
				
					try{
					if (!rms_load.rms_re_s(txt_0.getString(),1,toto.thadata)){
						chyba=true;		
					}
					}catch (Exception e){
						chyba=true;
					}
					
					
					thainfo=null;
					thainfo=new Form("");
					if (chyba) {
						thainfo.append("Chyba");
						th_zvuk(-1);
					}else{
						thainfo.append("Nahratie OK");
					}
					thainfo.addCommand(bck);
					thainfo.setCommandListener(this);
					disp.setCurrent(thainfo);
			  }else{
				System.out.println("");  
			  }
		  }
		  
		  
	  }
    }else if (c.equals(del)){
	  if (menu_1.getString(menu_1.getSelectedIndex()).indexOf(">")==0){
        thainfo=null;
        thainfo=new Form("");
		if (rms_load.rms_del(menu_1.getString(menu_1.getSelectedIndex()).substring(1))){
			thainfo.append("");
		}else{
			if (rms_load.rms_re_d(menu_1.getString(menu_1.getSelectedIndex()).substring(1))){
				thainfo.append("Zmazanie OK (enum)");
			}else{
				thainfo.append("Chyba");
				th_zvuk(-1);
			}
		}
		
        thainfo.addCommand(bck);
        thainfo.setCommandListener(this);      
        disp.setCurrent(thainfo);
      }
      
      
    
    }else if(d.equals(nula)){
	  last_db=menu_1.getString(menu_1.getSelectedIndex()).substring(1);
      last_id=nula.getSelectedIndex()+1;      
      toto.thadata=null;
      toto.sel=0;
      toto.pos_0=0;
      rms_load.err=0;
      toto.thadata=rms_load.rms_ot(last_db,last_id);
	  
	  last_enum=false;
	  if (rms_load.err==1){
		  System.out.println("RECORD ENUM");
		  rms_load.err=0;
		  toto.thadata=rms_load.rms_re_o(last_db,last_id);
		  last_enum=true;
	  }
	  
		if (rms_load.err==1){
		  System.out.println(">CHYBA");
		  last_enum=false;
		  last_db="";
		  last_id=0;
			th_zvuk(-1);
		}
	  
      toto.zobraz();
      disp.setCurrent(toto);
        
    }else if (d.equals(menu_1)){
        
        Sprav(menu_1.getString(menu_1.getSelectedIndex()));
        
    }else if (d.equals(thainfo)){
        
        
        
        ZoznamDB();
        menu_1=null;
        menu_1=new List("Список файлов",List.IMPLICIT);
        if (_4rms){
			menu_1.append("Сохранить",null);
			if (!last_enum){
				menu_1.append("Сохранить в..",null);
			}
			menu_1.append("---",null);
			if (true){
				int i=0;
				try{
			  for (;i<=rec_st.length-1;i++){
				
					menu_1.append(">"+rec_st[i],null);
				}
				}catch(Exception e){}
				menu_1.append("---",null);
			}
			
		}else{
			menu_1.append("Otvor súbor",null);
			menu_1.append("",null);
			menu_1.append("",null);
		}

		menu_1.append("Выход",null);
		
		menu_1.addCommand(ok);
		menu_1.addCommand(bck);
		if (_4rms){
			menu_1.addCommand(del);
		}
		menu_1.addCommand(vi_0);
		
		menu_1.setCommandListener(this); 
		
        disp.setCurrent(menu_1);  
    }else if (d.equals(txt_0)){
        
        txt_0.removeCommand(bck);
        
        boolean chyba=false;
        if (menu_0.getString(menu_0.getSelectedIndex())=="Заменить на HEX"){
          
          String ks=txt_0.getString().toUpperCase();
          
          // znaky mimo rozsahu 0-9, A-F sa nahradia 0x1E, '@' na '0'
          for (int a=0;a<=47;a++){
            ks=ks.replace((char)a,(char)30);
          }
          for (int a=71;a<=255;a++){
            ks=ks.replace((char)a,(char)30);
          }
          
          ks=ks.replace((char)64,(char)48);
          
          if (ks.length()==1) ks="0"+ks;
          else if (ks.length()==0) ks="00";
          
          
          System.out.println(ks);
          
          toto.thadata[toto.sel]=(char)((toto.zHexu(ks.charAt(0))*16 + toto.zHexu(ks.charAt(1))));
          
        }else if (menu_0.getString(menu_0.getSelectedIndex())=="Перейти к поз."){
          
          int poz=toto.sel+1;
          try{
          poz=Integer.parseInt(txt_0.getString());
          }catch(Exception e){
            chyba=true;
          }
          poz=poz-1;
          if (poz<0) poz=0;
          else if (poz>toto.thadata.length-1) poz=toto.thadata.length-1;
          
          toto.sel=poz;
          
          toto.pos_0=(int)Math.ceil(poz/5);
          
        }else if (menu_0.getString(menu_0.getSelectedIndex())=="Заменить на симв."){
        
        if (txt_0.getString().length()==0) chyba=true;
        else toto.thadata[toto.sel]=txt_0.getString().charAt(0);
        
        
        }else if (menu_0.getString(menu_0.getSelectedIndex())=="Вставить текст"){
         
		for (int x=0;x<=txt_0.getString().length();x++) 
        try{
         toto.thadata[toto.sel+x]=txt_0.getString().charAt(x);
        }catch(Exception e){}
         
        }else if (menu_0.getString(menu_0.getSelectedIndex())=="Заменить на DEC"){
          
          try{
          char n_0=(char)Integer.parseInt(txt_0.getString());
          
          toto.thadata[toto.sel]=n_0;
          }catch(Exception e){
          }
          
        }else{
        
          int k;
          k=0;
          int hw=0;
          try{
          hw=Integer.parseInt(txt_0.getString());
          }catch(Exception e){
            chyba=true;
          }
          
          if (menu_0.getString(menu_0.getSelectedIndex())=="Вставить к-во 00"){
            char uloz_t=toto.thadata[toto.sel];
            
            char tmp_ar_o[]=new char[toto.thadata.length+hw];
            
            for (int i=0;i<=toto.sel-1;i++){
              tmp_ar_o[i]=toto.thadata[i];
            }
            
            for (int i=toto.sel;i<=toto.sel+hw;i++){
              
              tmp_ar_o[i]=0x00;
            }
            
            for (int i=toto.sel+1;i<=toto.thadata.length-1;i++){
              tmp_ar_o[i+hw]=toto.thadata[i];
            }
            tmp_ar_o[toto.sel+hw]=uloz_t;
            
            
            
            toto.thadata=null;
            toto.thadata=tmp_ar_o;
            tmp_ar_o=null;
            
          }else{
            
            if (hw>toto.thadata.length-toto.sel) hw=toto.thadata.length-toto.sel;
            char uloz_t=0;
            if (hw<toto.thadata.length-toto.sel) uloz_t=toto.thadata[toto.sel+hw];
            
            char tmp_ar_o[]=new char[toto.thadata.length-hw];
            
            for (int i=0;i<=toto.sel-1;i++){
              tmp_ar_o[i]=toto.thadata[i];
            }
            
            for (int i=toto.sel+1;i<=toto.thadata.length-1-hw;i++){
              tmp_ar_o[i]=toto.thadata[i+hw];
            }
            
            if (toto.sel<tmp_ar_o.length) tmp_ar_o[toto.sel]=uloz_t;
            toto.thadata=null;
            toto.thadata=tmp_ar_o;
            tmp_ar_o=null;
            
            
          }
          
        }
        
        if (!chyba){
			disp.setCurrent(toto);
			toto.zobraz();
        }
      }else if (d.equals(fcf)) {
        boolean chyba=false;
        int len=0;  
        
        boolean a1[]=new boolean[3];
        
        typa[0].getSelectedFlags(a1);
        boolean kd=a1[0];
        
        typa[1].getSelectedFlags(a1);
        
        if (a1[0])  len=799;
        else if(a1[1]) len=250;
        else len=0;
        
		
		toto.koduj(kd,len,fcf_0.getString());
		
    toto.zobraz();
    disp.setCurrent(toto);
		
      }else if (d.equals(menu_0)) {
      
       Sprav(menu_0.getString(menu_0.getSelectedIndex()));
      
      }
      
      
    }
}
