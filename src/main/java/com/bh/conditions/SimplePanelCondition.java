/*
 * Decides whether the default comments panel is shown by comparing the stored panel type from
 * AoModelsService with "Default", ignoring case.
 */
package com.bh.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bh.services.AoModelsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePanelCondition extends BaseConfluenceCondition {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());

    private static final String DEFAULT = "Default";

    private final AoModelsService aoModelsService;

    public SimplePanelCondition(AoModelsService aoModelsService) {
        this.aoModelsService = aoModelsService;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // Starts true, so the default panel is still shown when the panel type cannot be read for
        // any reason. This is the reverse of the advanced condition, which hides its panel when
        // the lookup fails.
        boolean result = true;

        try {
            String panelType = aoModelsService.getPanelType().getPanelTypeValue();
            result = panelType.equalsIgnoreCase(DEFAULT);
        } catch (Exception e) {
            LOG.error(String.format("> [BHT] Error when getting Panel Type from ModelService: %s", e.getLocalizedMessage()));
        }
        return result;
    }
}
