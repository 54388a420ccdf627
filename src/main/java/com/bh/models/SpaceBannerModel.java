package com.bh.models;

import net.java.ao.Entity;

// A space listed for the page banner: where it is hidden or displayed, by the stored IconSwitcher
public interface SpaceBannerModel extends Entity {
    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    /**
     * Mode this space is listed under, e.g. "hide".
     */
    String getDisplayValue();

    void setDisplayValue(String displayValue);
}
