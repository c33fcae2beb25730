/*
 * Runs a phone program whose menu records audio, sends a recording or a chosen file, browses
 * folders and toggles deletion after sending. The first startApp loads the icons, reads the saved
 * user id from the record store "cookie" and builds the screens once. After that, commandAction
 * routes every command, either starting a TransferThread or changing folder. The chosen folder,
 * file name, recording, user id and delete flag are public statics shared across classes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Мидлет: меню (запись, отправка, файлы, удаление после отправки, выход) и слушатель команд экранов
 */
public final class Main extends MIDlet implements CommandListener{

    /** Дисплей и экраны */
    public static Display display;
    public static FormCanvas form;
    public static DialogCanvas dialog;
    public static List list;
    /**
     * commandAction switches on the selected index, so the order of the five items must match its
     * cases.
     */
    private static List menu;
    
    /** Папка и имя выбранного файла */
    public static String folder,fileName;
    
    /** Записанный звук (null - отправляется выбранный файл) */
    public static byte recording[];
    
    /** Идентификатор пользователя из cookie сервера */
    public static String userId="";
    
    /** Удалять ли файл после отправки */
    public static boolean deleteAfter;
    
    /** Иконки списка файлов и строк ответа */
    public static Image folderIcon,fileIcon,firstIcon,secondIcon,thirdIcon;
    
    /** Команды формы и списка */
    private Command ok=new Command("OK",Command.OK,1),back=new Command("Menu",Command.BACK,1);
    
    /** Префиксы microedition.platform; тип платформы - номер префикса с 1 (0 - другая) */
    private static final String platforms[]={"SIE","Nokia","Motorola","LG","Samsung","SonyEricsson"};

    /** Старт: экраны строятся один раз, затем меню */
    public void startApp(){
	// Only the first call builds anything; a later startApp, such as a resume, keeps the icons,
	// screens and list and just shows the menu.
	if (display==null){
	    display=Display.getDisplay(this);
	    // One try covers all five images, so a failed load leaves that icon and every later one
	    // null; Pane then draws those rows without an icon.
	    try{
		folderIcon=Image.createImage("/folder.png");
		fileIcon=Image.createImage("/file.png");
		firstIcon=Image.createImage("/first.png");
		secondIcon=Image.createImage("/second.png");
		thirdIcon=Image.createImage("/third.png");
	    }
	    catch (IOException ex) { }
	    try{
		RecordStore rs=RecordStore.openRecordStore("cookie",true);
		if (rs.getNumRecords()>0)
		    userId=new String(rs.getRecord(1));
		rs.closeRecordStore();
	    }
	    catch (RecordStoreException ex) { }
	    form=new FormCanvas(display,this,ok,null,back,"Track recognition: the answer of the server",""
		,Font.SIZE_SMALL,0);
	    dialog=new DialogCanvas();
	    list=new List("Files",List.IMPLICIT);
	    list.addCommand(back);
	    list.setCommandListener(this);
	    menu=new List("Menu",List.IMPLICIT,new String[]{"Record","Send","Files","Delete after: off","Exit"},null);
	    menu.setCommandListener(this);
	}
	showMenu();
    }
    
    public void pauseApp(){
    }
    
    public void destroyApp(boolean unconditional){
    }
    
    /** Показать меню */
    public static void showMenu(){
	display.setCurrent(menu);
    }
    
    /** Сохранить идентификатор пользователя */
    public static void saveCookie(){
	try{
	    RecordStore rs=RecordStore.openRecordStore("cookie",true);
	    byte data[]=userId.getBytes();
	    // The first save adds record 1 to the empty store and later saves overwrite it, so the
	    // store holds one record. A failed save is swallowed and the id lives only in memory.
	    if (rs.getNumRecords()==0)
		rs.addRecord(data,0,data.length);
	    else
		rs.setRecord(1,data,0,data.length);
	    rs.closeRecordStore();
	}
	catch (RecordStoreException ex) { }
    }
    
    /** Тип платформы телефона */
    public static int platformType(){
	String platform=getProperty("microedition.platform");
	// A platform string starting with the second prefix returns 2. A null property skips the loop
	// and returns 0, as does an unknown prefix.
	for (int i=0;(platform!=null)&&(i<platforms.length);i++)
	    if (platform.startsWith(platforms[i]))
		return i+1;
	return 0;
    }
    
    /** Свойство телефона */
    public static String getProperty(String key){
	return System.getProperty(key);
    }
    
    /** Показать диалог */
    private static void showDialog(){
	dialog.show("/dialog.png",0,Font.SIZE_SMALL);
	display.setCurrent(dialog);
    }
    
    /** Отправить запись или выбранный файл */
    private static void send(){
	form.pane.clear();
	showDialog();
	new TransferThread(0,0).start();
    }
    
    /** Диспетчер команд */
    public void commandAction(Command c,Displayable d){
	// This check runs first, so Back on the file list returns to the menu instead of being read as
	// a file pick.
	if ((d==form)||(c==back)){
	    showMenu();
	}
	else if (d==menu){
	    switch (menu.getSelectedIndex()){
		case 0:
		    showDialog();
		    dialog.addLine("Recording");
		    new TransferThread().start();
		    break;
		case 1:
		    send();
		    break;
		case 2:
		    folder="";
		    display.setCurrent(list);
		    new TransferThread(0).start();
		    break;
		case 3:
		    deleteAfter=!deleteAfter;
		    menu.set(3,deleteAfter?"Delete after: on":"Delete after: off",null);
		    break;
		default:
		    notifyDestroyed();
	    }
	}
	else{
	    // список файлов: папка открывается, "../" ведёт вверх, файл .amr отправляется
	    String name=list.getString(list.getSelectedIndex());
	    // folder is always "" or ends with "/". Going up cuts after the previous slash: "c/music/"
	    // searches back from index 6, finds the slash at 1 and becomes "c/". For "c/", lastIndexOf
	    // gives -1 and folder becomes "".
	    if (name.equals("../"))
		folder=folder.substring(0,folder.lastIndexOf('/',folder.length()-2)+1);
	    else if (name.endsWith("/"))
		folder=folder+name;
	    else{
		// Clearing recording makes send use folder and fileName instead of an earlier recording.
		recording=null;
		fileName=name;
		send();
		return;
	    }
	    new TransferThread(0).start();
	}
    }
}
