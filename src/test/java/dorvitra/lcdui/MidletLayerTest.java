/*
 * Tests the MIDlet layer on top of the firmware UI with `Probe`, a MIDlet that makes its list
 * current in its constructor and records each command it receives. A test starts a probe, drives
 * keys and commands through `Launcher.line`, and checks the firmware's top view or the probe's
 * records. Each test ends with `notifyDestroyed` so DorlaTo's main list is on top again.
 */
package dorvitra.lcdui;

import static org.junit.Assert.*;

import DorlaTo.CoreletState;
import DorlaTo.DorlaTo_2;
import UIBase.UIListBase;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.dialog.CharEditorDialog;
import dorvitra.midlet.MIDlet;
import firmware.Launcher;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;

public class MidletLayerTest {
    /** A MIDlet as a plugin would be: its list current from the constructor. */
    public static class Probe extends MIDlet implements CommandListener {
        /**
         * Counts `startApp` calls, so the tests can check it runs only on the first start.
         */
        int starts;
        /**
         * Command labels, "select" plus the list index, and "destroy", in the order they happen.
         */
        final ArrayList<String> got = new ArrayList<>();
        final Display display = Display.getDisplay(this);
        final List list = new List("Probe", List.IMPLICIT);
        final Command back = new Command("Back", Command.BACK, 1), ok = new Command("Ok", Command.OK, 1);
        final Command a = new Command("A", Command.SCREEN, 2), b = new Command("B", Command.SCREEN, 3);

        public Probe() {
            list.append("x", null);
            list.append("y", null);
            for (Command c : new Command[] {back, ok, a, b}) list.addCommand(c);
            list.setCommandListener(this);
            display.setCurrent(list);
        }

        protected void startApp() {
            starts++;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
            got.add("destroy");
        }

        public void commandAction(Command c, Displayable d) {
            // For the list's select command, the label is replaced by the selected index.
            got.add(c == List.SELECT_COMMAND ? "select" + list.getSelectedIndex() : c.getLabel());
        }
    }

    @Before
    public void mainListOn() throws Exception {
        DorlaTo.DorlaToTest.startOnce();
        // Before each test DorlaTo's main list is restarted as the top view.
        run("event DorlaTo_Restart 0");
    }

    static PrimaryView top() {
        return PrimaryDisplay.getActiveDisplay().getTopView();
    }

    static void run(String... lines) throws Exception {
        for (String s : lines) Launcher.line(s);
    }

    static Probe started() {
        Probe p = new Probe();
        p.start();
        return p;
    }

    @Test
    public void lifeCycleStartBackgroundReturnExit() throws Exception {
        Probe p = started();
        assertSame(p.list.view, top());
        // Backgrounding stops the MIDlet and shows DorlaTo's list.
        p.platformRequest("background=true");
        assertTrue(p.getIsStopped());
        assertTrue(top() instanceof UIListBase);
        p.start();
        assertSame(p.list.view, top()); // its screen again, startApp not again
        assertEquals(1, p.starts);
        // `notifyDestroyed` returns to DorlaTo without calling `destroyApp`.
        p.notifyDestroyed();
        assertTrue(top() instanceof UIListBase);
        assertEquals(Arrays.asList(), p.got); // the MIDlet destroyed itself

        Probe q = started();
        // `stop` calls `destroyApp`.
        q.stop();
        assertTrue(q.getIsStopped());
        assertEquals(Arrays.asList("destroy"), q.got);

        Probe r = started();
        r.notifyPaused(); // not relaunched: the loader drops it, so its cleanup runs
        assertEquals(Arrays.asList("destroy"), r.got);
    }

    @Test
    public void softkeysMenuAndSelectReachTheListener() throws Exception {
        Probe p = started();
        // Commands 100 and 101 are the back and ok softkeys. Key -23 opens the menu, where one
        // step down reaches B. The last two keys select list item 1.
        run("command 100", "command 101", "key -23", "key -6", "key -20", "key -6", "key -20");
        assertEquals(Arrays.asList("Back", "Ok", "B", "select1"), p.got);
        // A removed menu command's id is not given to a new one while B holds it.
        p.list.removeCommand(p.a);
        Command c = new Command("C", Command.SCREEN, 4);
        p.list.addCommand(c);
        run("command " + c.id, "command " + p.b.id);
        assertEquals(Arrays.asList("C", "B"), p.got.subList(4, 6));
        p.notifyDestroyed();
    }

    @Test
    public void alertReturnsToTheScreenItWasShownFrom() throws Exception {
        Probe p = started();
        Form f = new Form("F");
        Alert alert = new Alert("T", "text", null, null);
        alert.setTimeout(Alert.FOREVER);
        p.display.setCurrent(f);
        p.display.setCurrent(alert);
        assertSame(alert.view, top());
        // The alert returns to the form it was shown from.
        run("command 101");
        assertSame(f.view, top());
        p.display.setCurrent(p.list); // the same alert from another screen
        p.display.setCurrent(alert);
        run("command 101");
        assertSame(p.list, p.display.getCurrent());
        // With a 50 ms timeout the alert closes by itself. The loop waits up to 2 s for that.
        alert.setTimeout(50);
        p.display.setCurrent(alert);
        for (int i = 0; i < 100 && p.display.getCurrent() == alert; i++) Thread.sleep(20);
        assertSame(p.list.view, top());
        p.notifyDestroyed();
    }

    @Test
    public void imageItemWithoutImageIsShown() throws Exception {
        Probe p = started();
        Form f = new Form("F");
        f.append(new ImageItem("L", null, Item.LAYOUT_CENTER, "alt"));
        p.display.setCurrent(f);
        // Renders the screen to a file, which also checks that an image item without an image can
        // be drawn.
        run("screen target/dorvitra-imageitem.png");
        assertSame(f.view, top());
        p.notifyDestroyed();
    }

    @Test
    public void textIsEditedInTheFirmwareEditor() throws Exception {
        Probe p = started();
        TextBox box = new TextBox("T", "", 10, 0);
        p.display.setCurrent(box);
        run("key -20");
        assertTrue(top() instanceof CharEditorDialog);
        // While the editor is open, the red key is claimed. After the text is entered it is
        // released and the text box is back on top.
        assertTrue(CoreletState.getAttentionRedButton());
        run("text abc");
        assertEquals("abc", box.getString());
        assertSame(box.view, top());
        assertFalse(CoreletState.getAttentionRedButton());

        Form f = new Form("F");
        TextField n = new TextField("N", "12", 3, TextField.NUMERIC);
        f.append(n);
        p.display.setCurrent(f);
        // In a NUMERIC field "1x" is refused and the old value stays, while "-5" is accepted.
        run("key -20", "text 1x"); // refused: not a number
        assertEquals("12", n.getString());
        run("key -20", "text -5");
        assertEquals("-5", n.getString());
        p.notifyDestroyed();
    }

    @Test
    public void canvasGetsKeysAndPaintsBelowTheTitle() throws Exception {
        Probe p = started();
        final ArrayList<String> seen = new ArrayList<>();
        Canvas c = new Canvas() {
            protected void paint(Graphics g) {
                seen.add("paint " + g.getTranslateY() + " " + getHeight());
            }

            protected void keyPressed(int key) {
                seen.add(key + "/" + getGameAction(key));
            }
        };
        p.display.setCurrent(c);
        // The keys map to game actions 1, 6 and 0. The screen command makes the canvas paint.
        run("key -1", "key 56", "key 35", "screen target/dorvitra-canvas.png");
        c.setFullScreenMode(true);
        run("screen target/dorvitra-canvas.png");
        int bar = PrimaryDisplay.getStatusAreaHeight(), h = PrimaryDisplay.getHeight();
        // With a title, paint is shifted down by two bars and loses that much height. In full
        // screen it is shifted by one bar and gets the full display height.
        assertEquals(Arrays.asList("-1/1", "56/6", "35/0", "paint " + 2 * bar + " " + (h - 2 * bar),
                "paint " + bar + " " + h), seen);
        p.notifyDestroyed();
    }
}
