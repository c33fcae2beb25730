/*
 * Builds a full-screen form with a framed background, a centred outlined title, a row of soft-key
 * labels along the bottom and a scrolling text Pane between them. The constructor stores the
 * display, listener and up to three commands, then sizes the canvas with the same platform tweaks
 * as the dialog screen. It sizes the Pane to the space left between the title line and the button
 * line. When the title is wider than the screen, a title-mode TransferThread is started; it
 * rewrites the title through the static accessors at the end of the class and repaints only the
 * title strip. keyPressed either scrolls the Pane and repaints the text area, or hands a command
 * to the listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas, который служит отображением тяжеловесовых экранов - с несколькими строками, переходом на другие экраны, скроллингом текста, командами и кнопками
 */
public final class FormCanvas extends Canvas{
    
    /** писалка */
    public Pane pane;
    
    /** имя окна */
    private String title=null;
    
    /** наборы кнопок */
    private Command lc,cc,rc;
    
    /** слушатель, listener */
    private CommandListener cl;
    
    /** Дисплей, на который назначен */
    private Display d;
    
    /** Экран, который будет показан при нажатии правой кнопки */
    private Displayable nd;
    
    /** Размеры нашего экрана */
    private int width,height,x,y;
    
    /** Шрифт и его парметры */
    private Font font;
    private int lineHeight;
    
    /** поток анимации заголовка */
    private TransferThread animator;

    /** Конструктор класса
     */
    public FormCanvas(final Display d,CommandListener fl,final Command ok,final Command ca,final Command exit,String title,String text,int mode,int heightShift){
	// Full-screen mode is set before getWidth and getHeight are read below, so the computed size
	// is taken after that switch and the half-second pause.
	setFullScreenMode( true);	
	try{
	    Thread.sleep(500);
	}
	catch (InterruptedException ex) { }
	
	this.d=d;
	this.cl=fl;
	this.lc=ok;
	this.cc=ca;
	this.rc=exit;
	this.title=title;
	 
	// вычисление размеров Canvas'а
	width=getWidth();
	// heightShift is added to the reported height, so a positive shift makes the canvas taller
	// than getHeight().
	height=getHeight()+heightShift;
	   
	// Fixed heights for two platform types. On type 2, a 176-wide screen shorter than 208 becomes
	// 208 (176x180 gives 176x208). On type 6, a 176-wide screen shorter than 220 is set to 204,
	// which can also lower it (210 becomes 204).
	if ((Main.platformType()==2)&&(width==176)&&(height<208))
	    height=208;     
	if (Main.platformType()==6){
	    if ((width==176)&&(height<220))
		height=204;
	    if((width==128)&&(height<128))
		height=116;
	}
	
	// paint and the repaint regions in keyPressed are offset by x and y, so the whole form moves
	// if these change.
	x=0;
	y=0;
	
	this.font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,mode);
	lineHeight=font.getHeight();
	
	// Leaves one font line for the title, one for the button row and 14 pixels of margin. With a
	// 176x208 canvas and a 16-pixel line, the pane is 166 by 162.
	pane=new Pane(width-10,height-2*lineHeight-14,mode,0,null,0);
	pane.setText(text);
	// The scrolling-title thread starts only for an over-wide title; its constructor copies the
	// title and blanks it until its first step.
	if (font.stringWidth(title)>width-12){	  
	    animator=new TransferThread(this);
	    animator.start();
	}
    }
    
    /** Установить текст
     *@param v содержимое
     */
    public final void setContent(String v){
	// The pane is cleared before the new text is set, so the old text is replaced rather than
	// added to.
	pane.clear();
	pane.setText(v);
    }
    
    /** Установить название формы
     *@param v содержимое
     */
    public final void setTitle(String v){
	// While the title thread runs, it writes its own window of text into this field every half
	// second, overwriting this value.
	title=v;
    }
    
    /** Получить название формы
     *@return содержимое Title
     */
    public final String getTitle(){
	return title;
    }
    
    /** Нарисовать содержимые Canvas'а
     *@param g объект рисования
     */
    public final void paint(Graphics g){        
	g.setColor(50,50,50);
	g.drawRect(x,y,width-1,height-1);
	g.setColor(191,193,208);
	g.drawRect(x+1,y+1,width-3,height-3);
	g.setColor(241,241,241);
	g.drawRect(x+1,y+1,width-4,height-4);
	g.setColor(219,222,232);
	g.drawRect(x+2,y+2,width-5,height-5);
	g.setColor(255,255,255);
	g.drawRect(x+2,y+2,width-6,height-6);
	g.setColor(212,208,200);
	g.drawRect(x+3,y+3,width-7,height-7);
	g.setColor(241,243,248);
	g.fillRect(x+4,y+4,width-8,height-8);
	g.setFont(font);
	g.setColor(0,0,0);
	// The title is drawn in black one pixel up, down, left and right of its place, then in white
	// on top, which gives white text with a black outline. With width 176 and a 60-pixel title, it
	// starts at x 58.
	g.drawString(title,(x+width/2)-font.stringWidth(title)/2,y+4,0);
	g.drawString(title,(x+width/2)-font.stringWidth(title)/2,y+6,0);
	g.drawString(title,(x+width/2)-font.stringWidth(title)/2-1,y+5,0);
	g.drawString(title,(x+width/2)-font.stringWidth(title)/2+1,y+5,0);
	g.setColor(255,255,255);
	g.drawString(title,(x+width/2)-font.stringWidth(title)/2,y+5,0);
	if (lc!=null){            
            g.setColor(0,0,0);
            // An anchor of 0 draws from the top-left corner. The left command label sits one line
            // above the bottom margin and is outlined the same way as the title.
            g.drawString(lc.getLabel(),x+10,y+height-7-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString(lc.getLabel(),x+10,y+height-5-lineHeight,0);         
            g.setColor(0,0,0);
            g.drawString(lc.getLabel(),x+9,y+height-6-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString(lc.getLabel(),x+11,y+height-6-lineHeight,0);         
            g.setColor(255,255,255);
            g.drawString(lc.getLabel(),x+10,y+height-6-lineHeight,0);         
	}
	if (cc!=null){            
            g.setColor(0,0,0);
            // A blue "+" in the middle of the button row marks that a centre command is set.
            g.drawString("+",x+width/2-2,y+height-7-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString("+",x+width/2-2,y+height-5-lineHeight,0);         
            g.setColor(0,0,0);
            g.drawString("+",x+width/2-3,y+height-6-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString("+",x+width/2-1,y+height-6-lineHeight,0);         
            g.setColor(0,0,255);
            g.drawString("+",x+width/2-2,y+height-6-lineHeight,0);         
	}       
	if ((rc!=null)||(nd!=null)){
	    // x is shifted left by the label width so the label ends near the right edge, and is
	    // restored after the label is drawn; paint must keep the two changes paired.
	    x=x-font.stringWidth(rc.getLabel());
            g.setColor(0,0,0);
            // After the shift, the label ends 10 pixels from the right edge. With width 176 and a
            // 40-pixel label, x becomes -40 and the text spans 126 to 166.
            g.drawString(rc.getLabel(),x+width-10,y+height-7-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString(rc.getLabel(),x+width-10,y+height-5-lineHeight,0);         
            g.setColor(0,0,0);
            g.drawString(rc.getLabel(),x+width-11,y+height-6-lineHeight,0);
            g.setColor(0,0,0);
            g.drawString(rc.getLabel(),x+width-9,y+height-6-lineHeight,0);         
            g.setColor(255,255,255);
            g.drawString(rc.getLabel(),x+width-10,y+height-6-lineHeight,0);         
            x=x+font.stringWidth(rc.getLabel());
	}
	// The pane content starts 5 pixels in and just below the title line, matching the area that
	// keyPressed repaints.
	pane.paintContent(g,x+5,y+5+lineHeight+2);
    }
    
    /** Диспетчер нажатий
     */
    public final void keyPressed(final int key){
	// скроллинг текста    
	if ((getGameAction(key)==(UP))||(key==KEY_NUM2)||(key==-13)){
	    // Each scroll key changes the pane position and repaints only the text area, then returns
	    // so the command tests below are skipped.
	    pane.scrollUp();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if ((getGameAction(key)==(DOWN))||(key==KEY_NUM8)||(key==-14)){
	    pane.scrollDown();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if (key==KEY_NUM9){
	    // Keys 9 and 3 move by a page, and keys 1 and 7 move sideways.
	    pane.pageUp();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if (key==KEY_NUM3){
	    pane.pageDown();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if (key==KEY_NUM1){
	    pane.scrollLeft();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if (key==KEY_NUM7){
	    pane.scrollRight();
	    repaint(5+x,5+y+lineHeight+2,width-8,height-2*lineHeight-12);
	    return;
	}
	else if (((getGameAction(key)==(FIRE))||(key==KEY_NUM0))&&(cc!=null)){
	    // This branch does not return, so the soft-key tests below still run for the same key
	    // code.
	    cl.commandAction(cc,this);
	}            
	// вызов команд для соответствующих кнопок    
	if ((key==KEY_STAR)||(key==-6)||(key==-1)||(key==-11)){
	    // Star and the codes -6, -1 and -11 fire the left command, but only when one is set.
	    if (lc!=null)
		cl.commandAction(lc,this);
	}
	// Device-specific right soft-key codes, plus '#'; the right command wins over the nd
	// screen when both are set.
	if (key==-4||key==-7||key==KEY_POUND||key==-12){
	    if (rc!=null)
		cl.commandAction(rc,this);
	    else if (nd!=null)
		d.setCurrent(nd);
	}        
    }
    
    /**
     * These static accessors give the title-mode TransferThread access to the private title, size,
     * font, origin and line height.
     */
    public static String readTitle(FormCanvas f){return f.title;}
    public static void writeTitle(FormCanvas f, String title){f.title=title;}
    public static int readWidth(FormCanvas f){return f.width;}
    public static Font readFont(FormCanvas f){return f.font;}
    public static int readX(FormCanvas f){return f.x;}
    public static int readY(FormCanvas f){return f.y;}
    public static int readLineHeight(FormCanvas f){return f.lineHeight;}

}
