package Modules.TextEditor;

import DorlaTo.CoreletState;
import DorlaTo.DisplayListener;

import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.dialog.CharEditorDialog;

/**
 * One text editor at a time over the current views. While it is shown the red-button attention
 * is raised, so a second start of the corelet brings the editor back instead of a new main window.
 */
public final class TextEditor implements UICommandListener {
  private static TextEditor teCurrent;

  private CharEditorDialog cedDialog;
  private TextEditorListener telListener;
  private int iId;

  private TextEditor(TextEditorListener l, int id, CharEditorDialog dialog)
  {
   telListener = l;
   iId = id;
   cedDialog = dialog;
  }

  /**
   * mode and the last flag are accepted as the callers pass them (always 0 and false): the text
   * is plain and not masked.
   */
  public static synchronized void startEdit(TextEditorListener l, int id, String text, String title, int mode, int maxLen, boolean flag)
  {
   // A previous editor is closed without calling its listener.
   hideEditor();
   CharEditorDialog cedDialog = new CharEditorDialog(title, text, maxLen);
   teCurrent = new TextEditor(l, id, cedDialog);
   cedDialog.setCommandListener(teCurrent);
   CoreletState.setAttentionRedButton(true);
   DisplayListener.pushView(cedDialog);
  }

  //takes the editor off without a result
  public static synchronized void hideEditor()
  {
   if(teCurrent != null)
   {
    DisplayListener.popView(teCurrent.cedDialog);
    CoreletState.setAttentionRedButton(false);
    teCurrent = null;
   }
  }

  public void onCommand(int command)
  {
   // State is cleared under the lock, so a second command or hideEditor on this editor does
   // nothing. The listener is called outside the lock, so it may call startEdit again.
   synchronized(TextEditor.class)
   {
    if(teCurrent != this)
     return;
    teCurrent = null;
    DisplayListener.popView(cedDialog);
    CoreletState.setAttentionRedButton(false);
   }
   // Any command other than OK counts as an abort.
   if(command == CharEditorDialog.OK)
    telListener.textEdited(cedDialog.getText(), iId);
   else
    telListener.editAborted(iId);
  }
}
