// Stand-in for Confluence's MacroUtils: a new, empty velocity context.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    /**
     * Empty here; Confluence's default context comes filled with its helper objects.
     */
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}
