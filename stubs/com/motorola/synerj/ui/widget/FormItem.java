/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

/** A "title:value" row. */
public class FormItem extends ListItem {
    private final String title;
    private String value = "";
    private boolean editable;

    public FormItem(StringListItemAdjustments adj, String title, FormItemAdjustments fadj, boolean editable) {
        this.title = title;
        this.editable = editable;
    }

    public void setValue(String v) {
        value = v == null ? "" : v;
    }

    public String getText() {
        return title + ":" + value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return editable;
    }
}
