package com.bh.models;

import net.java.ao.Entity;

// Which page banner panel shows: "Default" (simple) or "Advanced"
public interface PanelType extends Entity {
    String getPanelTypeValue();

    void setPanelTypeValue(String panelTypeValue);

    /**
     * True by default; false drops the advanced panel's comment lists.
     */
    boolean isDisplayMainDialog();

    void setDisplayMainDialog(boolean displayMainDialog);
}
