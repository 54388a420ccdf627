/*
 * Reads the banner settings through ActiveObjects. Listed spaces are returned as stored. The panel
 * type and the icon switcher are each read as the first row found. When a table is empty, a row
 * holding the defaults (Default with the main dialog shown, and always) is created, saved and
 * returned. Callers therefore never get null, and they can change and save the result, as
 * BannerTest does.
 */
package com.bh.services;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bh.models.IconSwitcher;
import com.bh.models.PanelType;
import com.bh.models.SpaceBannerModel;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AoModelsServiceImpl implements AoModelsService {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    private static final String DEFAULT_PANEL_TYPE = "Default";
    private static final String DEFAULT_WHAT_TO_DISPLAY = "always";

    private final ActiveObjects activeObjects;

    @Autowired
    public AoModelsServiceImpl(final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public List<SpaceBannerModel> getAllModels() {
        // Arrays.asList wraps the array in a fixed-size list, so add or remove on the result
        // throws UnsupportedOperationException.
        return Arrays.asList(activeObjects.find(SpaceBannerModel.class));
    }

    // The stored panel type, stored first with the defaults when there is none
    @Override
    public PanelType getPanelType() {
        PanelType[] panelTypes = activeObjects.find(PanelType.class);
        // Any non-empty result returns its first element; rows after it are never read.
        if (panelTypes.length > 0) {
            return panelTypes[0];
        }
        LOG.info("[BHT] No panel type stored, storing '{}'", DEFAULT_PANEL_TYPE);
        // create inserts the row, but the setters only change the object, so the save after them
        // is needed to write the values.
        PanelType panelType = activeObjects.create(PanelType.class);
        panelType.setPanelTypeValue(DEFAULT_PANEL_TYPE);
        // A new panel type shows the main dialog; BannerTest shows that the advanced panel lists
        // items only while this flag is true.
        panelType.setDisplayMainDialog(true);
        panelType.save();
        return panelType;
    }

    // The stored icon switcher, stored first with "always" when there is none
    @Override
    public IconSwitcher getIconSwitcher() {
        IconSwitcher[] iconSwitchers = activeObjects.find(IconSwitcher.class);
        if (iconSwitchers.length > 0) {
            return iconSwitchers[0];
        }
        LOG.info("[BHT] No icon switcher stored, storing '{}'", DEFAULT_WHAT_TO_DISPLAY);
        IconSwitcher iconSwitcher = activeObjects.create(IconSwitcher.class);
        iconSwitcher.setWhatToDisplay(DEFAULT_WHAT_TO_DISPLAY);
        iconSwitcher.save();
        return iconSwitcher;
    }
}
