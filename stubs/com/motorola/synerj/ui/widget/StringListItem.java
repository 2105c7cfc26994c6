/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

public class StringListItem extends ListItem {
    private final String text;

    public StringListItem(StringListItemAdjustments adj, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
