/*
 * Checks that the clipboard read gives empty text before anything is copied and gives back the
 * exact string after a copy, with an activity built and set up by Robolectric as the context.
 */
package com.renvitix.clipboardutil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

    @Test
    public void copiedTextIsReadBackAndEmptyClipboardGivesEmptyText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", ClipboardUtil.getClipboardContent(activity));

        ClipboardUtil.copyToClipboard("gift code 42", activity);
        assertEquals("gift code 42", ClipboardUtil.getClipboardContent(activity));
    }
}
