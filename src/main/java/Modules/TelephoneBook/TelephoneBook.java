/*
 * Shows the phone's contacts as a list and hands the number picked to a listener. The constructor
 * reads the contacts file, making it from the bundled default if absent, and builds the list items
 * alongside arrNumbers so both share an index. The static tbCurrent, guarded by the class lock,
 * holds the one open book; startBook replaces it and hideBook clears it. onCommand acts only while
 * its own book is still tbCurrent.
 */
package Modules.TelephoneBook;

import Modules.CoreletFileSystem;
import Modules.StringConverter;

import DorlaTo.DisplayListener;
import DorlaTo.List.ListElements;
import DorlaTo.Stable.ListDialogBase_Stable;
import DorlaTo.Stable.SoftKeys_Stable;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.widget.List;
import com.motorola.synerj.ui.widget.ListAdjustments;
import com.motorola.synerj.ui.widget.StringListItem;

/**
 * Contact picker over the phone's contacts file: one "name|number" line per contact, cp1251. When
 * the file is missing it is made from the default shipped with the corelet.
 */
public final class TelephoneBook extends ListDialogBase_Stable implements UICommandListener {
  public static final String sContactsFolder = "/a/mobile/phonebook/";
  public static final String sContactsFile = sContactsFolder + "Contacts.txt";
  public static final String sDefaultContacts = "/Modules/TelephoneBook/Contacts.txt";

  private static final int tbCommand_Back = 1;
  private static final int tbCommand_Select = -1;

  private static TelephoneBook tbCurrent;

  private TelephoneBookListener tblListener;
  private String[] arrNumbers;

  private TelephoneBook(TelephoneBookListener l)
  {
   super(Adjuster.getDecorator(2));
   tblListener = l;
   ListElements leContacts = new ListElements();
   setList(new List(ListAdjustments.getAdjustments(0), leContacts, 1));
   setTitle("Телефонная книга", 2);
   setSoftkeyCommand("Назад", tbCommand_Back, SoftKeys_Stable.LEFT_SOFT_KEY);
   setSoftkeyCommand("Выбрать", tbCommand_Select, SoftKeys_Stable.RIGHT_SOFT_KEY);
   setCommandListener(this);

   // Two passes: the first counts lines with '|' after at least one character, so arrNumbers is
   // sized exactly and its index matches the list item index. For "Ann|123", iBreak is 3, the
   // number is "123" and the item reads "Ann 123"; "|123" is skipped because iBreak is 0.
   String[] arrLines = readContacts();
   int iCount = 0;
   for(int i = 0; i < arrLines.length; i++)
    if(arrLines[i].indexOf('|') > 0)
     iCount++;
   arrNumbers = new String[iCount];
   iCount = 0;
   for(int i = 0; i < arrLines.length; i++)
   {
    int iBreak = arrLines[i].indexOf('|');
    if(iBreak > 0)
    {
     arrNumbers[iCount++] = arrLines[i].substring(iBreak + 1).trim();
     leContacts.append(new StringListItem(Adjuster.getStringListItemAdjustments(),
       arrLines[i].substring(0, iBreak).trim() + " " + arrLines[i].substring(iBreak + 1).trim()));
    }
   }
   onItemsCountChanged();
  }

  private static String[] readContacts()
  {
   CoreletFileSystem cfsContacts = new CoreletFileSystem(sContactsFile);
   // A missing file gets its parent folders made first, then the default contacts copied from the
   // JAR.
   if(!cfsContacts.exists())
   {
    new CoreletFileSystem("/a/mobile/").mkdir();
    new CoreletFileSystem(sContactsFolder).mkdir();
    cfsContacts.write(new CoreletFileSystem(sDefaultContacts).readFromJAR());
   }
   String[] arrLines = StringConverter.bytesToStrings(cfsContacts.read());
   // A null from bytesToStrings is treated as an empty book.
   return arrLines == null ? new String[0] : arrLines;
  }

  public static synchronized void startBook(TelephoneBookListener l)
  {
   // Any open book is taken off first, so at most one is on the display.
   hideBook();
   tbCurrent = new TelephoneBook(l);
   DisplayListener.pushView(tbCurrent);
  }

  public static synchronized void hideBook()
  {
   if(tbCurrent != null)
   {
    DisplayListener.popView(tbCurrent);
    tbCurrent = null;
   }
  }

  public void onCommand(int command)
  {
   int iIndex = getCurrentItemIdx();
   synchronized(TelephoneBook.class)
   {
    // A book already replaced or hidden ignores late commands.
    if(tbCurrent != this)
     return;
   }
   // Select with no valid item does nothing and leaves the book open; Back always closes it.
   if(command == tbCommand_Select && (iIndex < 0 || iIndex >= arrNumbers.length))
    return;
   // The book is off the display before catchNumber runs.
   hideBook();
   if(command == tbCommand_Select)
    tblListener.catchNumber(arrNumbers[iIndex]);
  }
}
