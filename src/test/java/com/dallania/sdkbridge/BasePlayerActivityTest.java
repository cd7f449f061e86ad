/*
 * Launches BasePlayerActivity and checks what reaches the game through the messages logged under
 * the Unity tag. It covers startup and its agents, config-driven channel values, privacy text from
 * assets, messages and toasts, the Android id, audio focus, and stored orders and version. The
 * static helpers start, logs and configField are shared with AgentScanTest. Config values live in
 * SdkConfig's private values field, which a test may edit in place to change what the getters
 * return.
 */
package com.dallania.sdkbridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.renvitix.soulknightprequel.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The activity with the app's own classes scanned: no agents there but the pay agent's. */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerActivityTest {
    /**
     * Sent to Unity once the agents exist; start waits for it.
     */
    static final String CREATED = "AgentHub.recvAndroidAgentCreated()";

    /** Launches the activity and waits for the agents that it creates off the UI thread. */
    static ActivityController<BasePlayerActivity> start() throws InterruptedException {
        ActivityController<BasePlayerActivity> c = Robolectric.buildActivity(BasePlayerActivity.class).setup();
        // Polls up to 2000 times at 5 ms, about ten seconds; if the message never comes it returns
        // anyway and a later assertion fails.
        for (int i = 0; i < 2000 && !logs("Unity").contains(CREATED); i++) Thread.sleep(5);
        return c;
    }

    static List<String> logs(String tag) {
        // Messages for one tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static Field configField() throws Exception {
        Field f = SdkConfig.class.getDeclaredField("values");
        // The field is private, so access must be opened before get or set.
        f.setAccessible(true);
        return f;
    }

    @Before
    public void systemId() {
        // Gives getAndroidID a known system value, sys-id, to fall back on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "sys-id");
    }

    @Test
    public void startReadsConfigCreatesFallbackAgentsAndStoresId() throws Exception {
        // Set true so the false after start shows startup overwrote it.
        LogUtil.isShowLog = true;
        BasePlayerActivity a = start().get();
        assertFalse(LogUtil.isShowLog);
        // The pay list holds the one scanned agent; the ad, account and special lists each hold
        // one class nested in BasePlayerActivity, four agents in all.
        assertEquals(1, a.payAgents.size());
        for (List<? extends AndroidAgent> kind : asList(a.adAgents, a.accountAgents, a.specialAgents)) {
            assertEquals(1, kind.size());
            assertTrue(kind.get(0).getClass().getName().startsWith(BasePlayerActivity.class.getName() + "$"));
        }
        assertEquals(4, a.agents.size());
        assertNotNull(a.getAudioFocusAgent());
        assertTrue(logs("Unity").contains(CREATED));
        // The system id is saved under android_id at startup.
        assertEquals("sys-id", SPUtil.get(a, "android_id", ""));
    }

    @Test
    public void channelValuesAndCarFocusFollowTheConfig() throws Exception {
        ActivityController<BasePlayerActivity> c = start();
        BasePlayerActivity a = c.get();
        assertEquals("", a.callGetChannelId());
        assertEquals(Build.PRODUCT, a.callGetProduct());
        ((JSONObject) configField().get(SdkConfig.getInstance())).put("ChannelId", "gp-1")
                .put("ChannelTag", "tag-1").put("HWCarPackages", "com.other.car," + a.getPackageName());
        // Edits to the config object take effect at once, so the getters read it on each call.
        assertEquals("gp-1", a.callGetChannelId());
        assertEquals("tag-1", a.callGetChannelTag());
        assertFalse(logs("Unity").contains("windowFocusChanged(true)"));
        c.pause().resume();
        // With the app's package listed in HWCarPackages, resuming sends windowFocusChanged(true)
        // to Unity.
        assertTrue(logs("Unity").contains("windowFocusChanged(true)"));
    }

    @Test
    public void privacyComesFromAssets() throws Exception {
        BasePlayerActivity a = start().get();
        a.callShowPrivacy();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy Notice", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("To run the game"));
        assertEquals("1", a.callGetPrivacyJsonInfo("version"));
        // An unknown key gives an empty string rather than null.
        assertEquals("", a.callGetPrivacyJsonInfo("missing"));
        assertEquals("Privacy Policy", new JSONArray(a.callGetProtocolsJson()).getJSONObject(1).getString("name"));
    }

    @Test
    public void messagesAndToastsReachTheGame() throws Exception {
        BasePlayerActivity a = start().get();
        BasePlayerActivity.canShowExitDialog = false;
        assertFalse(a.callCanShowExitDialog());
        a.sendConfigurationChanged("c");
        a.sendOnCreate("o");
        a.sendConfirmExit("e");
        // Each send wraps its argument in the named AgentHub call.
        assertTrue(logs("Unity").containsAll(asList("AgentHub.recvConfigurationChanged(c)",
                "AgentHub.recvOnCreate(o)", "AgentHub.recvConfirmExit(e)")));
        a.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        a.toast(R.string.google_play_update_required);
        // A resource id is resolved to its string before showing.
        assertEquals(a.getString(R.string.google_play_update_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void androidIdPrefersTheStoredOne() throws Exception {
        BasePlayerActivity a = start().get();
        SPUtil.put(a, "android_id", "kept");
        assertEquals("kept", BasePlayerActivity.getAndroidID());
        SPUtil.put(a, "android_id", "");
        // An empty stored id falls back to the system one, which is then saved.
        assertEquals("sys-id", BasePlayerActivity.getAndroidID());
        assertEquals("sys-id", SPUtil.get(a, "android_id", ""));
    }

    @Test
    public void audioFocusGoesThroughAudioManager() throws Exception {
        BasePlayerActivity a = start().get();
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        a.callInitAudioFocusAgent();
        assertTrue(a.callRequestAudioFocus());
        // The listener from the granted request is the one used for the loss and later abandoned.
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(a.callRequestAudioFocus());
        a.callAbandonAudioFocus();
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
        a.onAudioFocusResult("x");
        // AUDIOFOCUS_LOSS arrives as -1, a granted request as 1, a failed one as 0, and
        // onAudioFocusResult passes its text through as is.
        assertEquals(asList("AgentHub.recvAudioFocusResult(1)", "AgentHub.recvAudioFocusChange(-1)",
                "AgentHub.recvAudioFocusResult(0)", "AgentHub.recvAudioFocusResult(x)"),
                logs("Unity").stream().filter(m -> m.contains("AudioFocus")).collect(Collectors.toList()));
    }

    @Test
    public void oldOrdersAndGameVersion() throws Exception {
        BasePlayerActivity a = start().get();
        // With no stored order_list the result is an empty JSON array.
        assertEquals("[]", a.callGetOldHistoryOrderList());
        SPUtil.put(a, "order_list", "[{\"orderId\":\"o1\"}]");
        assertEquals("[{\"orderId\":\"o1\"}]", a.callGetOldHistoryOrderList());
        a.callSetGameVersion("2.0");
        assertEquals("2.0", SPUtil.get(a, "game_version", ""));
        // The getter does not return the stored 2.0; it reports 1.13.0.
        assertEquals("1.13.0", a.callGetGameVersion());
    }
}
