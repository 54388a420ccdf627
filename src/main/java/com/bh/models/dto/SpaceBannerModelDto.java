/*
 * Immutable pair of values that a SpaceBannerModel stores. RestTest receives it as
 * {"spaceKey":"DEV","displayValue":"hide"}.
 */
package com.bh.models.dto;

public class SpaceBannerModelDto {
    private final String spaceKey;
    private final String displayValue;

    public SpaceBannerModelDto(String spaceKey, String displayValue) {
        this.spaceKey = spaceKey;
        this.displayValue = displayValue;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
