package Modules.TextEditor;

/**
 * Result of TextEditor.startEdit; id is the one the caller passed in.
 */
public interface TextEditorListener {
  /**
   * At most one of these is called for an editor, and none if hideEditor or a new startEdit closed
   * it first.
   */
  public void textEdited(String text, int id);
  public void editAborted(int id);
}
