/*
 * Lets the user pick, add, edit and delete mail accounts. Each account is kept as a
 * "login|password" string in AccountStorage "Config2", passed through Codec.transform when loaded
 * and again before saving. The list screen and the edit form share one commandAction, which tells
 * them apart by the displayable. Confirming an account stops the network, saves all entries, makes
 * the selected one active through Preferences key 10 and ByteCodec, and reloads MailComposer.
 * Deletion goes through an InputDialog whose answer arrives in onDialogResult.
 */
package Plugins.jMailAgent.agent;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.TextField;
import Plugins.jMailAgent.lib.config.Preferences;
import Plugins.jMailAgent.lib.dialog.AccountStorage;
import Plugins.jMailAgent.dialog.DialogListener;
import Plugins.jMailAgent.dialog.InputDialog;

public class AccountManager implements CommandListener, DialogListener {
    Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);
    Command okCommand = new Command("OK", Command.OK, 1);
    Command addCommand = new Command("Добавить", Command.ITEM, 1);
    Command editCommand = new Command("Изменить", Command.ITEM, 1);
    Command deleteCommand = new Command("Удалить", Command.ITEM, 1);
    ListScreen accountList = null;
    Form editForm = null;
    /**
     * True while the form edits the selected entry, false while it adds a new one.
     */
    boolean editing = false;
    /**
     * Entries in plain form while the screen is open. Each holds a '|' between login and password.
     */
    String[] accounts = null;
    AccountStorage storage = new AccountStorage("Config2");
    /**
     * Keeps the open manager reachable; cleared once an account is confirmed.
     */
    static AccountManager instance = null;

    public static void open() {
        instance = new AccountManager();
    }

    /**
     * With nothing stored, the add form opens straight away and the list is only built after the
     * first OK.
     */
    public AccountManager() {
        this.accounts = this.storage.load();
        if (this.accounts == null) {
            showEditForm("user@mail.ru", new String());
            return;
        }
        for (int i = 0; i < this.accounts.length; i++) {
            this.accounts[i] = new String(Codec.transform(this.accounts[i]));
        }
        showAccountList();
    }

    private void showAccountList() {
        if (this.accountList == null) {
            this.accountList = new ListScreen("Учетные записи", false);
            this.accountList.setCommandListener(this);
        }
        this.accountList.clear();
        this.accountList.addCommand(this.cancelCommand);
        this.accountList.setSelectCommand(this.okCommand);
        this.accountList.addCommand(this.addCommand);
        this.accountList.addCommand(this.editCommand);
        this.accountList.addCommand(this.deleteCommand);
        for (int i = 0; i < this.accounts.length; i++) {
            // The label is the text before the first '|' (char 124); the row key is the array
            // index.
            this.accountList.addItem(this.accounts[i].substring(0, this.accounts[i].indexOf(124)), i);
        }
        this.accountList.show();
    }

    /**
     * Builds a new form each time. commandAction reads the login from item 0 and the password from
     * item 1.
     */
    private void showEditForm(String login, String password) {
        this.editForm = new Form("Учетная запись");
        this.editForm.append(new TextField("Пользователь", login, 50, TextField.EMAILADDR));
        this.editForm.append(new TextField("Пароль", password, 50, TextField.PASSWORD));
        this.editForm.setCommandListener(this);
        this.editForm.addCommand(this.cancelCommand);
        this.editForm.addCommand(this.okCommand);
        JAgent.display.setCurrent(this.editForm);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (d == this.editForm) {
            if (cmd == this.cancelCommand) {
                // On first run there is no list to return to, so Cancel leaves the form showing.
                if (this.accounts != null && this.accounts.length > 0) {
                    showAccountList();
                    return;
                }
                return;
            }
            // When adding, the array grows by one and the new entry takes the old length as its
            // index. With 2 accounts, index goes from 1 to 2 in a 3-slot array; with none, it goes
            // from -1 to 0 in a 1-slot array.
            int index = -1;
            if (this.accounts != null) {
                index = this.accounts.length - 1;
            }
            if (this.editing) {
                index = this.accountList.getSelectedIndex();
            } else {
                index++;
                if (this.accounts == null) {
                    this.accounts = new String[1];
                } else {
                    String[] arr = new String[(this.accounts.length + 1)];
                    for (int i = 0; i < this.accounts.length; i++) {
                        arr[i] = this.accounts[i];
                    }
                    this.accounts = arr;
                }
            }
            // Splitting later uses the first '|', so a password may itself contain '|'.
            this.accounts[index] = new StringBuffer().append(((TextField) this.editForm.get(0)).getString()).append("|").append(((TextField) this.editForm.get(1)).getString()).toString();
            showAccountList();
            return;
        }
        int index = this.accountList.getSelectedIndex();
        String acc = this.accounts[index];
        int pos = acc.indexOf(124);
        if (cmd == this.cancelCommand) {
            Notifier.dismiss();
            return;
        } else if (cmd == this.okCommand) {
            JAgent.display.setCurrent(SplashCanvas.getInstance());
            SplashCanvas.getInstance().repaintAll();
            SplashCanvas.setProgress(0);
            SplashCanvas.setStatus("Отключение");
            Network.stop();
            SplashCanvas.setProgress(10);
            SplashCanvas.setStatus("Сохранение");
            for (int i = 0; i < this.accounts.length; i++) {
                this.accounts[i] = new String(Codec.transform(this.accounts[i].getBytes()));
            }
            this.storage.save(this.accounts);
            SplashCanvas.setProgress(30);
            MailComposer.close();
            SplashCanvas.setProgress(70);
            SplashCanvas.setStatus("Загрузка");
            // The preference gets the transformed selected account, while ByteCodec gets the plain
            // one.
            Preferences.setBytes(10, Codec.transform(acc.getBytes()));
            ByteCodec.setAccount(acc);
            Preferences.save();
            SplashCanvas.setProgress(80);
            MailComposer.load();
            Notifier.dismiss();
            Notifier.sender.send(acc.substring(0, pos), null);
            instance = null;
            return;
        } else if (cmd == this.addCommand) {
            this.editing = false;
            showEditForm("user@mail.ru", new String());
            return;
        } else if (cmd == this.editCommand) {
            this.editing = true;
            showEditForm(acc.substring(0, pos), acc.substring(pos + 1));
            return;
        } else if (cmd != this.deleteCommand || this.accounts.length <= 1) {
            return;
        } else {
            InputDialog.showDialog(0, JAgent.display, this, "Удаление", new StringBuffer().append("Вы действительно хотите удалить запись: ").append(acc.substring(0, pos)).toString(), InputDialog.MODE_OK_CANCEL);
            return;
        }
    }

    /**
     * InputDialog reports 1 for OK. The copy skips the selected row, so with 3 accounts and row 1
     * selected, the result is [a0, a2]. The list is redrawn either way.
     */
    public void onDialogResult(int requestId, int result, String text) {
        if (result == 1) {
            String[] acc = new String[(this.accounts.length - 1)];
            int selected = this.accountList.getSelectedIndex();
            for (int i = 0; i < acc.length; i++) {
                if (i < selected) {
                    acc[i] = this.accounts[i];
                } else {
                    acc[i] = this.accounts[i + 1];
                }
            }
            this.accounts = acc;
        }
        showAccountList();
    }
}
