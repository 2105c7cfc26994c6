package dorvitra.lcdui;

/**
 * A text shown in a text view; the select key opens it in the firmware's editor, and OK there
 * sets it. The caret is always at the end of the text, where the editor leaves it.
 */
public class TextBox extends Displayable {

    private String text = "";
    private int maxSize;
    private int constraints;
    private TextViewCanvas textView;

    public TextBox(String title, String text, int maxSize, int constraints) {
        // Only maxSize is checked; constraints are kept as given and used only to mask the shown
        // text.
        if (maxSize <= 0) {
            throw new IllegalArgumentException();
        }
        this.maxSize = maxSize;
        this.constraints = constraints;
        // The view starts empty; setString below fills it, and throws if the first text is over
        // maxSize.
        view = textView = new TextViewCanvas(this, "");
        setTitle(title);
        setString(text);
    }

    public synchronized String getString() {
        return text;
    }

    /**
     * null clears the text; a text longer than the maximum size is refused.
     */
    public void setString(String text) {
        if (text == null) {
            text = "";
        }
        if (text.length() > maxSize) {
            throw new IllegalArgumentException();
        }
        // Only the assignment is locked; the view is updated outside the lock.
        synchronized (this) {
            this.text = text;
        }
        // The view gets the masked text for PASSWORD, while text keeps the real one.
        textView.setText(TextField.shownText(text, constraints));
    }

    /**
     * position is kept within the text.
     */
    public void insert(String src, int position) {
        String s;
        synchronized (this) {
            // Clamped into the text: -5 becomes 0, and 99 on a 4-character text becomes 4.
            position = Math.max(0, Math.min(position, text.length()));
            s = text.substring(0, position) + src + text.substring(position);
        }
        // setString checks the result against maxSize, so an insert that makes it too long throws
        // and leaves the text as it was.
        setString(s);
    }

    public synchronized int getCaretPosition() {
        return text.length();
    }

    /**
     * Only while shown: the editor goes on this displayable's display.
     */
    final void edit() {
        Display d;
        synchronized (this) {
            d = display;
        }
        if (d != null) {
            TextEditing.start(d, getTitle(), getString(), maxSize, this);
        }
    }
}
