// Stand-in for Confluence's Permission: only VIEW is asked for.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW
}
