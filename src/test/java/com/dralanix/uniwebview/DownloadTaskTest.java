/*
 * Checks that DownloadTask takes its URL from either task type, and that DataUrl equality and hash
 * codes compare URL and byte contents rather than array identity.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void urlComesFromEitherTaskTypeAndDataUrlsCompareByContents() {
        DownloadTaskType.DataUrl hi = new DownloadTaskType.DataUrl("data:,hi", new byte[] {104, 105});
        assertEquals("data:,hi", new DownloadTask(hi, "hi", false).getUrl());
        assertEquals("https://x.org/a", new DownloadTask(new DownloadTaskType.Normal("https://x.org/a"), "a", true)
                .getUrl());

        DownloadTaskType.DataUrl same = new DownloadTaskType.DataUrl("data:,hi", new byte[] {104, 105});
        // Two separate arrays with the same bytes still compare equal.
        assertEquals(hi, same);
        assertEquals(hi.hashCode(), same.hashCode());
        // One differing byte, or a differing URL below, breaks equality.
        assertNotEquals(hi, new DownloadTaskType.DataUrl("data:,hi", new byte[] {104, 111}));
        assertNotEquals(hi, new DownloadTaskType.DataUrl("data:,ho", new byte[] {104, 105}));
    }
}
