/*
 * Checks RoundedCornerDetector on a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels. A
 * plain display gives no flags and the whole display as safe area. An injected cut-out and rounded
 * corners set the edge flags, shrink the safe area and give each edge's corner radius. The helper
 * flattens the result into one array so a single assertion compares every field.
 */
package com.rallevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.RoundedCorner;
import android.view.RoundedCorners;
import android.view.ViewRootImpl;

import com.rallevia.RoundedCornerDetector.RoundedCornerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoundedCornerDetectorTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Object[] flagsAndArea(RoundedCornerInfo i) {
        return new Object[] {i.hasRoundedCorners, i.hasTopCutout, i.hasBottomCutout, i.hasLeftCutout,
                i.hasRightCutout, i.safeAreaLeft, i.safeAreaTop, i.safeAreaWidth, i.safeAreaHeight,
                i.topCornerRadius, i.bottomCornerRadius};
    }

    @Test
    public void plainDisplayGivesDeviceInfoAndWholeRealDisplay() {
        RoundedCornerInfo info = new RoundedCornerDetector(activity).getRoundedCornerInfo();
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL + " (API 35)", info.deviceInfo);
        assertArrayEquals(new Object[] {false, false, false, false, false, 0f, 0f, 720f, 1280f, 0f, 0f},
                flagsAndArea(info));
    }

    @Test
    public void cutOutSetsFlagsAndSafeAreaAndEachEdgeTakesItsLargerRadius() {
        // As the window manager would: a top notch, a left cut-out and two rounded corners.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = root.getInsetsController().getState();
        state.setDisplayCutout(new DisplayCutout(Insets.of(40, 80, 0, 0),
                new Rect(0, 600, 40, 700), new Rect(300, 0, 420, 80), null, null));
        state.setRoundedCorners(new RoundedCorners(new RoundedCorner[] {new RoundedCorner(0),
                new RoundedCorner(1, 96, 624, 96), new RoundedCorner(2), new RoundedCorner(3, 48, 48, 1232)}));
        // Calls the hidden getWindowInsets with its flag set to true, so the insets are built anew
        // from the edited state before the detector reads them.
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));

        // Left 40 and top 80 move the origin and leave 680 by 1200; top corners 0 and 96 give 96,
        // bottom corners 0 and 48 give 48.
        assertArrayEquals(new Object[] {true, true, false, true, false, 40f, 80f, 680f, 1200f, 96f, 48f},
                flagsAndArea(new RoundedCornerDetector(activity).getRoundedCornerInfo()));
    }
}
