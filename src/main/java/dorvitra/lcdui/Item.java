/*
 * Base for form items: it holds the label, layout, preferred height and item commands, and asks
 * the owning form's view to refresh after label or layout changes. Subclasses override paint and
 * traverse; the defaults draw nothing and report no traversal.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.UIGraphics;

import java.util.Vector;

public abstract class Item {

    /**
     * Read once when the class loads, then used for every item's preferred width and for label
     * wrapping.
     */
    static int screenWidth = PrimaryDisplay.getWidth();

    //
    // Appearance Modes
    //
    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;
    //
    // Layout Directives
    //
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_TOP = 16;
    public static final int LAYOUT_BOTTOM = 32;
    public static final int LAYOUT_VCENTER = 48;
    public static final int LAYOUT_NEWLINE_BEFORE = 256;
    public static final int LAYOUT_NEWLINE_AFTER = 512;
    public static final int LAYOUT_SHRINK = 1024;
    public static final int LAYOUT_EXPAND = 2048;
    public static final int LAYOUT_VSHRINK = 4096;
    public static final int LAYOUT_VEXPAND = 8192;
    public static final int LAYOUT_2 = 16384;
    Form owner;
    String label;
    /**
     * Cache for getWrappedLabel; setLabel clears it so the next call wraps again.
     */
    String wrappedLabel;
    int layout = LAYOUT_DEFAULT;
    /**
     * Stays -1 until a subclass sets it, as ImageItem does from its image height.
     */
    int preferredHeight = -1;
    Vector commands;
    Command defaultCommand;

    protected Item() {
    }

    void repaint() {
        // Items not yet in a form have no owner, so their changes are stored without a refresh.
        if (owner != null) {
            owner.formView.refresh();
        }
    }

    void paint(UIGraphics g, boolean bSelected) {
    }

    boolean traverse(int dir) {
        return false;
    }

    final String getWrappedLabel() {
        if (wrappedLabel == null && label != null) {
            // Wraps to the screen width less 3 pixels on each side, for example 170 on a 176 pixel
            // screen; a null label gives null.
            wrappedLabel = TextWrapper.wrapText(label, screenWidth - 3 - 3);
        }
        return wrappedLabel;
    }

    public synchronized void setLabel(String label) {
        this.label = label;
        wrappedLabel = null;
        repaint();
    }

    public synchronized String getLabel() {
        return label;
    }

    public synchronized void setLayout(int layout) {
        this.layout = layout;
        repaint();
    }

    public synchronized int getLayout() {
        return layout;
    }

    public synchronized void addCommand(Command cmd) {
        if (commands == null) {
            commands = new Vector();
        }
        // Inserts cmd before the first command it sorts before, so commands of equal type and
        // priority stay in the order they were added.
        for (int i = 0; i < commands.size(); i++) {
            if (Displayable.isCommandBefore(cmd, (Command) commands.elementAt(i))) {
                commands.insertElementAt(cmd, i);
                return;
            }
        }
        commands.addElement(cmd);
    }

    public synchronized void removeCommand(Command cmd) {
        // The default command is cleared only when it is cmd. setDefaultCommand never puts it in
        // the commands list, so it is not looked for there.
        if (cmd == defaultCommand) {
            defaultCommand = null;
        } else if (commands != null) {
            commands.removeElement(cmd);
        }
    }

    public synchronized void setItemCommandListener(ItemCommandListener l) {
    }

    public synchronized void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
    }

    public int getPreferredWidth() {
        return screenWidth;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public void setPreferredSize(int width, int height) {
    }

    public int getMinimumWidth() {
        return 0;
    }

    public int getMinimumHeight() {
        return 0;
    }

    public void notifyStateChanged() {
    }

}
