import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Писалка: текст, разбитый на строки (строка-пункт рисуется после своей иконки), со скроллингом
 */
public final class Pane{

    /** Строки и их иконки */
    private Vector lines=new Vector(),icons=new Vector();
    
    /** Размеры области */
    private int width,height;
    
    /** Шрифт и высота строки */
    private Font font;
    private int lineHeight;
    
    /** Первая видимая строка, иконка следующего пункта, сдвиг вбок */
    private int top;
    private Image icon;
    private int shift;

    /** Конструктор класса
     *@param size размер шрифта
     */
    public Pane(int width,int height,int size,int top,Image icon,int shift){
	this.width=width;
	this.height=height;
	font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,size);
	lineHeight=font.getHeight();
	this.top=top;
	this.icon=icon;
	this.shift=shift;
    }
    
    /** Добавить текст, разбитый по словам на строки шириной области
     *@param text текст
     */
    public final void setText(String text){
	// Appends below the existing lines instead of replacing them, so call clear first for new
	// text.
	String paragraphs[]=split(text,"\n");
	for (int p=0;p<paragraphs.length;p++){
	    String words[]=split(paragraphs[p]," ");
	    // An empty paragraph still gives one empty line. A word wider than the pane stays whole on
	    // its own line, reachable with scrollRight.
	    String line=words[0];
	    for (int w=1;w<words.length;w++){
		// слово, которое не помещается, начинает новую строку
		if (font.stringWidth(line+" "+words[w])>width){
		    setItem(line,lines.size(),null);
		    line=words[w];
		}
		else
		    line=line+" "+words[w];
	    }
	    setItem(line,lines.size(),null);
	}
    }
    
    /** Очистить */
    public final void clear(){
	lines.removeAllElements();
	icons.removeAllElements();
	top=0;
	shift=0;
    }
    
    /** Установить иконку следующего пункта */
    public final void setIcon(Image icon){
	this.icon=icon;
    }
    
    /** Установить строку-пункт с текущей иконкой
     *@param i номер строки
     */
    public final void setItem(String text,int i){
	setItem(text,i,icon);
    }
    
    private void setItem(String text,int i,Image image){
	while (lines.size()<=i){
	    lines.addElement("");
	    icons.addElement(null);
	}
	lines.setElementAt(text,i);
	icons.setElementAt(image,i);
    }
    
    /** Нарисовать видимые строки
     *@param g объект рисования
     */
    public final void paintContent(Graphics g,int x,int y){
	int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
	// clipRect intersects the caller's clip, and the saved clip is restored after drawing.
	g.clipRect(x,y,width,height);
	g.setFont(font);
	g.setColor(0,0,0);
	for (int i=top;(i<lines.size())&&(i<top+page());i++){
	    int left=x-shift;
	    Image image=(Image)icons.elementAt(i);
	    if (image!=null){
		g.drawImage(image,left,y,Graphics.TOP|Graphics.LEFT);
		left+=image.getWidth()+2;
	    }
	    g.drawString((String)lines.elementAt(i),left,y,Graphics.TOP|Graphics.LEFT);
	    y+=lineHeight;
	}
	g.setClip(cx,cy,cw,ch);
    }
    
    /** Строк на странице */
    private int page(){
	// Gives at least one line even when the pane is lower than a line, so paging always moves.
	return Math.max(1,height/lineHeight);
    }
    
    /** Поставить первую видимую строку в пределах текста */
    private void moveTo(int line){
	// With 5 lines and 2 per page, top stays in 0..3. With fewer lines than a page, it stays 0.
	top=Math.max(0,Math.min(line,lines.size()-page()));
    }
    
    public final void scrollUp(){
	moveTo(top-1);
    }
    
    public final void scrollDown(){
	moveTo(top+1);
    }
    
    public final void pageUp(){
	moveTo(top-page());
    }
    
    public final void pageDown(){
	moveTo(top+page());
    }
    
    public final void scrollLeft(){
	shift=Math.max(0,shift-width/4);
    }
    
    /** Сдвинуть вбок, пока самая длинная строка не покажет свой конец */
    public final void scrollRight(){
	int widest=0;
	for (int i=0;i<lines.size();i++){
	    Image image=(Image)icons.elementAt(i);
	    // A line's width includes its icon and the 2-pixel gap, as in paintContent.
	    widest=Math.max(widest,font.stringWidth((String)lines.elementAt(i))+(image==null?0:image.getWidth()+2));
	}
	// Steps a quarter of the width, e.g. 25 pixels for width 100, and never past the end of the
	// widest line.
	shift=Math.max(0,Math.min(shift+width/4,widest-width));
    }
    
    /** Разбить строку на части (в CLDC нет String.split)
     *@param separator разделитель
     *@return части, и пустые тоже
     */
    public static String[] split(String s,String separator){
	Vector parts=new Vector();
	int start=0,end;
	// Empty parts are kept: "a\r\n\r\nb\r\n" gives "a", "", "b", "".
	while ((end=s.indexOf(separator,start))>=0){
	    parts.addElement(s.substring(start,end));
	    start=end+separator.length();
	}
	parts.addElement(s.substring(start));
	String result[]=new String[parts.size()];
	parts.copyInto(result);
	return result;
    }
}
