/*
 * The option names arrive as one '|'-separated string and are split into parallel name and
 * selection arrays, one list row each. Each row's text is built from its selection, so every
 * change of arrSelected rebuilds that row and repaints. show snapshots the selection for
 * isOptionsChanged and pushes the view through DisplayListener; hide pops it.
 */
package DorlaTo.List.OptionsList;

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
 * A check list of options shown over its owner. The select key (centre or "Выбрать") turns the
 * current option on or off; "Готово" closes the list and tells the listener, changed or not.
 * setMyOptionSelected keeps a single choice, setMyOptionsSelected sets one of many.
 */
public final class OptionsList extends ListDialogBase_Stable implements UICommandListener {
	private static final int olCommand_Select = -1;
	private static final int olCommand_Done = 1;
	
	private OptionsListListener ollListener;
	/**
	 * arrNames and arrSelected always have the same length, one entry per row, in row order.
	 */
	private String[] arrNames;
	private boolean[] arrSelected;
	/**
	 * The selection as it was when the list was last shown; isOptionsChanged compares with it.
	 */
	private boolean[] arrShown;
	/**
	 * Lets hide pop the view only once after each show, and never before the first show.
	 */
	private boolean bShown;
	
	private OptionsList(OptionsListListener aListener, String aNames, boolean[] aSelected, String aTitle) {
		super(Adjuster.getDecorator(2));
		ollListener = aListener;
		// n separators give n + 1 names: "A|B|C" counts 3, and an empty string gives one empty
		// name.
		int iCount = 1;
		for(int i = 0; i < aNames.length(); i++)
			if(aNames.charAt(i) == '|')
				iCount++;
		arrNames = new String[iCount];
		arrSelected = new boolean[iCount];
		String sRest = aNames;
		for(int i = 0; i < iCount; i++) {
			int iBreak = sRest.indexOf('|');
			arrNames[i] = iBreak < 0 ? sRest : sRest.substring(0, iBreak);
			// Once the last name is taken, the rest is empty, so a trailing "A|" yields the names
			// "A" and "".
			sRest = iBreak < 0 ? "" : sRest.substring(iBreak + 1);
			// Options past the end of aSelected, or all of them when it is null, start unselected.
			arrSelected[i] = aSelected != null && i < aSelected.length && aSelected[i];
		}
		ListElements leOptions = new ListElements();
		for(int i = 0; i < iCount; i++)
			leOptions.append(new StringListItem(Adjuster.getStringListItemAdjustments(), getRowText(i)));
		// refreshRow later replaces items in this same ListElements through getItemsData, and
		// ListElements does not tell the list, hence the repaint calls.
		setList(new List(ListAdjustments.getAdjustments(0), leOptions, 1));
		setTitle(aTitle, 2);
		setSoftkeyCommand("Готово", olCommand_Done, SoftKeys_Stable.LEFT_SOFT_KEY);
		setSoftkeyCommand("Выбрать", olCommand_Select, SoftKeys_Stable.RIGHT_SOFT_KEY);
		setCommandListener(this);
	}
	
	public static OptionsList getOptionsList(OptionsListListener aListener, String aNames, boolean[] aSelected, String aTitle) {
		return new OptionsList(aListener, aNames, aSelected, aTitle);
	}
	
	public void show() {
		// A copy, so later toggles do not reach the snapshot; selections made before show are not
		// counted as changes.
		arrShown = new boolean[arrSelected.length];
		System.arraycopy(arrSelected, 0, arrShown, 0, arrSelected.length);
		bShown = true;
		// While the corelet is off, pushView keeps this view in the saved stack until the views
		// are restored.
		DisplayListener.pushView(this);
	}
	
	public void hide() {
		if(bShown) {
			bShown = false;
			DisplayListener.popView(this);
		}
	}
	
	public void onCommand(int aCommand) {
		if(aCommand == olCommand_Select) {
			int iIndex = getCurrentItemIdx();
			// Skips the toggle when the list is empty or has no current row.
			if(iIndex >= 0 && iIndex < arrSelected.length)
				setMyOptionsSelected(iIndex, !arrSelected[iIndex]);
		} else if(aCommand == olCommand_Done) {
			// The list is off the display before the listener hears of it.
			hide();
			ollListener.optionSelected(this, getCurrentItemIdx());
		}
	}
	
	private String getRowText(int aIndex) {
		// A selected option "Loud" shows as "[x] Loud", an unselected one as "[ ] Loud".
		return (arrSelected[aIndex] ? "[x] " : "[ ] ") + arrNames[aIndex];
	}
	
	private void refreshRow(int aIndex) {
		((ListElements) getList().getItemsData()).replace(aIndex, new StringListItem(Adjuster.getStringListItemAdjustments(), getRowText(aIndex)));
	}
	
	//names of the selected options, comma separated
	public String getMySelectedOptionsNames() {
		StringBuffer sbNames = new StringBuffer();
		for(int i = 0; i < arrNames.length; i++)
			if(arrSelected[i]) {
				if(sbNames.length() > 0)
					sbNames.append(", ");
				sbNames.append(arrNames[i]);
			}
		return sbNames.toString();
	}
	
	//single choice: only this option is selected
	public void setMyOptionSelected(int aIndex) {
		// Every row is rebuilt; an aIndex outside the rows leaves all options off.
		for(int i = 0; i < arrSelected.length; i++) {
			arrSelected[i] = (i == aIndex);
			refreshRow(i);
		}
		repaint();
	}
	
	public void setMyOptionsSelected(int aIndex, boolean aSelected) {
		// aIndex must be a row index; any other throws from the array before anything changes.
		arrSelected[aIndex] = aSelected;
		refreshRow(aIndex);
		repaint();
	}
	
	//first selected option, -1 if none
	public int getMyOptionSelected() {
		for(int i = 0; i < arrSelected.length; i++)
			if(arrSelected[i])
				return i;
		return -1;
	}
	
	public boolean[] getMyOptionsSelected() {
		// A copy, so the caller cannot change the list's selection through it.
		boolean[] arrResult = new boolean[arrSelected.length];
		System.arraycopy(arrSelected, 0, arrResult, 0, arrSelected.length);
		return arrResult;
	}
	
	public boolean getIsSelected(int aIndex) {
		return arrSelected[aIndex];
	}
	
	public String getMyOptionName(int aIndex) {
		return arrNames[aIndex];
	}
	
	public boolean isOptionsChanged() {
		// Before the first show there is no snapshot, so nothing counts as changed.
		if(arrShown == null)
			return false;
		for(int i = 0; i < arrSelected.length; i++)
			if(arrSelected[i] != arrShown[i])
				return true;
		return false;
	}
}
