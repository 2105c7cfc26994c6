/*
 * Drives the Modules helpers inside the shared DorlaTo corelet. Each test starts from the main
 * list, calls a module directly, then feeds key, command or text lines through run and checks the
 * dialog on top. Callbacks append to the per-test got buffer, so one string shows both the values
 * passed and the order they arrived in. The last two tests exercise the file-system and sorting
 * helpers against real files under target/phone.
 */
package Modules;

import static DorlaTo.DorlaToTest.*;
import static org.junit.Assert.*;

import DorlaTo.CoreletState;
import DorlaTo.DorlaToTest;
import DorlaTo.List.OptionsList.OptionsList;
import Modules.Message.Message;
import Modules.TelephoneBook.TelephoneBook;
import Modules.TextEditor.TextEditor;
import Modules.TextEditor.TextEditorListener;
import com.motorola.synerj.ui.dialog.CharEditorDialog;
import com.motorola.synerj.ui.dialog.NoticeDialog;
import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModulesTest {
    final StringBuilder got = new StringBuilder();

    @BeforeClass
    public static void corelet() throws Exception {
        DorlaToTest.startOnce();
    }

    @Before
    public void mainListOn() throws Exception {
        main();
    }

    @Test
    public void messageReplacedSentCommandsHiddenAndTimedOut() throws Exception {
        // The pipe in the text becomes a line break in the dialog.
        Message.showMessage("T", "a|b", Message.iTimeOutForever, 28);
        NoticeDialog first = (NoticeDialog) top();
        assertEquals("a\nb", first.getText());
        // A second message replaces the first one, and its callback receives the number of the
        // command chosen, here the second of the two given.
        Message.showMessage(c -> got.append(c), "Q", "?", "Да|Нет", new int[] {21, 22}, Message.iTimeOutForever, 28);
        assertNotSame(first, top());
        run("command 22");
        assertEquals("22", got.toString());
        assertTrue(top() instanceof NoticeDialog);
        Message.hideMessage();
        assertFalse(top() instanceof NoticeDialog);
        Message.showMessage("", "x", Message.iTimeOutStandart, 1);
        assertTrue(top() instanceof NoticeDialog);
        // Waits half a second past the standard timeout so the message has had time to close by
        // itself.
        Thread.sleep(Message.iTimeOutStandart + 500);
        assertFalse(top() instanceof NoticeDialog);
    }

    @Test
    public void textEditorGivesTextOrAbortWithTheCallersId() throws Exception {
        TextEditorListener l = new TextEditorListener() {
            public void textEdited(String text, int id) { got.append(text + id); }
            public void editAborted(int id) { got.append("aborted" + id); }
        };
        TextEditor.startEdit(l, 11, "old", "Введите имя", 0, 256, false);
        assertEquals("old", ((CharEditorDialog) top()).getText());
        run("text new");
        TextEditor.startEdit(l, 12, "", "Введите имя", 0, 256, false);
        run("command " + CharEditorDialog.CANCEL);
        // Each listener call carries the id passed to its own startEdit, so the edited text
        // arrives with 11 and the cancel with 12.
        assertEquals("new11aborted12", got.toString());
        assertFalse(top() instanceof CharEditorDialog || CoreletState.getAttentionRedButton());
    }

    @Test
    public void telephoneBookMakesTheContactsFileAndPicksANumber() throws Exception {
        // Deleting the contacts file first shows that startBook creates it.
        new CoreletFileSystem(TelephoneBook.sContactsFile).delete();
        TelephoneBook.startBook(n -> got.append(n));
        assertTrue(new CoreletFileSystem(TelephoneBook.sContactsFile).exists());
        run("key -6", "key -20");
        assertEquals("+79007654321", got.toString());
        assertFalse(top() instanceof TelephoneBook);
    }

    @Test
    public void optionsListSingleAndMultipleChoiceChangedOrNot() throws Exception {
        OptionsList ol = OptionsList.getOptionsList((list, i) -> got.append(list.isOptionsChanged()), "A|B|C",
                new boolean[] {true, false, true}, "T");
        assertEquals("A, C", ol.getMySelectedOptionsNames());
        ol.setMyOptionSelected(1);
        assertEquals(1, ol.getMyOptionSelected());
        ol.show();
        run("key -20", "command 1");
        assertTrue(Arrays.equals(new boolean[] {true, true, false}, ol.getMyOptionsSelected()));
        ol.show();
        run("command 1");
        // The callback fires once per confirmation: true after the first, where the choices were
        // changed, and false after the second, which changed nothing.
        assertEquals("truefalse", got.toString());
        assertNotSame(ol, top());
    }

    @Test
    public void listRootsGivesBareRootNames() {
        assertTrue(Arrays.asList(CoreletFileSystem.listRoots()).contains("b/"));
    }

    @Test
    public void sortsEmptyListsAndFilesByDateAcrossHoursAndMonths() throws Exception {
        assertTrue(StringConverter.sortList(new java.util.Vector()).isEmpty());
        StringConverter.sortFilesByType(new String[0]);
        java.io.File dir = new java.io.File("target/phone/b/sorttest");
        dir.mkdirs();
        String[] names = {"b", "a", "c"};
        // The times are chosen so that ordering by date must look past the hour (10:59 before
        // 11:01 on one day) and across a month end (the last day of one month before the first of
        // the next).
        int[][] times = {{2, 1, 11, 1}, {2, 1, 10, 59}, {1, 31, 10, 0}}; // month, day, hour, minute
        for (int i = 0; i < 3; i++) {
            java.io.File f = new java.io.File(dir, names[i]);
            f.createNewFile();
            f.setLastModified(java.time.LocalDateTime.of(2024, times[i][0], times[i][1], times[i][2], times[i][3])
                    .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        // The files were made under target/phone/b, which the sort reaches as /b/sorttest/. The
        // expected order runs from the oldest modification time to the newest, rearranged in the
        // same array.
        StringConverter.sortFilesByDate("/b/sorttest/", names);
        assertEquals(Arrays.asList("c", "a", "b"), Arrays.asList(names));
    }
}
