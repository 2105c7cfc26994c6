package dorvitra.lcdui;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.UIKeyboardListener;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A view showing an optional image above a wrapped text that scrolls with up and down. Without an
 * owner it is the splash pushed under every MIDlet; Alert and TextBox use it as their view.
 */
public class TextViewCanvas extends PrimaryView implements UICommandListener, UIKeyboardListener {

    Displayable owner;
    private String text;
    private Image image;
    /**
     * Wrapped lines of text, made again on the next paint after a change.
     */
    private String[] lines;
    private int firstLine;
    /**
     * Set by paint when lines below the view were left out, so down may scroll.
     */
    private boolean more;

    /**
     * Ownerless: this is the splash, which ignores commands.
     */
    public TextViewCanvas() {
        this(null, "Загрузка...");
    }

    TextViewCanvas(Displayable owner, String text) {
        super(Adjuster.getDecorator(2));
        this.owner = owner;
        setText(text);
        setCommandListener(this);
        setKeyboardListener(this);
    }

    final void setText(String text) {
        synchronized (this) {
            this.text = text == null ? "" : text;
            // Reset so the next paint wraps the new text and shows it from the top.
            lines = null;
            firstLine = 0;
            more = false;
        }
        repaint();
    }

    final void setImage(Image image) {
        synchronized (this) {
            this.image = image;
        }
        repaint();
    }

    /**
     * Height left for the text between the title bar and the softkey bar, both as high as the
     * status area.
     */
    private static int textHeight() {
        // For example, 220 pixels high with a 20-pixel status area leaves 180.
        return PrimaryDisplay.getHeight() - 2 * PrimaryDisplay.getStatusAreaHeight();
    }

    protected synchronized void paint(UIGraphics g) {
        Font font = Font.getDefaultFont();
        int y = PrimaryDisplay.getStatusAreaHeight() + 3;
        // bottom is the top of the softkey bar: the status height plus textHeight().
        int bottom = y - 3 + textHeight();
        if (lines == null) {
            // Wrapped under the same lock setText takes, so a paint never draws lines of an older
            // text.
            lines = TextWrapper.lines(TextWrapper.wrapText(text, PrimaryDisplay.getWidth() - 3 - 3));
        }
        g.setFont(font);
        g.setColor(Colors.get(2));
        // The image scrolls away with the first line.
        if (image != null && firstLine == 0) {
            g.drawImage(image, PrimaryDisplay.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += image.getHeight() + 3;
        }
        int i = firstLine;
        // Only whole lines are drawn; the first one that would cross bottom stops the loop.
        for (; i < lines.length && y + font.getHeight() <= bottom; i++) {
            g.drawString(lines[i], 3, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
        }
        // Lets onKeyDown know whether down may scroll; false until the first paint after a change.
        more = i < lines.length;
    }

    public void onCommand(int commandId) {
        if (owner != null) {
            Command.dispatch(owner, commandId);
        }
    }

    public void onKeyDown(int key) {
        boolean moved = false;
        synchronized (this) {
            // -1 scrolls up no further than the first line; -6 scrolls down only while paint left
            // lines out.
            if (key == -1 && firstLine > 0) {
                firstLine--;
                moved = true;
            } else if (key == -6 && more) {
                firstLine++;
                moved = true;
            }
        }
        // Repaint runs outside the lock.
        if (moved) {
            repaint();
        }
    }

    public void onKeyShortPress(int key) {
        // The select key opens a TextBox's text in the firmware editor.
        if (key == -20 && owner instanceof TextBox) {
            ((TextBox) owner).edit();
        }
    }

    public void onKeyReleased(int key) {
    }

    public void onKeyRepeated(int key) {
        // A held key keeps scrolling.
        onKeyDown(key);
    }

    public void onKeyLongPress(int key) {
    }
}
