/*
 * Runs the application and activity with the class scan pointed at test-classes, so the fixture
 * agents are found. The tests check that the application forwards each of its events, and that
 * activity callbacks reach Unity or the agents in the order they happen. They also check that role
 * calls merge JSON into the shared UserInfo before each special agent is told, and how found
 * agents are looked up, linked and initialised. The scan property is swapped before the class's
 * first test and restored after its last.
 */
package com.dallania.sdkbridge;

import static com.dallania.sdkbridge.BasePlayerActivityTest.logs;
import static com.dallania.sdkbridge.BasePlayerActivityTest.start;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.renvitix.sdk.fixture.Agents;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The scan pointed at the test classes, where com.renvitix.sdk.fixture.Agents lives. */
@RunWith(RobolectricTestRunner.class)
public class AgentScanTest {
    private static String appClasses;

    @BeforeClass
    public static void scanTestClasses() {
        // An unset property counts as target/classes, so that value is what gets restored
        // afterwards even if none was set.
        appClasses = System.getProperty("app.classes", "target/classes");
        // The sibling folder of the classes dir: target/classes becomes target/test-classes.
        System.setProperty("app.classes", new File(new File(appClasses).getParentFile(), "test-classes").getPath());
    }

    @AfterClass
    public static void scanAppClasses() {
        System.setProperty("app.classes", appClasses);
    }

    @Test
    public void moduleApplicationGetsEveryEventAndConfigIsLoaded() throws Exception {
        BasePlayerApplication app = (BasePlayerApplication) RuntimeEnvironment.getApplication();
        // Clears the loaded config through reflection, so the assertion below proves onCreate
        // loads it again.
        BasePlayerActivityTest.configField().set(SdkConfig.getInstance(), null);
        app.onCreate();
        assertNotNull(BasePlayerActivityTest.configField().get(SdkConfig.getInstance()));
        app.onConfigurationChanged(new Configuration());
        app.onLowMemory();
        app.onTrimMemory(20);
        app.onTerminate();
        // The first attach and create come from Robolectric starting the application, the second
        // create from the call above; trim carries its level, here 20.
        assertEquals(asList("attach", "create", "create", "configuration", "lowMemory", "trim 20", "terminate"), logs("Agent"));
    }

    @Test
    public void lifecycleReachesAgentsAfterPermissionUtil() throws Exception {
        ActivityController<BasePlayerActivity> c = start();
        BasePlayerActivity a = c.get();
        // Drops the startup messages so only the calls below are compared.
        ShadowLog.clear();
        c.pause().stop().restart().resume();
        a.onNewIntent(new Intent());
        a.onActivityResult(1, 0, null);
        a.onSaveInstanceState(new Bundle());
        a.onRestoreInstanceState(new Bundle());
        a.onConfigurationChanged(new Configuration());
        a.onWindowFocusChanged(true);
        a.onAttachedToWindow();
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        a.onBackPressed();
        c.pause().stop().destroy();
        // Unity and agent messages are merged in the order they were logged.
        List<String> seen = ShadowLog.getLogs().stream().filter(l -> l.tag.equals("Agent") || l.tag.equals("Unity"))
                .map(l -> l.msg).collect(Collectors.toList());
        // A configuration change and a permission result reach Unity before the agents; a denied
        // permission shows up as granted false.
        assertEquals(asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onSaveInstanceState", "onRestoreInstanceState", "AgentHub.recvConfigurationChanged()", "onConfigurationChanged",
                "onWindowFocusChanged", "onAttachedToWindow", "dispatchTouchEvent",
                "AgentHub.recvRequestPermissionsResult({\"requestCode\":7,\"results\":[{\"permission\":\"android.permission.CAMERA\",\"granted\":false}]})",
                "onRequestPermissionsResult", "onBackPressed", "onPause", "onStop", "onDestroy"), seen);
    }

    @Test
    public void roleEventsMergeUserInfoThenNotifySpecialAgents() throws Exception {
        BasePlayerActivity a = start().get();
        BasePlayerActivity.userInfo = new UserInfo();
        ShadowLog.clear();
        // The unknown key is ignored and the user id and level are merged.
        a.callEnterServer("{\"UserId\":\"u1\",\"RoleLevel\":3,\"Unknown\":\"x\"}");
        // An empty UserId leaves u1 in place while RoleName is taken.
        a.callCreateRole("{\"RoleName\":\"Knight\",\"UserId\":\"\"}");
        // With null or malformed JSON the agents are still notified with the info as it stands, as
        // u1/3 shows.
        a.callEnterGame(null);
        a.callRoleLevelUp("{\"RoleLevel\":\"4\"");
        // The level given as the string "5" is stored as 5, and a null UserId does not clear u1.
        a.callRoleLevelUp("{\"RoleLevel\":\"5\",\"UserId\":null}");
        assertEquals(asList("enterServer SpecialA u1/3", "enterServer SpecialB u1/3", "createRole SpecialA u1/3",
                "createRole SpecialB u1/3", "enterGame SpecialA u1/3", "enterGame SpecialB u1/3", "levelUp SpecialA u1/3",
                "levelUp SpecialB u1/3", "levelUp SpecialA u1/5", "levelUp SpecialB u1/5"), logs("Agent"));
        assertEquals("Knight", BasePlayerActivity.userInfo.RoleName);
    }

    @Test
    public void foundAgentsAreHandedOutLinkedAndInitialised() throws Exception {
        BasePlayerActivity a = start().get();
        assertTrue(logs("Agent").contains("pay created on main thread: false"));
        assertEquals("channel-b", a.callGetChannelId());
        String pay = Agents.Pay.class.getName();
        // Before link() the agent is found by both getters; after it only getAgent returns it.
        AndroidAgent agent = a.getUnlinkAgent(pay);
        assertSame(agent, a.getAgent(pay));
        agent.link();
        assertNull(a.getUnlinkAgent(pay));
        assertSame(agent, a.getAgent(pay));
        assertNull(a.getAgent("com.renvitix.sdk.Missing"));
        assertTrue(a.getDefaultAccountAgent().getClass().getName().startsWith(BasePlayerActivity.class.getName() + "$"));
        ShadowLog.clear();
        a.callInitSdk();
        BasePlayerActivity.canShowExitDialog = true;
        assertTrue(a.callCanShowExitDialog());
        // Reset so the static flag does not carry into later tests.
        BasePlayerActivity.canShowExitDialog = false;
        // Init reaches the pay agent, then both special agents; the exit-dialog question goes to
        // SpecialA and SpecialB.
        assertEquals(asList("init pay ", "init special ", "init special ", "exitDialog SpecialA", "exitDialog SpecialB"), logs("Agent"));
    }
}
