/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import com.motorola.synerj.ui.dialog.ListDialogBase;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A view: title, two soft-key commands, an options menu, command and keyboard listeners. The host
 * paints its frame (title bar, soft-key bar, open menu) around paint(UIGraphics).
 */
public class PrimaryView extends PrimaryViewBase {
    static final int BAR = 20;
    static final int PRESS_MS = 80;
    static final int LONG_PRESS_MS = 1100;

    final int kind;
    private String title;
    private final String[] softLabel = new String[2];
    private final int[] softId = new int[2];
    private final Vector menuLabels = new Vector();
    private final Vector menuIds = new Vector();
    private final Vector menuPositions = new Vector();
    private String menuTitle;
    private boolean keepMenuIcon;
    private int menuSelected = -1;
    private UICommandListener commandListener;
    private UIKeyboardListener keyboardListener;

    protected PrimaryView(PrimaryViewDecorator d) {
        kind = d == null ? 2 : d.kind;
    }

    protected void paint(UIGraphics g) {
    }

    public void repaint() {
    }

    public void repaint(int x, int y, int w, int h) {
    }

    public void serviceRepaints() {
    }

    public void setTitle(String title, int style) {
        this.title = title;
    }

    public void setSoftkeyCommand(String label, int commandId, int position) {
        softLabel[position] = label;
        softId[position] = commandId;
    }

    public synchronized void addMenuCommand(String label, int commandId, int position) {
        int i = 0;
        while (i < menuPositions.size() && ((Integer) menuPositions.elementAt(i)).intValue() <= position) {
            i++;
        }
        menuLabels.insertElementAt(label, i);
        menuIds.insertElementAt(Integer.valueOf(commandId), i);
        menuPositions.insertElementAt(Integer.valueOf(position), i);
    }

    public synchronized void removeCommand(int commandId) {
        for (int p = 0; p < 2; p++) {
            if (softLabel[p] != null && softId[p] == commandId) {
                softLabel[p] = null;
            }
        }
        int i = menuIds.indexOf(Integer.valueOf(commandId));
        if (i >= 0) {
            menuLabels.removeElementAt(i);
            menuIds.removeElementAt(i);
            menuPositions.removeElementAt(i);
        }
    }

    public void setCommandListener(UICommandListener l) {
        commandListener = l;
    }

    public void setKeyboardListener(UIKeyboardListener l) {
        keyboardListener = l;
    }

    public void setKeepMenuSofkeyIcon(boolean keep) {
        keepMenuIcon = keep;
    }

    public void setMenuCommandsTitle(String title) {
        menuTitle = title;
    }

    /** The host delivers a command id to the command listener. */
    void hostCommand(int commandId) {
        menuSelected = -1;
        if (commandListener != null) {
            commandListener.onCommand(commandId);
        }
    }

    /** The host delivers a key press: the open menu takes it, or the list and the keyboard listener. */
    void hostKey(int key, boolean longPress) {
        Integer chosen = null;
        synchronized (this) {
            if (menuSelected >= 0) {
                if (key == -1 || key == -6) {
                    menuSelected = (menuSelected + (key == -1 ? menuIds.size() - 1 : 1)) % menuIds.size();
                } else if (key == -20) {
                    chosen = (Integer) menuIds.elementAt(menuSelected);
                    menuSelected = -1;
                } else if (key == -8 || key == -23) {
                    menuSelected = -1;
                }
                if (chosen == null) {
                    return;
                }
            } else if (key == -23 && !menuIds.isEmpty()) {
                menuSelected = 0;
                return;
            }
        }
        if (chosen != null) {
            hostCommand(chosen.intValue());
            return;
        }
        if (this instanceof ListDialogBase) {
            ((ListDialogBase) this).hostListKey(key);
        }
        UIKeyboardListener l = keyboardListener;
        if (l != null) {
            l.onKeyDown(key);
            try {
                Thread.sleep(longPress ? LONG_PRESS_MS : PRESS_MS); // the key is held
            } catch (InterruptedException e) {
            }
            if (longPress) {
                l.onKeyLongPress(key);
            } else {
                l.onKeyShortPress(key);
            }
            l.onKeyReleased(key);
        }
    }

    /** Paints the view in its frame; g is at the view origin. */
    void hostPaint(Graphics sg) {
        int w = PrimaryDisplay.getWidth(), h = PrimaryDisplay.getHeight();
        sg.setClip(0, 0, w, h);
        sg.setColor(0xFFFFFF);
        sg.fillRect(0, 0, w, h);
        sg.setColor(0x000000);
        sg.setFont(Font.getDefaultFont());
        paint(new UIGraphics(sg));
        sg.translate(-sg.getTranslateX(), -sg.getTranslateY() + PrimaryDisplay.getStatusAreaHeight());
        sg.setClip(0, 0, w, h);
        sg.setFont(Font.getDefaultFont());
        if (kind != 0 && title != null) {
            sg.setColor(0x203050);
            sg.fillRect(0, 0, w, BAR);
            sg.setColor(0xFFFFFF);
            sg.drawString(title, 4, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (softLabel[0] != null || softLabel[1] != null || keepMenuIcon || !menuIds.isEmpty()) {
            sg.setColor(0x203050);
            sg.fillRect(0, h - BAR, w, BAR);
            sg.setColor(0xFFFFFF);
            String left = menuSelected >= 0 ? "Select" : softLabel[0];
            String right = menuSelected >= 0 ? "Back" : softLabel[1];
            if (left != null) {
                sg.drawString(left, 4, h - BAR + 2, Graphics.TOP | Graphics.LEFT);
            }
            if (right != null) {
                sg.drawString(right, w - 4, h - BAR + 2, Graphics.TOP | Graphics.RIGHT);
            }
            if (keepMenuIcon || !menuIds.isEmpty()) {
                sg.drawString("\u2261", w / 2, h - BAR + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (menuSelected >= 0) {
            paintMenu(sg, w, h);
        }
    }

    private synchronized void paintMenu(Graphics sg, int w, int h) {
        int rowH = sg.getFont().getHeight() + 4;
        int n = menuLabels.size() + (menuTitle != null ? 1 : 0);
        int y = Math.max(0, h - BAR - n * rowH - 4);
        sg.setColor(0xF0F0F0);
        sg.fillRect(10, y, w - 20, h - BAR - y);
        sg.setColor(0x000000);
        sg.drawRect(10, y, w - 21, h - BAR - y - 1);
        y += 2;
        if (menuTitle != null) {
            sg.drawString(menuTitle, 14, y + 2, Graphics.TOP | Graphics.LEFT);
            y += rowH;
        }
        for (int i = 0; i < menuLabels.size(); i++, y += rowH) {
            if (i == menuSelected) {
                sg.setColor(0x3060C0);
                sg.fillRect(12, y, w - 24, rowH);
                sg.setColor(0xFFFFFF);
            } else {
                sg.setColor(0x000000);
            }
            sg.drawString((String) menuLabels.elementAt(i), 16, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
