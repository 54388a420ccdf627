// Stand-in for UPM's PluginLicense: a licence, with its error if it is not valid.
package com.atlassian.upm.api.license.entity;

import io.atlassian.fugue.Option;

public interface PluginLicense {
    Option<LicenseError> getError();
}
