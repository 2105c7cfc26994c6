package Plugins.InetTools_Translator;

import dorvitra.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;

/**
 * A Canvas-based MIDlet-compatible alert box that supports 
 * styled, scrollable text.
 * @see ScrollableText
 */
/**
 * Canvas, зависимый от Middlet, предупреждающий окно, которое поддерживает стиль,
 * прокрутку текста.
 *
 */
public final class AlertCanvas   extends Canvas
{
  /**
   * Sized to the box interior minus margins, so it sits inside the frame drawn by paint.
   */
  public ScrollableText textArea;
  private int width;
  private int height;
  private int offsetX;
  private int offsetY;
  private int alertType;
  private int lineHeight;
  /**
   * Содержит текст заголовка
   */
  private String message = null;

  /** Команда для клавиши * (может быть null, если не установлено). */
  private Command starCommand;
/** Команда для клавиши + (может быть null, если не установлено). */
  private Command plusCommand;
/** Команда для клавиши # (может быть null, если не установлено). */
  private Command hashCommand;
/** Получатель команд. */
  private CommandListener commandListener;
/** Данного сообщения дисплей. */
  private Display display;
/** Экран, на который возвращает клавиша #. */
  private Displayable returnScreen;
  private Font font;
  private Thread marqueeThread;
  /** Scrolls a title wider than the box; showNotify runs it in marqueeThread. */
  private Runnable marquee;

  /** Creates a new alert. 
   * @param title Alert title.
   * @param text Body text.
   * @param size Font size.
   * @param trim Extra height added to the screen height.
   */
  /** Создает новый экземпляр Алерта. 
   * @param title Заголовок оповещения. 
   * @param text Основной текст.
   * @param size Размер шрифта.
   * @param trim Дополнительная высота, добавляемая к высоте экрана.
   */  
  public AlertCanvas(Display display, Displayable returnScreen, String title, String text, int size, int trim)
  {
    this.display = display;
    this.returnScreen = returnScreen;
    message = title;
    // width and height are reduced below to the interior of the box; paint and keyPressed use
    // these reduced values.
    width = getWidth();
    height = getHeight()+trim;

    offsetX =  4;

    offsetY = 16;

    width -= (2 * offsetX);
    height -= (2 * offsetY);

    // On tall screens the box is made roughly square and pushed down; e.g. a 240x320 screen gives
    // width 232, height 288, so offsetY becomes 56 and height 222.
    if (height > width) {
      offsetY = height - width;
      height = width - 10;
    }

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    lineHeight = font.getHeight();

    // Leaves room for the title line above and the key hint line below, each lineHeight tall, plus
    // 14 pixels of spacing.
    textArea = new ScrollableText(width -10, height - (2*lineHeight) - 14, size, 0, null);
    textArea.append(text);

    // Only titles wider than the box get a marquee; short titles stay static and no thread is
    // started.
    if(font.stringWidth(title) > width - 12){

      // Scrolls a title that is too wide to fit
      marquee = new Runnable()
      {
		private String text;
		private int visibleChars;

        {
        	// The initializer runs inside the constructor, so message still holds the full title
        	// here and is then blanked until the first tick.
        	text = message;
        	// Visible length is estimated from the width of 'D', so proportional fonts may show
        	// slightly more or less than fits; it is never more than the title itself.
        	visibleChars = Math.min((width-20) / font.charWidth('D'), text.length());
        	message = "";
        }

        public final void run()
        {
          // Runs only while the alert is shown; showNotify starts it again.
          while (isShown())
          {
        	  message = text.substring(0, visibleChars);
        	  // Rotates one character left each tick, so the title wraps around continuously.
        	  text = text.substring(1)+text.charAt(0);
            // Repaints only the title strip to avoid redrawing the text area every half second.
            repaint(offsetX+10, offsetY+5, width-25, lineHeight+5);

            try {
              Thread.sleep(500L);
            } catch (InterruptedException e) {}
          }
        }
      };
    }
  }

  /**
   * Starts the title marquee each time the alert is shown, in a new thread once the last one has
   * stopped on hiding; the title goes on from where it stopped.
   */
  protected void showNotify()
  {
    if ((marquee != null) && ((marqueeThread == null) || !marqueeThread.isAlive()))
    {
      marqueeThread = new Thread(marquee);
      // Lowest priority keeps the marquee from competing with key handling and painting.
      marqueeThread.setPriority(Thread.MIN_PRIORITY);
      marqueeThread.start();
    }
  }

  /**
   * Воспроизводит подходящий звук для текущего типа предупреждения.
   */
  private void playAlertSound()
  {
    // alertType is never assigned in this class, so it stays 0 and ALARM plays unless something
    // else sets it.
    if (alertType == 0)
      AlertType.ALARM.playSound(display);
    else if (alertType == 1)
      AlertType.INFO.playSound(display);
    else if (alertType == 2)
      AlertType.CONFIRMATION.playSound(display);
    else if (alertType == 3)
      AlertType.ERROR.playSound(display);
    else if (alertType == 4)
      AlertType.WARNING.playSound(display);
  }

  /**
   * Показывает AlertCanvas на дисплее и воспроизводит звук.
   */
  public final void showAlert()
  {
    display.setCurrent(this);
    playAlertSound();
  }

  /**
   * @see ScrollableText
   */
  public final void paint(Graphics g)
  {
    // Nested rectangles, each shrinking by one pixel, give a bevelled border before the interior
    // is filled.
    g.setColor(50, 50, 50);
    g.drawRect(offsetX, offsetY, width - 1, height - 1);
    g.setColor(191, 193, 208);
    g.drawRect(offsetX + 1, offsetY + 1, width - 3, height - 3);
    g.setColor(241, 241, 241);
    g.drawRect(offsetX + 1, offsetY + 1, width - 4, height - 4);
    g.setColor(219, 222, 232);
    g.drawRect(offsetX + 2, offsetY + 2, width - 5, height - 5);
    g.setColor(255, 255, 255);
    g.drawRect(offsetX + 2, offsetY + 2, width - 6, height - 6);
    g.setColor(212, 208, 200);
    g.drawRect(offsetX + 3, offsetY + 3, width - 7, height - 7);
    g.setColor(241, 243, 248);
    g.fillRect(offsetX + 4, offsetY + 4, width - 8, height - 8);

    g.setFont(font);

    int w = font.stringWidth(message)/2;

    // Four black copies offset by one pixel form an outline around the white title drawn last.
    g.setColor(0, 0, 0);
    g.drawString(message, offsetX+(width/2)-w, offsetY+4, 0);
    g.setColor(0, 0, 0);
    g.drawString(message, offsetX+(width/2)-w, offsetY+6, 0);
    g.setColor(0, 0, 0);
    g.drawString(message, offsetX+(width/2)-w-1, offsetY+5, 0);
    g.setColor(0, 0, 0);
    g.drawString(message, offsetX+(width/2)-w+1, offsetY+5, 0);
    g.setColor(255, 255, 255);
    g.drawString(message, offsetX+(width/2)-w, offsetY+5, 0);

    // Hints appear only for keys that have an action; the same outline trick is used for each
    // glyph.
    if (starCommand!=null)
    {
      g.setColor(0, 0, 0);
      g.drawString("*", offsetX+10, offsetY+height-(7)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("*", offsetX+10, offsetY+height-(5)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("*", offsetX+9, offsetY+height-(6)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("*", offsetX+11, offsetY+height-(6)-lineHeight, 0);
      g.setColor(0, 255, 0);
      g.drawString("*", offsetX+10, offsetY+height-(6)-lineHeight, 0);
    }

    if (plusCommand!=null)
    {
      g.setColor(0, 0, 0);
      g.drawString("+", offsetX+width/2-2, offsetY+height-(7)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("+", offsetX+width/2-2, offsetY+height-(5)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("+", offsetX+width/2-3, offsetY+height-(6)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("+", offsetX+width/2-1, offsetY+height-(6)-lineHeight, 0);
      g.setColor(0, 0, 255);
      g.drawString("+", offsetX+width/2-2, offsetY+height-(6)-lineHeight, 0);
    }
    // The # hint also shows when only a return screen is set, matching keyPressed.
    if (hashCommand != null || returnScreen != null)
    {
      g.setColor(0, 0, 0);
      g.drawString("#", offsetX+width-15, offsetY+height-(7)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("#", offsetX+width-15, offsetY+height-(5)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("#", offsetX+width-16, offsetY+height-(6)-lineHeight, 0);
      g.setColor(0, 0, 0);
      g.drawString("#", offsetX+width-14, offsetY+height-(6)-lineHeight, 0);
      g.setColor(255, 0, 0);
      g.drawString("#", offsetX+width-15, offsetY+height-(6)-lineHeight, 0);
    }

    textArea.paint(g, offsetX+5, offsetY + lineHeight + 7);
  }

  public final void keyPressed(int keyCode)
  {
    // Scroll keys accept both game actions and the digit keys 2/8; the negative codes are
    // device-specific key codes.
    if ((getGameAction(keyCode) == Canvas.UP) || (keyCode == 50) || (keyCode == -13)) {
      textArea.scrollUp();
      // The repaint region covers only the text area, so the frame and title are not redrawn.
      repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    } else if ((getGameAction(keyCode) == Canvas.DOWN) || (keyCode == 56) || (keyCode == -14)) {
      textArea.scrollDown();
      repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    } else if (keyCode == 57){
        textArea.pageDown();
        repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    }else if (keyCode == 51){
        textArea.pageUp();
        repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    }else if (keyCode == 49){
        textArea.reset();
        repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    }else if (keyCode == 55){
        textArea.scrollToEnd();
        repaint(offsetX + 5, offsetY + lineHeight + 7, width - 8, height - (2 * lineHeight) - 12);
    }

    // Commands are dispatched with a null Displayable, so listeners must not rely on the second
    // argument.
    if (((getGameAction(keyCode) == Canvas.FIRE) || (keyCode == 48)) && (plusCommand != null))
    {
      commandListener.commandAction(plusCommand, null);
    }
    if (((keyCode == 42) || (keyCode == -6) || (keyCode == -1) || (keyCode == -11)) && (starCommand != null))
    {
      commandListener.commandAction(starCommand, null);
    }
    // A hash command takes precedence; the return screen is used only when no hash command is set.
    if ((keyCode == -4) || (keyCode == -7) || (keyCode == 35) || (keyCode == -12))
      if (hashCommand != null)
        commandListener.commandAction(hashCommand, null);
      else if (returnScreen != null)
        display.setCurrent(returnScreen);
  }
}
