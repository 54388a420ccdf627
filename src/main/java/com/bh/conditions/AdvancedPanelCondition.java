/*
 * Decides whether the advanced comments panel is shown. It reads the stored panel type from
 * AoModelsService and compares it with "Advanced", ignoring case; a lookup that yields null hides
 * the panel.
 */
package com.bh.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bh.services.AoModelsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedPanelCondition extends BaseConfluenceCondition {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    public static final String ADVANCED = "Advanced";

    private final AoModelsService aoModelsService;

    public AdvancedPanelCondition(AoModelsService aoModelsService) {
        this.aoModelsService = aoModelsService;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // Starts false, so the panel stays hidden when the lookup fails.
        boolean result = false;

        try {
            String panelType = aoModelsService.getPanelType().getPanelTypeValue();

            result = panelType.equalsIgnoreCase(ADVANCED);
        } catch (NullPointerException e) {
            // Only a NullPointerException, from a missing panel type or a missing value, is caught
            // here; any other exception goes on to the caller.
            LOG.error(String.format("> [BHT] Error getting Panel Type in AdvancedPanelCondition from ModelService: %s", e.getLocalizedMessage()));
        }
        return result;
    }
}
