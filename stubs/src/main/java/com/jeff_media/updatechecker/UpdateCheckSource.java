// Stand-in replacement for JEFF Media's UpdateCheckSource (not served): where the latest version is looked up.
package com.jeff_media.updatechecker;

/**
 * Where the latest version is looked up; this replacement reads it from the URL in the system property
 * {@code updatechecker.url} whatever the source.
 */
public enum UpdateCheckSource {
    SPIGET
}
