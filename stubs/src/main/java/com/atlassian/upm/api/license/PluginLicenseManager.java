// Stand-in for UPM's PluginLicenseManager: no licence is installed. Nothing in the site file, the command line or the
// host installs one; only a test's own call to setLicense does.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import io.atlassian.fugue.Option;

public class PluginLicenseManager {
    private Option<PluginLicense> license = Option.none();

    public Option<PluginLicense> getLicense() {
        return license;
    }

    public void setLicense(PluginLicense license) {
        this.license = Option.option(license);
    }
}
