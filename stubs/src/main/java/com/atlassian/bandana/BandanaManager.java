// Stand-in for the host's BandanaManager: only imported by ConfluenceImports, so it holds nothing.
package com.atlassian.bandana;

public interface BandanaManager {
}
