/*
 * Checks how SmileChooser.drawWithSmiles splits a string into text and smile images. draw passes
 * an anonymous TextCanvas that records each call as T[text], as I[alt] for an image, or as ?[alt]
 * when the image is null. The phone folder is set up through Launcher before a SmileChooser is
 * built.
 */
package Plugins.Jimm;

import static org.junit.Assert.*;

import firmware.Launcher;
import java.io.File;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SmileChooserTest {
    /** Records the pieces drawWithSmiles hands over. */
    static String draw(String s) {
        StringBuilder b = new StringBuilder();
        SmileChooser.drawWithSmiles(new TextCanvas() {
            public void addText(String text, int lineGap, int flags, int indent) {
                b.append("T[" + text + "]");
            }

            public void addImage(Image img, String altText, int indent) {
                b.append((img == null ? "?[" : "I[") + altText + "]");
            }
        }, s, 0, 2, 2);
        return b.toString();
    }

    @Test
    public void earliestMatchWinsAndLongestTextOnTheSamePlace() {
        Launcher.setUp(new File("target/phone"));
        new SmileChooser();
        // ":)" is found at index 1. At the next smile ":-))" wins over ":-)" because it is longer
        // at the same place, and the final ":-)" is found on its own.
        assertEquals("T[a]I[:)]T[ ]I[:-))]T[ b]I[:-)]", draw("a:) :-)) b:-)"));
        // A string without smiles arrives as a single text call.
        assertEquals("T[no smile]", draw("no smile"));
    }
}
