/*
 * Loads smile definitions and images from resources. It draws text with each known smile text
 * replaced by its image, and runs a picker menu that inserts the chosen smile into a text box. The
 * constructor fills shared static tables, and drawWithSmiles falls back to plain text until a load
 * has succeeded. showSmileMenu records the text box and the screen to return to, and
 * insertSelected or cancel finish from that record. A SmileChooser must be built first, since the
 * menu's command listener is the last instance created.
 */
package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextBox;

public final class SmileChooser implements FormListener, CommandListener {

    public final void keyPressed(FormItem form, int keyCode, int repeated) {
    }

    public final void selectionChanged(FormItem form) {
    }

    public final void itemActivated(FormItem form) {
		insertSelected();
	}

	private static SmileChooser instance;

    /**
     * Scratch list reused by drawWithSmiles; each entry is {position, length, image index}.
     */
    private static final Vector matches = new Vector();
 
    private static boolean loaded = false;

    public static final ImageSet smileImages = new ImageSet();

    public static  int[] smileIds;
    private static int[] smileImageIndexes;
    public static  String[] smileCodes;
    public static  String[] smileNames;
    /**
     * Sorted longest first and parallel to smileImageIndexes and candidates.
     */
    private static String[] smileTexts = null;
    /**
     * Marks which smile texts may still occur in the current string; a text not found from one
     * position cannot be found from a later one either.
     */
    private static boolean[] candidates = null;

    public static String selectedSmile = null;

    private static SmileMenu menu = null;
	private static int caretPosition;
	private static Object target;
	private static TextBox textBox;

	/**
	 * Reads "id,name,text1,text2,..." lines after a first token giving the image height. On a
	 * missing resource or any read or parse error it returns early with loaded false, so drawing
	 * falls back to plain text.
	 */
	public SmileChooser() {

        loaded = false;
        instance = this;

        Vector smilesByLength = new Vector();
        Vector smilesById = new Vector();

        InputStream is = 
			getClass().getResourceAsStream("/Plugins/Jimm/smiles.txt");
		if (is == null) {
			return;
		}

		DataInputStream dis = new DataInputStream(is);
        boolean eol;
        boolean eof = false;

        try {
			StringBuffer sb = new StringBuffer();
            eol = readToken(sb, dis);
            
            // The first token is the image height, used as both width and height of each image.
            int smileHeight = Integer.parseInt(sb.toString());

		// The file must end in a token cut off by end of file. An end of file while reading the id
		// or name is caught below and abandons the whole load.
		while (true) {
            eol = readToken(sb, dis);
            // The id also serves as the image index in smileImages for every text on the line.
            Integer id = Integer.valueOf(sb.toString());

            eol = readToken(sb, dis);
            String name = sb.toString();

            int s = 0;
            while (true) {
                try {
                    eol = readToken(sb, dis);
                } catch (EOFException e) {
                    eof = true;
                }

                String smile = new String(sb).trim();
                if (smile.length() != 0) {
                    insertSorted(smilesByLength, smile, id);
                }
                // Only the first smile of a line is listed by id
                if (s == 0) {
                    smilesById.addElement(new Object[] { id, smile, name });
                }

                if (eol || eof) {
					break;
				}
				s++;
            }

			if (eof) {
                is.close();
                break;
            }
        }

            smileImages.load("/Plugins/Jimm/smiles.png", smileHeight, smileHeight);
        } catch (Exception e) {
            try {
                is.close();
            } catch (IOException x) {
            }
			return;
        }

        int size = smilesById.size();
        smileIds = new int[size];
        smileCodes = new String[size];
        smileNames = new String[size];
        for (int i = 0; i < size; i++) {
            Object[] smile = (Object[]) smilesById.elementAt(i);
            smileIds[i] = ((Integer) smile[0]).intValue();
            // Element 1 is the line's first smile text and element 2 its name.
            smileCodes[i] = (String) smile[1];
            smileNames[i] = (String) smile[2];
        }

        size = smilesByLength.size();
        smileTexts = new String[size];
        smileImageIndexes = new int[size];
        candidates = new boolean[size];
        for (int i = 0; i < size; i++) {
            Object[] smile = (Object[]) smilesByLength.elementAt(i);
            smileTexts[i] = (String) smile[0];
            smileImageIndexes[i] = ((Integer) smile[1]).intValue();
        }

        loaded = true;
    }

    // Keeps the longest smile texts first
    private static void insertSorted(Vector v, String text, Integer id) {
        // Inserts before the first entry no longer than text, so among equal lengths the newest
        // comes first; example: [":)", "<3>"] sorted as ["<3>", ":)"] plus ":-)" becomes [":-)",
        // "<3>", ":)"].
        Object[] smile = new Object[] { text, id };
        int l = text.length();
        int size = v.size();
        for (int i = 0; i < size; i++) {
            String ti = (String) ((Object[])v.elementAt(i))[0];

            if (ti.length() <= l) {
                v.insertElementAt(smile, i);
                return;
            }
        }
        v.addElement(smile);
    }

    private static boolean readToken(StringBuffer sb, DataInputStream dis)
            throws IOException {
        sb.setLength(0);
        byte b;
        while (true) {
            b = dis.readByte();
            // Comma, newline and tab end a token, and only a newline makes the result true; bytes
            // below 0x20, such as a carriage return, are dropped, and because byte is signed,
            // bytes above 0x7F are dropped too.
            if (b == ',' || b == '\n' || b == '\t') {
                break;
            }
            if (b >= 0x20) {
                sb.append((char) b);
            }
        }
        if (b == '\n') {
            return true;
        } else {
            return false;
        }
    }

    public static void drawWithSmiles(TextCanvas c, String s, int yStart, 
			int yAdd, int x) {

        if (!loaded || !Options.getBoolean(141)) {
            c.addText(s, yAdd, 0, x);
            return;
        }

        for (int i = candidates.length - 1; i >= 0; i--) {
            candidates[i] = true;
        }

		int pos = 0;
        // Each round draws the plain text before the earliest smile and then its image; example:
        // "hi :) ok :)" draws "hi ", an image, " ok " and an image, and the third round finds
        // nothing and ends with pos 11, the string length.
        while (true) {
            matches.removeAllElements();

            int smiles = smileTexts.length;
            for (int k = 0; k < smiles; k++) {
                String smile = smileTexts[k];
                int index = smileImageIndexes[k];
                if (!candidates[k]) {
                    continue;
                }
                int len = smile.length();
                int smilePos = s.indexOf(smile, pos);
                if (smilePos == -1) {
                    candidates[k] = false;
                } else {
                    matches.addElement(new int[] { smilePos, len, index });
                }
            }
            
            if (matches.isEmpty()) {
                break;
            }

            int size = matches.size();
            int match = 100000;
            int[] info = null;
            // The earliest position wins, and strict < keeps the first match on a tie, which is
            // the longest text since smileTexts is sorted longest first.
            for (int i = 0; i < size; i++) {
				int[] j = (int[]) matches.elementAt(i);
                if (j[0] < match) {
					match = j[0];
                    info = j;
                }
            }
            
            if (pos != match) {
				c.addText(s.substring(pos, match), yAdd, 0, x);
            }
            
            c.addImage(smileImages.getImage(info[2]), s.substring(match, match + info[1]), x);
            
            pos = match + info[1];
        }

		int l = s.length();
        if (l != pos) {
			c.addText(s.substring(pos, l), yAdd, 0, x);
        }
    }

    public static void showSmileMenu(TextBox form, Object parent) {
        SmileChooser.target = parent;
		caretPosition = form.getCaretPosition();
        textBox = form;
		ScreenManager.prepare(menu = new SmileMenu(true, 0), false);
		FormItem.menuMode = true;
		menu.addCommand(ScreenManager.okCommand, FormItem.LEFT_BUTTON);
		menu.addCommand(ScreenManager.cancelCommand, FormItem.RIGHT_BUTTON);
		// instance is the last constructed SmileChooser, and its commandAction handles OK and
		// cancel.
		menu.setCommandListener(instance);
		menu.show(Jimm.display);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == ScreenManager.okCommand) {
            insertSelected();
		} else if (c == ScreenManager.cancelCommand) {
			// Cancel returns to the recorded screen without inserting anything.
			ScreenManager.showScreen(target);
			menu = null;
			Navigator.update(true);
		}
	}

    private static void insertSelected() {
		// The caret recorded by showSmileMenu is replaced by the text length, so the smile is
		// always added at the end.
		caretPosition = textBox.getString().length();
		textBox.insert(" " + selectedSmile + " ", caretPosition);
		ScreenManager.showScreen(target);
		// Dropping the menu reference lets the gc call below reclaim it.
		menu = null;

		// Free memory
		System.gc(); 

		Navigator.update(true);
	}

}
