package Plugins.Jimm;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The smile picker: a grid with one cell per smile of SmileChooser, its image above its name.
 * The cell under the cursor is SmileChooser.selectedSmile; fire does what the left soft key does.
 */
public class SmileMenu extends FormItem {

    /**
     * Cells are numbered row by row, so cell i is in row i / COLUMNS and column i % COLUMNS.
     */
    private static final int COLUMNS = 4;

    private boolean images;
    private int selected;
    /**
     * First row shown; paintItem moves it so the selected row stays in view.
     */
    private int top = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * images false shows the names only; selected is the cell the cursor starts on.
     */
    public SmileMenu(boolean images, int selected) {
        this.images = images;
        this.selected = selected;
        choose();
    }

    // No smiles loaded gives an empty grid.
    private int count() {
        return SmileChooser.smileIds == null ? 0 : SmileChooser.smileIds.length;
    }

    private void choose() {
        // A start cell beyond the smiles, or an empty grid, leaves SmileChooser.selectedSmile as
        // it was; smileCodes must be at least as long as smileIds.
        if (selected < count()) {
            SmileChooser.selectedSmile = SmileChooser.smileCodes[selected];
        }
    }

    /**
     * Left and right step through the cells, up and down go a row.
     */
    void itemKey(int keyCode) {
        int action = getGameAction(keyCode);
        // Steps are on the cell index, so LEFT from the first cell of a row goes to the last cell
        // of the row above.
        int step = action == LEFT ? -1 : action == RIGHT ? 1 : action == UP ? -COLUMNS : action == DOWN ? COLUMNS : 0;
        if (action == FIRE) {
            buttonPressed(LEFT_BUTTON);
        } else if (step != 0) {
            synchronized (this) {
                int i = selected + step;
                // A step off the grid is ignored, e.g. DOWN from a row with no full row below it.
                if (i >= 0 && i < count()) {
                    selected = i;
                    choose();
                }
            }
            // Outside the lock so painting, which takes the same lock, does not wait on it.
            repaint();
        } else {
            // Keys other than the four directions and fire go to FormItem.
            super.itemKey(keyCode);
        }
    }

    private int cellHeight() {
        // The image area is smileImages.width + 2 pixels tall, the same amount paintItem moves the
        // name down by; keep the two equal.
        return (images ? SmileChooser.smileImages.width + 2 : 0) + font.getHeight() + 4;
    }

    protected synchronized void paintItem(Graphics g) {
        int cw = getWidth() / COLUMNS;
        int ch = cellHeight();
        // At least one row, so a cell taller than the item is still drawn.
        int rows = Math.max(1, getHeight() / ch);
        int row = selected / COLUMNS;
        // Example: 4 columns, 2 rows shown, top 0, selected 9 is row 2, so top becomes 1.
        if (row < top) {
            top = row;
        } else if (row >= top + rows) {
            top = row - rows + 1;
        }
        g.setFont(font);
        for (int i = top * COLUMNS; i < count() && i < (top + rows) * COLUMNS; i++) {
            int x = (i % COLUMNS) * cw;
            int y = (i / COLUMNS - top) * ch;
            if (i == selected) {
                g.setColor(0xC0D0F0);
                g.fillRect(x, y, cw, ch);
                g.setColor(0x3060C0);
                g.drawRect(x, y, cw - 1, ch - 1);
            }
            int ty = y + 2;
            if (images) {
                Image img = SmileChooser.smileImages.getImage(SmileChooser.smileIds[i]);
                if (img != null) {
                    g.drawImage(img, x + cw / 2, ty, Graphics.TOP | Graphics.HCENTER);
                }
                ty += SmileChooser.smileImages.width + 2;
            }
            g.setColor(0x000000);
            g.drawString(SmileChooser.smileNames[i], x + cw / 2, ty, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
