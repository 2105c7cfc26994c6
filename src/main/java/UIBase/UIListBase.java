/*
 * Base for list dialogs that keeps a Vector of ListElement records beside the widget's
 * ListElements, one per row at the same index. Each record holds the raw value and an optional
 * OptionsList, while the widget holds what is shown. Append, insert, replace and delete change
 * both stores, so lookups by index agree. Selecting a form row with command -1 opens its options
 * list, a text editor or a message, and the editor and options callbacks write the result back
 * through editEditable. start and stop push and pop the view once each.
 */
package UIBase;

import Modules.Message.Message;
import Modules.TextEditor.TextEditor;
import Modules.TextEditor.TextEditorListener;

import DorlaTo.DisplayListener;
import DorlaTo.List.Adjustsments.IconStringListItem;
import DorlaTo.List.Adjustsments.IconStringListItemAdjustments;
import DorlaTo.List.ListElements;
import DorlaTo.List.OptionsList.OptionsList;
import DorlaTo.List.OptionsList.OptionsListListener;
import DorlaTo.Plugin.PluginLoader;
import DorlaTo.Stable.ListDialogBase_Stable;
import DorlaTo.Stable.SoftKeys_Stable;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryViewDecorator;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.UIKeyboardListener;
import com.motorola.synerj.ui.widget.FormItem;
import com.motorola.synerj.ui.widget.List;
import com.motorola.synerj.ui.widget.ListAdjustments;
import com.motorola.synerj.ui.widget.ListItem;
import com.motorola.synerj.ui.widget.StringListItem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class UIListBase extends ListDialogBase_Stable implements UIInterface, UIKeyboardListener, 
									 UICommandListener,TextEditorListener,OptionsListListener
 {
  /**
   * bIAmStarted makes start and stop act once each; bIAmBackground is only stored and reported.
   */
  private boolean bIAmBackground, bIAmStarted;
  
  /**
   * Parallel to the widget's items: entry i describes row i, so any change must touch both stores
   * at the same index.
   */
  private Vector  vElements = new Vector();

  public UIListBase()
  {
   this(Adjuster.getDecorator(2), ListAdjustments.getAdjustments(0));
  }

  public UIListBase(PrimaryViewDecorator viewDecorator, ListAdjustments listAdj)
  {
   super(viewDecorator);
   // Every later method casts getItemsData() back to ListElements, so the data must stay of that
   // type until destroyPlugin clears it.
   setList(new List(listAdj, new ListElements(), 1));
   setKeyboardListener(this);
   setCommandListener(this);
  }

  protected final void setTitle(String sTitle)
  {
   setTitle(sTitle, 2);
  }

  protected final void setLeftSoftKeyString(String sString, int iCommand)
  {
   setSoftkeyCommand(sString,iCommand, SoftKeys_Stable.LEFT_SOFT_KEY);
  }

  protected final void setRightSoftKeyString(String sString, int iCommand)
  {
   setSoftkeyCommand(sString, iCommand, SoftKeys_Stable.RIGHT_SOFT_KEY);
  }

  public final void append(String sElement)
  {
   // The record is added first, then the widget row, and onItemsCountChanged runs once both hold
   // the new row.
   vElements.addElement(new ListElement(sElement, null));
   ((ListElements)getList().getItemsData()).append(new StringListItem(Adjuster.getStringListItemAdjustments(),sElement));
   onItemsCountChanged();
  }

  public final void appendEditable(String sTitle, String sElement, boolean bEditable)
  {
   vElements.addElement(new ListElement(sElement, null));
   // The row shows a title with the value, while the record keeps the bare value that
   // getEditableString returns.
   FormItem fImtem = new FormItem(Adjuster.getStringListItemAdjustments(), sTitle, Adjuster.getFormItemAdjustments(), bEditable);
   fImtem.setValue(sElement);
   ((ListElements)getList().getItemsData()).append(fImtem);
   onItemsCountChanged();
  }

  /**
   * The shown value is the joined names of the selected options. The options list is attached to
   * the last record, which appendEditable has just added.
   */
  public final void appendOptionsList(String sTitle, OptionsList opElements)
  {
   appendEditable(sTitle, opElements.getMySelectedOptionsNames(), true);
   ((ListElement)vElements.elementAt(vElements.size()-1)).setOptionsList(opElements);
  }

  public final void appendWithIcon(String sElement, Image imElement)
  {
   vElements.addElement(new ListElement(sElement, null));
   ((ListElements)getList().getItemsData()).append(new IconStringListItem(IconStringListItemAdjustments.getAdjustments(imElement), sElement, true));
   onItemsCountChanged();
  }

  /**
   * Rows at iIndex and after move down one. Vector.insertElementAt throws when iIndex exceeds the
   * size, before the widget is touched.
   */
  public final void insert(int iIndex, String sElement)
  {
   vElements.insertElementAt(new ListElement(sElement, null), iIndex);
   ((ListElements)getList().getItemsData()).insert(iIndex, new StringListItem(Adjuster.getStringListItemAdjustments(),sElement));
   onItemsCountChanged();
  }

  public final void insertEditable(int iIndex, String sTitle, String sElement, boolean bEditable)
  {
   vElements.insertElementAt(new ListElement(sElement, null), iIndex);
   FormItem fImtem = new FormItem(Adjuster.getStringListItemAdjustments(), sTitle, Adjuster.getFormItemAdjustments(), bEditable);
   fImtem.setValue(sElement);
   ((ListElements)getList().getItemsData()).insert(iIndex, fImtem);
   onItemsCountChanged();
  }

  public final void insertOptionsList(int iIndex, String sTitle, OptionsList opElements)
  {
   insertEditable(iIndex,  sTitle, opElements.getMySelectedOptionsNames(),true);
   ((ListElement)vElements.elementAt(iIndex)).setOptionsList(opElements);
  }

  public final void insertWithIcon(int iIndex, String sElement, Image imElement)
  {
   vElements.insertElementAt(new ListElement(sElement, null), iIndex);
   ((ListElements)getList().getItemsData()).insert(iIndex, new IconStringListItem(IconStringListItemAdjustments.getAdjustments(imElement),sElement, true));
   onItemsCountChanged();
  }

  /**
   * Replacing builds a new record with no options list. It repaints instead of calling
   * onItemsCountChanged because the count is unchanged.
   */
  public final void replace(int iIndex, String sElement)
  {
   vElements.setElementAt(new ListElement(sElement, null), iIndex);
   ((ListElements)getList().getItemsData()).replace(iIndex, new StringListItem(Adjuster.getStringListItemAdjustments(),sElement));
   repaint();
  }

  public final void replaceEditable(int index, String title, String element, boolean editable)
  {
   vElements.setElementAt(new ListElement(element, null), index);
   FormItem fImtem = new FormItem(Adjuster.getStringListItemAdjustments(), title, Adjuster.getFormItemAdjustments(), editable);
   fImtem.setValue(element);
   ((ListElements)getList().getItemsData()).replace(index, fImtem);
   repaint();
  }

  public final void replaceOptionsList(int iIndex, String sTitle, OptionsList opElements)
  {
   // replaceEditable drops any options list, so the list is attached again afterwards.
   replaceEditable(iIndex,  sTitle, opElements.getMySelectedOptionsNames(), true);
   ((ListElement)vElements.elementAt(iIndex)).setOptionsList(opElements);
  }

  public final void replaceWithIcon(int iIndex, String sElement, Image imElement)
  {
   vElements.setElementAt(new ListElement(sElement, null), iIndex);
   ((ListElements)getList().getItemsData()).replace(iIndex, new IconStringListItem(IconStringListItemAdjustments.getAdjustments(imElement),sElement,true));
   repaint();
  }

  public final void editEditable(int index, String item)
  {
   // Rows that are not form items are left unchanged.
   if(!(((ListElements)getList().getItemsData()).at(index) instanceof FormItem))
    return;
   ((ListElement)vElements.elementAt(index)).setString(item);
   ((FormItem)((ListElements)getList().getItemsData()).at(index)).setValue(item);
   repaint();
  }

  /**
   * The record keeps item as given, while the row shows it with oldParam replaced by newParam. For
   * example, "a_b" with '_' to ' ' shows "a b", but getEditableString returns "a_b".
   */
  public final void editEditable(int index, String item, char oldParam, char newParam)
  {
   if(!(((ListElements)getList().getItemsData()).at(index) instanceof FormItem))
    return;
   ((ListElement)vElements.elementAt(index)).setString(item);
   ((FormItem)((ListElements)getList().getItemsData()).at(index)).setValue(item.replace(oldParam,newParam));
   repaint();
  }

  /**
   * Removes the record and the row at the same index; an index outside the Vector throws before
   * the widget changes.
   */
  public final void delete(int iIndex)
  {
   vElements.removeElementAt(iIndex);
   ((ListElements)getList().getItemsData()).removeElement(iIndex);
   onItemsCountChanged();
  }

  public final void deleteAll()
  {
   vElements.removeAllElements();
   ((ListElements)getList().getItemsData()).clear();
   onItemsCountChanged();
  }

  public final String getString()
  {
   return getString(getCurrentItemIdx());
  }

  /**
   * Form rows give their title from the row text and plain string rows give the stored record. Any
   * other row type gives an empty string.
   */
  public final String getString(int index)
  {
   ListItem item = (ListItem)((ListElements)getList().getItemsData()).at(index);
   if(item instanceof FormItem)
   {
    String text = ((FormItem)item).getText();
    // The form item's text is assumed to hold "title:value", and the title is what comes before
    // the first colon, as the value may hold colons. If there is no colon, indexOf returns -1 and
    // substring throws.
    return text.substring(0, text.indexOf(':'));
   }
   else if(item instanceof StringListItem)
    return ((ListElement)vElements.elementAt(index)).getString();    
   else
    return "";
  }

  public final String getEditableString()
  {
   return getEditableString(getCurrentItemIdx());
  }

  /**
   * Reads the record, not the row text, so after the replacing editEditable it returns the
   * unreplaced value. Non-form rows give an empty string.
   */
  public final String getEditableString(int index)
  {
   ListItem item = (ListItem)((ListElements)getList().getItemsData()).at(index);
   if(item instanceof FormItem)
    return ((ListElement)vElements.elementAt(index)).getString();    
   else
    return "";
  }

  /**
   * Non-form rows are ignored.
   */
  public final void setItemEditable(int index, boolean editable)
  {
   if(((ListElements)getList().getItemsData()).at(index) instanceof FormItem)
    ((FormItem)((ListElements)getList().getItemsData()).at(index)).setEditable(editable);

  }
  
  public final void setItemEditable(boolean editable)
  {
   setItemEditable(getCurrentItemIdx(), editable);
  }

  /**
   * Casts without a check and throws ClassCastException for a non-form row; onCommand calls it
   * only after checking the row type.
   */
  public final boolean getCurrentItemEditable()
  {
   return ((FormItem)getList().getCurrentItem()).getEditable();
  }

  /**
   * Does nothing when the row has no options list.
   */
  public void setOptionSelected(int iIndex, int iOptionNumber)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    ((ListElement)vElements.elementAt(iIndex)).getOptionsList().setMyOptionSelected(iOptionNumber);
  }

  public void setOptionSelected(int iOptionNumber)
  {
   setOptionSelected(getCurrentItemIdx(), iOptionNumber);
  }

  public void setOptionsSelected(int iIndex, int iOptionNumber, boolean bSelected)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    ((ListElement)vElements.elementAt(iIndex)).getOptionsList().setMyOptionsSelected(iOptionNumber, bSelected);
  }

  public void setOptionsSelected(int iOptionNumber, boolean bSelected)
  {
   setOptionsSelected(getCurrentItemIdx(), iOptionNumber, bSelected);
  }

  /**
   * Returns -1 when the row has no options list.
   */
  public int getOptionSelected(int iIndex)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    return ((ListElement)vElements.elementAt(iIndex)).getOptionsList().getMyOptionSelected();
   return -1;
  }

  public int getOptionSelected()
  {
   return getOptionSelected(getCurrentItemIdx());
  }

  /**
   * Returns null when the row has no options list.
   */
  public boolean[] getOptionsSelected(int iIndex)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    return ((ListElement)vElements.elementAt(iIndex)).getOptionsList().getMyOptionsSelected();
   return null;
  }

  public boolean[] getOptionsSelected()
  {
   return getOptionsSelected(getCurrentItemIdx());
  }

  /**
   * Returns false when the row has no options list.
   */
  public boolean getIsOptionSelected(int iIndex, int iOptionNumber)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    return ((ListElement)vElements.elementAt(iIndex)).getOptionsList().getIsSelected(iOptionNumber);
   return false;
  }

  public boolean getIsOptionSelected(int iOptionNumber)
  {
   return getIsOptionSelected(getCurrentItemIdx(), iOptionNumber);
  }

  /**
   * Returns an empty string when the row has no options list.
   */
  public String getOptionName(int iIndex, int iOptionNumber)
  {
   if(((ListElement)vElements.elementAt(iIndex)).isOptionsListAvaible())
    return ((ListElement)vElements.elementAt(iIndex)).getOptionsList().getMyOptionName(iOptionNumber);
   return "";
  }

  public String getOptionName(int iOptionNumber)
  {
   return getOptionName(getCurrentItemIdx(), iOptionNumber);
  }

  /**
   * Writes the edited text into whichever row is current when the editor returns; id is not used.
   */
  public void textEdited(String text, int id)
  {
   editEditable(getCurrentItemIdx(), text);
  }

  public void editAborted(int id)
  {
  }

  /**
   * Refreshes the current row's shown value with the names of the newly selected options.
   */
  public void optionSelected(OptionsList optionsList, int iOptionNumber)
  {
   editEditable(getCurrentItemIdx(), optionsList.getMySelectedOptionsNames());
  }

  public void onKeyDown(int iKeyCode){}
  public void onKeyReleased(int iKeyCode){}
  public void onKeyRepeated(int iKeyCode){}
  public void onKeyLongPress(int iKeyCode){}
  public void onKeyShortPress(int iKeyCode){}

  /**
   * Only command -1 on a form row acts, and an options list takes priority over editability. An
   * editable row opens the text editor on its raw value with a 256-character limit. A read-only
   * row shows its title and value in a message.
   */
  public void onCommand(int command)
  {
   if(command == -1 && getList().getCurrentItem() instanceof FormItem)
   {
    if(((ListElement)vElements.elementAt(getCurrentItemIdx())).isOptionsListAvaible())
     ((ListElement)vElements.elementAt(getCurrentItemIdx())).getOptionsList().show();
    else if(getCurrentItemEditable())
    {
     TextEditor.startEdit(this,0, getEditableString(),"Введите текст",0,256, false);
    }
    else
     Message.showMessage(getString(), getEditableString(),Message.iTimeOutStandart, 28);
   }
  }

  public void launch(){}
  /**
   * Subclass cleanup, run by destroyPlugin while the items are still in place.
   */
  public abstract void destroyExtend();
  public void gainFocus(PrimaryDisplay display){}
  public void loseFocus(PrimaryDisplay display){}
  public void destroyed(PrimaryDisplay display){}
  public void idleStart(){}
  public void idleStop(boolean isResetting){}

  public final boolean getIsStopped()
  {
   return !bIAmStarted;
  }

  public final void setMyBackgroundMode(boolean backgroundMode)
  {
   bIAmBackground = backgroundMode;
  }

  public final boolean getIsBackgrounded()
  {
   return bIAmBackground;
  }

  /**
   * The view is pushed and marked started before launch runs, and a second start while started is
   * ignored.
   */
  public final void start()
  {
   if(!bIAmStarted)
   {
    DisplayListener.pushView(this);
    bIAmStarted = true;
    launch();
   }
  }

  /**
   * Pops the view and then reports the stop to PluginLoader; does nothing if the dialog was not
   * started.
   */
  public final void stop()
  {
   if(bIAmStarted)
   {
    stopWithoutCatch();
    PluginLoader.catchStopPlugin(this);
   }
  }

  /**
   * Pops the view and clears the flag without reporting to PluginLoader.
   */
  public final void stopWithoutCatch()
  {
   if(bIAmStarted)
   {
    DisplayListener.popView(this);
    bIAmStarted = false;
   }
  }

  /**
   * After this the widget has no items data, so the list mutators and getters must not be called
   * again.
   */
  public final void destroyPlugin()
  {
   destroyExtend();
   getList().setItemsData(null);
  }

  /**
   * Per-row record holding the raw value, plus the options list for option rows and null
   * otherwise.
   */
  private class ListElement
  {
   private String sMyString;
   private OptionsList opMyOptionsList;

   private ListElement(String sElement, OptionsList opElements)
   {
    setString(sElement);
    setOptionsList(opElements);
   }

   private void setString(String sElement)
   {
    sMyString = sElement;
   }

   private void setOptionsList(OptionsList opElements)
   {
    opMyOptionsList = opElements;
   }

   private String getString()
   {
    return sMyString;
   }

   private OptionsList getOptionsList()
   {
    return opMyOptionsList;
   }

   private boolean isStringAvaible()
   {
    return sMyString != null;
   }

   private boolean isOptionsListAvaible()
   {
    return opMyOptionsList != null;
   }
  }
}
