/*
 * Reads the stored banner settings: every listed space, plus the panel type and the icon switcher.
 */
package com.bh.services;

import com.bh.models.IconSwitcher;
import com.bh.models.PanelType;
import com.bh.models.SpaceBannerModel;

import java.util.List;

public interface AoModelsService {
    List<SpaceBannerModel> getAllModels();

    PanelType getPanelType();

    IconSwitcher getIconSwitcher();
}
