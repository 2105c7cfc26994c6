/*
 * Backs a List with the firmware list dialog. It builds a firmware list over an empty ListElements
 * and adds one row per appended text, in the order List.append stores strings, so row indices
 * match the List's string indices. The dialog's commands come back to onCommand: select goes to
 * List.select, and every other id is dispatched on the owner.
 */
package dorvitra.lcdui;

import DorlaTo.List.Adjustsments.IconStringListItem;
import DorlaTo.List.Adjustsments.IconStringListItemAdjustments;
import DorlaTo.List.ListElements;
import DorlaTo.Stable.ListDialogBase_Stable;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.widget.ListAdjustments;
import com.motorola.synerj.ui.widget.StringListItem;

import javax.microedition.lcdui.Image;

/**
 * The view of a List: the firmware list dialog, built as UIListBase builds its own.
 */
final class ListView extends ListDialogBase_Stable implements UICommandListener {

    private List owner;

    ListView(List owner) {
        super(Adjuster.getDecorator(2));
        this.owner = owner;
        setList(new com.motorola.synerj.ui.widget.List(ListAdjustments.getAdjustments(0), new ListElements(), 1));
        // Registers this view for the dialog's commands, which arrive in onCommand below.
        setCommandListener(this);
    }

    void append(String text, Image image) {
        // A null image gives a text-only StringListItem; otherwise an IconStringListItem carries
        // the image.
        if (image == null) {
            ((ListElements) getList().getItemsData()).append(new StringListItem(Adjuster.getStringListItemAdjustments(), text));
        } else {
            ((ListElements) getList().getItemsData()).append(new IconStringListItem(IconStringListItemAdjustments.getAdjustments(image), text, true));
        }
        // Runs after every append, once the new row is already in the elements.
        onItemsCountChanged();
    }

    /**
     * -1 is the list dialog's select; other ids are the owner's softkeys and menu.
     */
    public void onCommand(int commandId) {
        if (commandId == -1) {
            owner.select();
        } else {
            Command.dispatch(owner, commandId);
        }
    }
}
