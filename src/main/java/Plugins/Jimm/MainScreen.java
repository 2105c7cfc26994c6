/*
 * Holds the written text and the last chosen path in the single static instance, and rebuilds a
 * fresh TextCanvas from them on each activate. commandAction drives the flow: Write opens a text
 * box, Done stores its text and goes back to the main screen, and Files and Folder open the
 * FileBrowser. The browser returns through onFile or onDirectory, which store the path and call
 * activate again. A MainScreen must be constructed before activate, which reads the static
 * instance.
 */
package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextBox;
import dorvitra.lcdui.TextField;
import dorvitra.midlet.MIDlet;

/**
 * The main screen: the chosen file or folder and the written text drawn with smiles. Its menu
 * writes the text (with the smile menu), picks a file or a folder with the FileBrowser, and
 * exits. The last constructed instance is the FileBrowser's listener.
 */
public class MainScreen implements FileListener, CommandListener {

    private static Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    private static Command writeCommand = new Command("Write", Command.SCREEN, 1);
    private static Command filesCommand = new Command("Files", Command.SCREEN, 2);
    private static Command folderCommand = new Command("Folder", Command.SCREEN, 3);
    private static Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private static Command smilesCommand = new Command("Smiles", Command.SCREEN, 1);
    private static Command doneCommand = new Command("Done", Command.OK, 1);

    private static MainScreen instance;

    private MIDlet midlet;
    private String text = "";
    private String result = null;
    private TextBox textBox;

    public MainScreen(MIDlet midlet) {
        this.midlet = midlet;
        // A later construction replaces this, so activate and the callbacks then use the new
        // object's state.
        instance = this;
    }

    public static void activate() {
        TextCanvas screen = new TextCanvas();
        screen.setTitle("Jimm");
        if (instance.result != null) {
            // The path is shown above the text, separated by one blank line.
            screen.addText(instance.result + "\n\n", 0, 0, 2);
        }
        SmileChooser.drawWithSmiles(screen, instance.text, 0, 2, 2);
        // Because the popup has entries, FormItem opens the popup on the left soft key instead of
        // delivering this command; it only supplies the key's label.
        screen.addCommand(menuCommand, FormItem.LEFT_BUTTON);
        screen.addCommand(writeCommand, FormItem.MENU_ITEM);
        screen.addCommand(filesCommand, FormItem.MENU_ITEM);
        screen.addCommand(folderCommand, FormItem.MENU_ITEM);
        screen.addCommand(exitCommand, FormItem.RIGHT_BUTTON);
        // The same listener also serves the text box, so one commandAction handles commands from
        // both screens.
        screen.setCommandListener(instance);
        screen.show(Jimm.display);
    }

    public void onFile(String path) {
        result = path;
        activate();
    }

    public void onDirectory(String path) {
        result = path;
        activate();
    }

    public Object getResult() {
        return result;
    }

    private void browse(boolean folders) {
        FileBrowser.setWritable(folders);
        try {
            FileBrowser.show();
        } catch (ProtocolException e) {
            // A ProtocolException from show becomes an alert over the current screen.
            ProtocolException.handle(e);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == writeCommand) {
            // The text is edited with the select key; the smile menu goes back to the text box.
            textBox = new TextBox("Text", text, 1000, TextField.ANY);
            textBox.addCommand(doneCommand);
            textBox.addCommand(smilesCommand);
            textBox.setCommandListener(this);
            Jimm.display.setCurrent(textBox);
        } else if (c == smilesCommand) {
            // The smile command is added only to the text box, so textBox is set whenever this
            // runs.
            SmileChooser.showSmileMenu(textBox, textBox);
        } else if (c == doneCommand) {
            // The edited text is kept only when Done is chosen.
            text = textBox.getString();
            activate();
        } else if (c == filesCommand) {
            browse(false);
        } else if (c == folderCommand) {
            browse(true);
        } else if (c == exitCommand) {
            midlet.notifyDestroyed();
        }
    }
}
