/*
 * Replaces AndroidNetworkMonitor's two native methods under Robolectric and adds one text line per
 * call to the static calls list, which tests compare and clear.
 */
package com.renvitix.datachannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands for the game's native link monitor: records what it is given. */
@Implements(AndroidNetworkMonitor.class)
public class ShadowNativeLinkMonitor {
    /**
     * Static and never cleared in this class, so each test must clear it first.
     */
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeSetBackendReady(boolean ready) {
        calls.add("ready " + ready);
    }

    @Implementation
    protected static void nativeUpdateStatus(AndroidNetworkMonitor.LinkStatus[] links, boolean linkAvailable,
            boolean linkMetered, int connectivity) {
        // Each link adds its six fields; an empty array leaves just "status" before the three
        // overall values.
        String text = "status";
        for (AndroidNetworkMonitor.LinkStatus l : links) {
            text += " " + l.type + "/" + l.available + "/" + l.expensive + "/" + l.constrained + "/" + l.identifier
                    + "/" + l.description;
        }
        calls.add(text + " " + linkAvailable + " " + linkMetered + " " + connectivity);
    }
}
