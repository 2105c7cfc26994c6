package DorlaTo.List;

import com.motorola.synerj.ui.widget.ListItem;
import com.motorola.synerj.ui.widget.ListItemsData;

import java.util.Vector;

/**
 * The items of a list widget. It does not tell the list of changes: callers call
 * onItemsCountChanged or repaint themselves.
 */
public class ListElements implements ListItemsData {
	private Vector vItems = new Vector();
	
	public ListElements() {
	}
	
	public void append(ListItem aItem) {
		vItems.addElement(aItem);
	}
	
	/**
	 * aIndex may equal size() to append; beyond that Vector throws ArrayIndexOutOfBoundsException.
	 */
	public void insert(int aIndex, ListItem aItem) {
		vItems.insertElementAt(aItem, aIndex);
	}
	
	/**
	 * Out-of-range indexes throw from Vector here, unlike at(), which returns null.
	 */
	public void replace(int aIndex, ListItem aItem) {
		vItems.setElementAt(aItem, aIndex);
	}
	
	public void removeElement(int aIndex) {
		vItems.removeElementAt(aIndex);
	}
	
	public void clear() {
		vItems.removeAllElements();
	}
	
	/** No item (an empty list's index 0) is null, which UIListBase.getString shows as "". */
	public Object at(int aIndex) {
		return aIndex >= 0 && aIndex < vItems.size() ? vItems.elementAt(aIndex) : null;
	}
	
	public int size() {
		return vItems.size();
	}
}
