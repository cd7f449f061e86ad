package com.dallania.sdkbridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start example, not a test (the normal run skips it): Android creates BasePlayerApplication and
 * launches BasePlayerActivity, the game makes a few calls, and what reaches the Unity stand-in is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // This waits until the agents exist before the game's calls.
        BasePlayerActivity a = BasePlayerActivityTest.start().get();
        a.sendOnCreate("");
        a.callEnterGame("{\"UserId\":\"player-1\",\"RoleLevel\":\"1\"}");
        a.callRequestAudioFocus();
        System.out.println("game version: " + a.callGetGameVersion() + ", channel id: \"" + a.callGetChannelId() + "\"");
        // Every "Unity" message is printed, including those sent during start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
    }
}
