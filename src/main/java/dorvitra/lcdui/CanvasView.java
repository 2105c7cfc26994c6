package dorvitra.lcdui;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.UIKeyboardListener;

/**
 * The view of a Canvas: full screen frame (decorator 0) or title and softkey frame (decorator 2).
 */
final class CanvasView extends PrimaryView implements UICommandListener, UIKeyboardListener {

    private Canvas canvas;

    CanvasView(Canvas canvas, boolean fullScreen) {
        // Decorator 0 gives full screen and 2 gives the title and softkey frame; Canvas.getTop
        // must agree with this choice.
        super(Adjuster.getDecorator(fullScreen ? 0 : 2));
        this.canvas = canvas;
        setCommandListener(this);
        setKeyboardListener(this);
    }

    /**
     * The canvas draws from its own origin and sees only its own area in the clip.
     */
    protected void paint(UIGraphics ug) {
        int top = canvas.getTop();
        ug.translate(0, top);
        // getHeight leaves out the softkey bar, so the canvas cannot paint over it.
        ug.clipRect(0, 0, PrimaryDisplay.getWidth(), canvas.getHeight());
        canvas.paint(new GraphicsImpl(ug).getGraphics());
        // Undoes the translation so ug is handed back at the screen origin.
        ug.translate(0, -top);
    }

    public void onCommand(int commandId) {
        Command.dispatch(canvas, commandId);
    }

    public void onKeyDown(int key) {
        canvas.keyPressed(key);
    }

    public void onKeyReleased(int key) {
        canvas.keyReleased(key);
    }

    public void onKeyRepeated(int key) {
        canvas.keyRepeated(key);
    }

    /**
     * Long and short presses are ignored; the canvas sees keys only as pressed, released and
     * repeated.
     */
    public void onKeyLongPress(int key) {
    }

    public void onKeyShortPress(int key) {
    }
}
