/*
 * Runs one of five background jobs on its own thread; the constructor that is used sets mode, and
 * run picks the job from it. run handles mode 3, the scrolling title, and otherwise passes through
 * dispatchUpload (mode 2), dispatchLoad (mode 1) and dispatchRecord. In dispatchRecord, mode -1
 * animates the dialog indicator, and any other value, including 0 from the no-argument
 * constructor, records audio. The indicator and title jobs loop while running is true and redraw
 * state held by a DialogCanvas or FormCanvas every half second; the owner stops them by clearing
 * running. The other jobs run once and report through the static fields and screens of Main.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

/**
 * поток для записи звука, анимации, загрузки списка файлов, передачи данных на сервер и бегущего заголовка
 */
public final class TransferThread extends Thread{

    /** режим работы потока (0 - запись звука, -1 - индикатор, 1 - список файлов, 2 - передача на сервер, 3 - заголовок формы)
     */    
    public int mode;    
    
    /** работает ли поток */
    public boolean running;
    /**
     * Graphics of the indicator image, set only in the indicator's constructor.
     */
    public Graphics g;
    public DialogCanvas dialogCanvas;
    public String text;
    public int charsPerLine;
    public FormCanvas formCanvas;
    
    /** Конструктор класса (для записи звука)
     */
    public TransferThread() {
	
    }
    
    /** запись */
    public void recordAudio(){
	// Records five seconds of AMR audio into memory and stores the bytes in Main.recording.
	Player player=null;
	RecordControl rc;
	VolumeControl vc;
	ByteArrayOutputStream baos;
	
	try{
	    player=Manager.createPlayer("capture://audio?encoding=amr");
	    player.realize();
	    rc=(RecordControl)player.getControl("RecordControl");
	    vc=(VolumeControl) player.getControl("VolumeControl");                    
	    // The volume control may be missing, and then the level is left as it is.
	    if (vc!=null)
		vc.setLevel(100);
	    baos=new ByteArrayOutputStream();
	    // The output stream must be set before startRecord; commit below flushes the captured data
	    // into it, so toByteArray comes after commit.
	    rc.setRecordStream(baos);
	    rc.startRecord();
	    player.start();
	    Thread.sleep( 5000);
	    rc.stopRecord();
	    rc.commit();
	    player.stop();
	    Main.recording=baos.toByteArray();
	    baos.close();
	}
	catch (IOException ex) {
	    // On failure the form shows the message, but execution still continues to the player
	    // release and showMenu below.
	    Main.form.setContent( "Ошибка: " +ex.toString());
	    Main.display.setCurrent( Main.form);
	}
	catch (MediaException ex) {
	    Main.form.setContent( "Ошибка: " +ex.toString());
	    Main.display.setCurrent( Main.form);
	}
	catch (InterruptedException ex) {
	    Main.form.setContent( "Ошибка: " +ex.toString());
	    Main.display.setCurrent( Main.form);
	}
	// устройство записи освобождается при любом исходе
	if (player!=null)
	    player.close();
	// showMenu runs on every outcome, after any error screen has been set.
	Main.showMenu();
    }
    
    /** Конструктор класса (для индикатора записи)
     */
    public TransferThread(DialogCanvas dialogCanvas){
	// Creates a 26x8 indicator image and gives it to the dialog. g draws straight into that image,
	// which the dialog then copies to its buffer.
	mode=-1;
	this.dialogCanvas=dialogCanvas;
	running=true;
	DialogCanvas.setIndicator(dialogCanvas,Image.createImage(26,8));
	g=DialogCanvas.getIndicator(dialogCanvas).getGraphics();
    }
    
    /** анимация */
    public final void animateRecording(){
	int i;
	
	i=0;
	// Each frame redraws the background and four 6x6 cell outlines at x 0, 6, 12 and 18, then
	// fills cell i. i runs 0, 1, 2, 3, and a value of 4 resets it to 0.
	while (running){                    
	    // рисуем
	    g.setColor(160,160,160);
	    g.fillRect(0,0,26,8);
	    g.setColor(225,225,225);
	    g.fillRect(0,0,25,7);
	    g.setColor(212,208,200);
	    g.drawLine(25,0,25,1);
	    g.drawLine(0,7,1,8);
	    g.setColor(0x000000);
	    for (int cell=0;cell<4;cell++)
		g.drawRect(cell*6,0,6,6);
	    if (i>3)
		i=0;
	    g.setColor(0,150,40);
	    g.fillRect(i*6,0,6,6);
	    g.setColor(145,220,173);
	    g.fillRect(i*6+1,1,4,4);
	    g.setColor(0,184,160);
	    g.fillRect(i*6+2,2,3,3);
	    // обновляем изображение    
	    DialogCanvas.refreshIndicator(dialogCanvas);
	    i++;
	    // усыпляемся
	    try{
		// At 500 ms per frame, the lit cell goes round all four cells in two seconds.
		Thread.sleep( 500);
	    }
	    catch (InterruptedException ex) {
	    }
	}
    }
    
    /** запись или анимация индикатора */
    public void dispatchRecord(){
	if (mode!=-1)
	    recordAudio();
	else
	    animateRecording();
    }
    
    /** Конструктор класса (для списка файлов)
     */
    public TransferThread(int i){
	// The int argument only selects this constructor; it is not stored.
	mode=1;
    }
    
    /** список треков */
    public final void loadFileList(){
	// The list is emptied first. An empty or null folder lists the file system roots instead of a
	// directory.
	Main.list.deleteAll();
	Enumeration e;
	Connection connection=null;
	
	try{
	    if ((Main.folder==null)||(Main.folder.equals(""))){
		e=FileSystemRegistry.listRoots();
	    }
	    else{
		// A "../" entry comes first, but only inside a folder.
		Main.list.append("../",Main.folderIcon);
		FileConnection fc=(FileConnection)Connector.open("file:///"+Main.folder);
		connection=fc;
		// The second argument also includes hidden entries.
		e=fc.list("*",true);
	    }
	    while (e.hasMoreElements()){
		String file=(String)e.nextElement();
		// Names ending in "/" are shown as folders, and only ".amr" files are shown; all other
		// entries are skipped.
		if (file.endsWith("/")){
		    Main.list.append(file,Main.folderIcon);
		}
		else if (file.endsWith(".amr")){                           
		    Main.list.append(file,Main.fileIcon);
		}
	    }
	}
	catch (Exception ex) { 
	    // ошибка загрузки файлов
	}
	finally{
	    // папка закрывается при любом исходе
	    try{
		if (connection!=null)
		    connection.close();
	    }
	    catch (IOException ex2) { }
	}
    }
    
    /** список треков */
    public void dispatchLoad(){
	if (mode!=1)
	    dispatchRecord();
	else
	    loadFileList();
    }
    
    /** Конструктор класса (для передачи данных на сервер)
     */
    public TransferThread(int i,int y){
	// The two int arguments only select the upload mode.
	mode=2;
    }
    
    /** отправка на сервер */
    public final void uploadRecording( ){
	HttpConnection con=null;
	InputStream is=null;
	OutputStream os=null;
	try{
	    
	    String temp;
	    int item;
	    StringBuffer sb;
	    
	    byte data[];
	    
	    // получаем данные для передачи на сервер
	    if (Main.recording==null){
		// With no recording in memory, the whole file named by folder plus fileName is read;
		// readFully fills the array to the file size.
		FileConnection fc=(FileConnection)Connector.open("file:///"+Main.folder+Main.fileName);
		InputStream fis=fc.openInputStream();
		data=new byte[(int)fc.fileSize()];
		Main.dialog.addLine( "Load record");
		new DataInputStream(fis).readFully(data);
		fis.close();
		fc.close();
	    }
	    else
		data=Main.recording;
	    // открываем соединение
	    Main.dialog.addLine( "Open connection");
	    con=(HttpConnection)Connector.open("http://recognizer.example/TrackId.php",Connector.READ_WRITE);
	    con.setRequestMethod("POST");
	    con.setRequestProperty("User-Agent",Main.getProperty("microedition.platform"));
	    // The boundary given here must match the boundary lines written into the body below,
	    // including the closing one with a trailing "--".
	    con.setRequestProperty("Content-Type","multipart/form-data; boundary=ff9ebac0cef0b953a4ce25d3f3dca6d0");
	    
	    // The cookie sends the stored user id, which the response may replace.
	    con.setRequestProperty("Cookie","client=2.1; userid="+Main.userId);
	    // send data
	    Main.dialog.addLine( "Sending");
	    os=con.openOutputStream();
	    // One form part named amrFile carries the file name and the raw audio bytes, followed by
	    // CRLF and the closing boundary.
	    os.write(("--ff9ebac0cef0b953a4ce25d3f3dca6d0\r\nContent-Disposition: form-data; name=\"amrFile\"; filename=\""+Main.fileName+"\"\r\nContent-Type: audio/amr\r\n\r\n").getBytes());
	    os.write(data);
	    os.write("\r\n".getBytes());
	    os.write("--ff9ebac0cef0b953a4ce25d3f3dca6d0--\r\n".getBytes());
	    os.flush();
	    // receive data
	    Main.dialog.addLine( "Recieving");
	    // Any status other than 200 throws, and the catch below shows it as an ERROR message on
	    // the form.
	    if (con.getResponseCode()!=HttpConnection.HTTP_OK)
		throw new Exception("server error");
	    is=con.openInputStream();
	    // cookie 
	    temp=con.getHeaderField("set-cookie");
	    // Example: a header "userid=abc; path=/" is cut to "userid=abc", and "abc" is saved as the
	    // user id.
	    if ((temp!=null)&&(!temp.equals(""))){
		// Takes the first cookie pair up to ';' or the end, and its value after '=' becomes the new
		// user id.
		Main.userId=(temp=temp.substring(0,(temp+";").indexOf(';'))).substring(temp.indexOf('=')+1);
		Main.saveCookie();
	    }
	    // read response (UTF-8)
	    sb=new StringBuffer();
	    // The body is decoded as UTF-8 by hand, one byte at a time; the loop ends at end of stream
	    // (-1) or at a zero byte.
	    while ((item=is.read())>0){
		// The high four bits give the sequence length: 0 to 7 is one byte, 12 or 13 is two, 14 is
		// three, and anything else throws. Example: 0xD0 0x9F gives (0x10<<6)|0x1F = 0x41F.
		switch (item >> 4) {
		    case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:                                       
			sb.append((char) item);
			break;
		    case 12: case 13:                                                       
			int next;
			if (((next=is.read()) & 0xc0) != 0x80)
			    throw new UTFDataFormatException();                                              
			sb.append((char) (((item & 0x1F) << 6) | (next & 0x3F)));                                                                                
			break;
		    case 14:                                                               
			int b2,b3;                                                        
			if (((b2 = is.read()) & 0xc0) != 0x80 ||
			    ((b3 = is.read()) & 0xc0) != 0x80)
			    throw new UTFDataFormatException();                                          
			sb.append(((char) (((item        & 0x0F) << 12) |
				((b2 & 0x3F) <<  6) |
			    ((b3 & 0x3F) <<  0))));                                                                                                                                    
			break;                                                                                                                                                                                   
		    default:                                                               
			throw new UTFDataFormatException();                                              
		}                                                                         
	    }
	    temp=sb.toString();
	    // After "OK" and one more character, the text is split on CRLF, and the first three lines
	    // fill pane slots 0 to 2, each after its own icon is set.
	    if (temp.startsWith("OK")){
		// ответ разбит на строки
		String lines[]=Pane.split(temp.substring(3),"\r\n");
		Main.form.pane.setIcon(Main.firstIcon);
		Main.form.pane.setItem(lines[0],0);
		Main.form.pane.setIcon(Main.secondIcon);
		Main.form.pane.setItem(lines[1],1);
		Main.form.pane.setIcon(Main.thirdIcon);
		Main.form.pane.setItem(lines[2],2);
		// Удаляем файл, если необходимо
		if (Main.deleteAfter&&(data!=Main.recording)){
		    FileConnection fc=(FileConnection)Connector.open("file:///"+Main.folder+Main.fileName);
		    fc.delete();
		    fc.close();
		}
	    }
	    else if (temp.startsWith("SORRY")){
		// ошибка
		Main.form.setContent( temp.substring(6));
	    }
	}
	catch (Exception e){
	    e.printStackTrace();
	    Main.form.setContent( "ERROR: "+e.toString());
	}
	finally{
	    // соединение и его потоки закрываются при любом исходе
	    try{
		if (is!=null)
		    is.close();
		if (os!=null)
		    os.close();
		if (con!=null)
		    con.close();
	    }
	    catch (IOException ex) { }
	}
	// The form is shown on every outcome. Clearing recording makes the next upload read a file
	// unless a new recording is made first.
	Main.display.setCurrent( Main.form);
	Main.recording=null;
    }
    
    public void dispatchUpload(){
	if (mode!=2)
	    dispatchLoad();
	else
	    uploadRecording();
    }
    
    /** Конструктор класса (для заголовка)
     */
    public TransferThread(FormCanvas formCanvas){
	// Keeps the full title, fits as many characters as there are 'D' widths in width minus 20
	// (width 176 with 8-pixel letters gives 19), and blanks the title until the first step.
	mode=3;
	this.formCanvas=formCanvas;
	running=true;
	text=FormCanvas.readTitle(formCanvas);
	charsPerLine=(FormCanvas.readWidth(formCanvas)-20)/FormCanvas.readFont(formCanvas).charWidth('D');
	FormCanvas.writeTitle(formCanvas,"");
    }
    
    /** Бегущая строка названия окна
     */
    public final void typeText(){
	while (running){                    
	    // Each step shows the first charsPerLine characters and then rotates the text left by one
	    // character, so "ABCDE" becomes "BCDEA".
	    FormCanvas.writeTitle(formCanvas,text.substring(0,charsPerLine));
	    text=text.substring(1)+text.charAt(0);
	    // Only the title strip is repainted, which leaves the pane and buttons untouched.
	    formCanvas.repaint(FormCanvas.readX(formCanvas)+10,FormCanvas.readY(formCanvas)+5,FormCanvas.readWidth(formCanvas)-25,FormCanvas.readLineHeight(formCanvas)+5);
	    try{
		Thread.sleep( 500);
	    }
	    catch (InterruptedException ex) {
	    }
	}
    }
    
    /** старт потока */
    public void run(){
	// Modes are tested in the order 3, 2, 1, then -1, and any other value ends in recordAudio.
	if (mode!=3)
	    dispatchUpload();
	else
	    typeText();
    }
    
}
