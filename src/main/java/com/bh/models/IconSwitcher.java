package com.bh.models;

import net.java.ao.Entity;

// Where the page banner shows: "always", "hide" (all but the listed spaces) or "display" (only the listed spaces)
public interface IconSwitcher extends Entity {
    /**
     * Takes any text; the service stores "always" when no row exists.
     */
    String getWhatToDisplay();

    void setWhatToDisplay(String whatToDisplay);
}
