import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas, который служит отображением диалоговых экранов (покажет экран, добавит строку сообщения, анимирует индикатор)
 */
public final class DialogCanvas extends Canvas{ 
    
    /** Шрифт, которым будут написаны строки текста */
    private Font font;
    
    /** Буфер для рисования (temp-изображение) */
    private Image buffer;
    
    /** Вспомогательный объект (не используется) */
    private Helper helper=null;
    
    /** Холст для рисования */
    private Graphics g;
    
    /** Иконка экрана */
    private Image icon;
    
    /** Изображение индикатора работы */
    private Image indicator;
    
    /** Высота строки */
    private int lineHeight;
    
    /** Строки текста */
    private String currentLine=" ",previousLine=" ",olderLine=" ";
    
    /** Ширина и высота будущего Canvas'а */
    private int width,height;

    /** поток анимации */
    private TransferThread animator;
    
    /** Конструктор класса
     */
    public DialogCanvas(){
	setFullScreenMode( true);
	
	try{
	    Thread.sleep(500);
	}
	catch (InterruptedException ex) { }
    }
    
    /** Показать Canvas
     *@param icon иконка
     *@param heightShift величина смещения по высоте (для комп-ков с дополнительным диапазоном)
     *@param mode размер шрифта
     */
    public final void show( String icon,int heightShift,int mode){
	// индикатор прошлого показа останавливается
	if (animator!=null)
	    animator.running=false;
	animator=null;
	
	// вычислим размеры Canvas'а 
 	// Canvas size is recomputed on every call, so a later show() with another heightShift resizes
 	// the buffer.
	height=getHeight()+heightShift;
	width=getWidth();
	
	// Platform-specific height overrides; on platform 6 a 176-wide screen under 220 is set to 204,
	// so the result can be smaller than the measured height.
	if ((Main.platformType()==2)&&(width==176)&&(height<208))
	    height=208;
	if (Main.platformType()==6){
	    if ((width==176)&&(height<220))
		height=204;
	    if((width==128)&&(height<128))
		height=116;
	}
	this.font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,mode);
	lineHeight=font.getHeight();
	// loadImage returns null on IOException, so icon may be null here; drawFrame and drawText check
	// for that.
	this.icon=loadImage(icon);
	buffer=Image.createImage(width,height);
	g=buffer.getGraphics();
	drawFrame();
	// The animator's constructor installs the 26x8 indicator image, so drawText and drawIndicator
	// must not run before this line.
	animator=new TransferThread(this);
	animator.start();
	repaint();
	
    }
    
    /** Добавить строку к экрану
     *@param line строка
     */
    public final void addLine(String line){
	olderLine=previousLine;
	previousLine=currentLine;
	currentLine=line;
	// Lines at least width-10 pixels wide are cut back until the prefix plus " ..." fits, then
	// "..." is appended.
	if (font.stringWidth(currentLine)>=width-10){
	    // Starts three characters short of the end to leave room for the ellipsis.
	    int i=currentLine.length()-3;
	    while (i>=0){
		if (font.substringWidth(currentLine,0,i)>width-10-font.stringWidth(" ..."))
		    i--;
		else
		    break;
	    }
	    currentLine=currentLine.substring(0,i)+"...";
	}
	drawText();
    }
    
    /** Загрузить изображение (в виде ресурса)
     *@param name имя файла ресурса
     *@return загруженный рисунок
     */
    private static Image loadImage(String name){
	Image image=null;
	
	try{
	    image=Image.createImage(name);
	}
	catch (IOException ex) {
	}
       
	return image;
    }
    
    /** Нарисовать рамку */
    private void drawFrame(){
   	g.setColor(180,180,180);
	g.drawRect(0,0,width-1,height-1);
	g.setColor(191,193,208);
	g.drawRect(1,1,width-3,height-3);
	g.setColor(241,241,241);
	g.drawRect(1,1,width-4,height-4);
	g.setColor(219,222,232);
	g.drawRect(2,2,width-5,height-5);
	g.setColor(255,255,255);
	g.drawRect(2,2,width-6,height-6);
	g.setColor(212,208,200);
	g.drawRect(3,3,width-7,height-7);
	g.setColor(241,243,248);
	g.fillRect(4,4,width-8,height-8);
	if (icon!=null)
	    g.drawImage(icon,width/2-icon.getWidth()/2,20,0);
    }

    /** Нарисовать строки текста по экрану */
    private void drawText(){
	int y;
	String str;
	
	// The three text rows sit above the bottom frame: with height 208 and lineHeight 16 the top
	// row starts at 208-48-6 = 154.
	y=height-3*lineHeight-6;
	g.setColor(241,243,248);
	g.fillRect(4,y-2,width-8,2*lineHeight+2);
	// The third row is cleared only up to the indicator, so the indicator area in the bottom-right
	// corner is kept.
	g.fillRect(4,y+2*lineHeight,width-indicator.getWidth()-10,lineHeight+2);
	g.setFont(font);
	g.setColor(210,210,210);
	// Each line is drawn four times offset by one pixel in the outline color, then once in white
	// on top, giving an outlined text.
	g.drawString(olderLine,6-1,y,g.TOP|g.LEFT);
	g.drawString(olderLine,6+1,y,g.TOP|g.LEFT);
	g.drawString(olderLine,6,y-1,g.TOP|g.LEFT);
	g.drawString(olderLine,6,y+1,g.TOP|g.LEFT);
	g.setColor(255,255,255);
	g.drawString(olderLine,6,y,g.TOP|g.LEFT);
	y=y+lineHeight;
	g.setColor(130,130,130);
	g.drawString(previousLine,6-1,y,g.TOP|g.LEFT);
	g.drawString(previousLine,6+1,y,g.TOP|g.LEFT);
	g.drawString(previousLine,6,y-1,g.TOP|g.LEFT);
	g.drawString(previousLine,6,y+1,g.TOP|g.LEFT);
	g.setColor(255,255,255);
	g.drawString(previousLine,6,y,g.TOP|g.LEFT);
	str=currentLine;
	// The current row is shortened again against the narrower space left beside the indicator.
	if (font.stringWidth(str)>=width-indicator.getWidth()-15){
	    int i=currentLine.length()-3;
	    while (i>=0){
		if (font.substringWidth(str,0,i)>width-indicator.getWidth()-15-font.stringWidth(" ..."))
		    i--;
		else
		    break;
	    }
	    str=currentLine.substring(0,i)+"...";
	}
	y=y+lineHeight;
	g.setColor(0,0,0);
	g.drawString(str,6-1,y,g.TOP|g.LEFT);
	g.drawString(str,6+1,y,g.TOP|g.LEFT);
	g.drawString(str,6,y-1,g.TOP|g.LEFT);
	g.drawString(str,6,y+1,g.TOP|g.LEFT);
	g.setColor(255,255,255);
	g.drawString(str,6,y,g.TOP|g.LEFT);
	y-=2*lineHeight+2;
	// The repaint area is kept below the icon, which is drawn at y=20.
	if ((icon!=null)&&(y<20+icon.getHeight()+5))
	    y=20+icon.getHeight()+7;
	repaint(4,y,width-8,3*lineHeight+2);
    }
    
     /** Нарисовать индикатор */
    private void drawIndicator(){
	g.drawImage(indicator,width-indicator.getWidth()-6,height-indicator.getHeight()-6,g.TOP|g.LEFT);
	repaint(width-indicator.getWidth()-6,height-indicator.getHeight()-6,indicator.getWidth(),indicator.getHeight());
    }

    // методы класса Canvas
    
    /** Нарисовать содержимые Canvas'а
     *@param g1 объект рисования
     */
    public final void paint (Graphics g1){         
	// Draws only the off-screen buffer; all drawing goes into buffer through g.
	if (isShown())
	    g1.drawImage(buffer,0,0,0); 	    
    }
    
    /** Нажатия кнопок игнорируются */
    public final void keyPressed(int keyCode){
       
    }
    
   
    /**
     * Static accessors let TransferThread set and redraw the indicator image without direct field
     * access.
     */
    public static void setIndicator(DialogCanvas d,Image v){d.indicator=v;}
    public static Image getIndicator(DialogCanvas d){return d.indicator;}    
    public static void refreshIndicator(DialogCanvas d) {
	d.drawIndicator();
    }

}
