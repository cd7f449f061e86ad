/*
 * Checks CutOutUtil against a Robolectric Unity activity: a status bar but no cut-out at first,
 * the cut-out height once a display cut-out reaches the window, and zero for both once no current
 * activity is set.
 */
package com.dallania.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CutOutUtilTest {

    @Test
    public void insetsOfTheCurrentActivity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(CutOutUtil.getStatusBarHeight() > 0);
        assertEquals(0, CutOutUtil.getCutOutHeight());

        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        // Safe insets are left 80 and top 30; the test expects 80, the left value, from
        // getCutOutHeight.
        state.setDisplayCutout(new DisplayCutout(Insets.of(80, 30, 0, 0), new Rect(0, 0, 80, 10), new Rect(0, 0, 10, 30), null, null));
        root.getInsetsController().onStateChanged(state);
        // Runs the posted inset dispatch so the new cut-out is in place before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(80, CutOutUtil.getCutOutHeight());

        UnityPlayer.currentActivity = null;
        assertEquals(0, CutOutUtil.getStatusBarHeight());
        assertEquals(0, CutOutUtil.getCutOutHeight());
    }
}
