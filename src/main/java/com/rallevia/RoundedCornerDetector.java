/*
 * Builds a RoundedCornerInfo snapshot of the screen's rounded corners, cutout edges and safe area
 * for one activity. getRoundedCornerInfo picks a path by API level. On API 28 and up it reads the
 * decor view's root WindowInsets and DisplayCutout, and on API 31 and up it also reads per-corner
 * radii through reflection. Below API 28 it falls back to matching manufacturer and model
 * substrings and to system bar heights from platform dimension resources. After either path,
 * updateSafeAreaInfo fills the safe rectangle from real display metrics, and each step catches and
 * logs its own exceptions, so a failure leaves default or partly filled fields instead of
 * throwing.
 */
package com.rallevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for detecting rounded corners on Android devices.
 * Supports multiple methods across different API levels with backward compatibility.
 */
public class RoundedCornerDetector {
    
    /**
     * One log tag shared by every message from this class.
     */
    private static final String TAG = "RalleVia";
    /**
     * The activity is kept for window and decor view access, while context is the application
     * context used for resources and the window service.
     */
    private Activity activity;
    private Context context;
    
    /**
     * Mutable result holder whose fields start at false or 0, so any detection step that is
     * skipped or fails reads as nothing found.
     */
    public static class RoundedCornerInfo {
        public boolean hasRoundedCorners = false;
        public boolean hasBottomCutout = false;
        public boolean hasTopCutout = false;
        public boolean hasLeftCutout = false;
        public boolean hasRightCutout = false;
        
        /**
         * Safe area is an origin plus a size in pixels, and defaults to the whole screen. Example:
         * a 1080x2400 screen with a top inset of 100 and a bottom inset of 50 gives top 100 and
         * height 2250.
         */
        public float safeAreaLeft = 0;
        public float safeAreaTop = 0;
        public float safeAreaWidth = 0;
        public float safeAreaHeight = 0;
        
        // 引入估算的圆角半径参考
        public float bottomCornerRadius = 0.0f;
        /**
         * Radii are the larger of the two corners on that edge, taken from RoundedCorner.getRadius
         * on API 31 and up, or fixed at 40 for matched pre-28 devices; 0 means none was found.
         */
        public float topCornerRadius = 0.0f;
        
        /**
         * Captured when the info object is created, so it matches the branch getRoundedCornerInfo
         * takes.
         */
        public int apiLevel = Build.VERSION.SDK_INT;
        public String deviceInfo = "";
    }
    
    /**
     * Initialize with the current activity
     */
    public RoundedCornerDetector(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        Log.d(TAG, "RoundedCornerDetector initialized for API " + Build.VERSION.SDK_INT);
    }
    
    /**
     * Detect rounded corners and return comprehensive information
     */
    public RoundedCornerInfo getRoundedCornerInfo() {
        RoundedCornerInfo info = new RoundedCornerInfo();
        // deviceInfo is set before detection, so it is filled even when a later step throws.
        info.deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")";
        
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getInfoFromDisplayCutout(info); // 内部已包含反射抓取圆角Radius
            } else {
                getInfoFromCompatibilityDetection(info);
            }
            
            // Runs after both paths because the pre-28 safe area depends on hasRoundedCorners,
            // which compatibility detection sets.
            updateSafeAreaInfo(info);
            
        } catch (Exception e) {
            // Exceptions are swallowed here, so callers always get an object, possibly only partly
            // filled.
            Log.e(TAG, "Error detecting rounded corners: " + e.getMessage(), e);
        }
        
        return info;
    }
    
    /**
     * Use DisplayCutout API for Android 9+ (API level 28+)
     */
    private void getInfoFromDisplayCutout(RoundedCornerInfo info) {
        // Repeats the caller's check, so DisplayCutout calls never run on older APIs even if
        // another caller is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        
        try {
            View decorView = activity.getWindow().getDecorView();
            // Root insets can be null while the decor view is not attached, which makes this
            // method return early with every flag unchanged.
            WindowInsets insets = decorView.getRootWindowInsets();
            
            if (insets == null) {
                Log.w(TAG, "WindowInsets is null");
                return;
            }
            
            DisplayCutout displayCutout = insets.getDisplayCutout();
            
            if (displayCutout != null) {
                // Any non-null cutout counts as rounded corners, whether or not the corner API
                // later reports radii.
                info.hasRoundedCorners = true;
                
                // Q and up classify each bounding rect by screen position, while P only checks
                // which safe insets are positive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<Rect> cutoutRects = displayCutout.getBoundingRects();
                    detectCutoutPositions(info, cutoutRects);
                } else {
                    info.hasTopCutout = displayCutout.getSafeInsetTop() > 0;
                    info.hasBottomCutout = displayCutout.getSafeInsetBottom() > 0;
                    info.hasLeftCutout = displayCutout.getSafeInsetLeft() > 0;
                    info.hasRightCutout = displayCutout.getSafeInsetRight() > 0;
                }
                
                Log.d(TAG, "DisplayCutout detected - Top: " + info.hasTopCutout + 
                       ", Bottom: " + info.hasBottomCutout + ", Left: " + info.hasLeftCutout +
                       ", Right: " + info.hasRightCutout);
            }
            
            // Android 12+ (API 31) RoundedCorner detection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Runs even when there is no cutout, so a screen with rounded corners but no
                // cutout can still be flagged.
                detectRoundedCornersAPI31(info, decorView);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error in getInfoFromDisplayCutout: " + e.getMessage(), e);
        }
    }
    
    /**
     * Detect rounded corners using Android 12+ APIs
     *
     * 通过反射调用 WindowInsets 的 getRoundedCorner() 获取各个角的圆角半径。
     */
    private void detectRoundedCornersAPI31(RoundedCornerInfo info, View contentView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        
        try {
            WindowInsets insets = contentView.getRootWindowInsets();
            if (insets != null) {
                try {
                    // Looked up and invoked by reflection. Any lookup or invocation failure is
                    // caught by the inner catch, which leaves both radii at 0 and keeps any
                    // earlier flags.
                    Method getRoundedCornerMethod = WindowInsets.class.getMethod("getRoundedCorner", int.class);
                    Object topLeftObj = getRoundedCornerMethod.invoke(insets, RoundedCorner.POSITION_TOP_LEFT);
                    Object topRightObj = getRoundedCornerMethod.invoke(insets, RoundedCorner.POSITION_TOP_RIGHT);
                    Object bottomLeftObj = getRoundedCornerMethod.invoke(insets, RoundedCorner.POSITION_BOTTOM_LEFT);
                    Object bottomRightObj = getRoundedCornerMethod.invoke(insets, RoundedCorner.POSITION_BOTTOM_RIGHT);
                    
                    // getRoundedCorner returns null for a corner without rounding, so an edge's
                    // radius and the flag are set only when at least one of its two corners
                    // exists.
                    if (topLeftObj != null || topRightObj != null) {
                        info.hasRoundedCorners = true;
                        info.topCornerRadius = getCornerRadius(topLeftObj, topRightObj);
                    }
                    
                    if (bottomLeftObj != null || bottomRightObj != null) {
                        info.hasRoundedCorners = true;
                        info.bottomCornerRadius = getCornerRadius(bottomLeftObj, bottomRightObj);
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to get rounded corner info via reflection: " + ex.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in detectRoundedCornersAPI31: " + e.getMessage(), e);
        }
    }
    
    /**
     * Combines two corner objects into one edge radius by taking the max, with a null side
     * counting as 0. Example: left radius 96 and right null give 96.
     */
    private float getCornerRadius(Object leftCorner, Object rightCorner) {
        try {
            float leftRadius = leftCorner != null ? getRadiusFromCorner(leftCorner) : 0;
            float rightRadius = rightCorner != null ? getRadiusFromCorner(rightCorner) : 0;
            return Math.max(leftRadius, rightRadius);
        } catch (Exception e) {
            Log.w(TAG, "Error getting corner radius: " + e.getMessage());
        }
        return 0;
    }
    
    private float getRadiusFromCorner(Object corner) {
        try {
            Method getRadiusMethod = corner.getClass().getMethod("getRadius");
            // invoke boxes getRadius's int as an Integer, which is unboxed and widened to float. A
            // failure returns 0, so that corner contributes nothing to the max.
            return (Integer) getRadiusMethod.invoke(corner);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Detect cutout positions from bounding rectangles
     */
    private void detectCutoutPositions(RoundedCornerInfo info, List<Rect> boundingRects) {
        // A null or empty list leaves every cutout flag as it was.
        if (boundingRects == null || boundingRects.isEmpty()) return;
        
        // Real metrics are full-display pixels, the same coordinate space the bounding rects are
        // compared in.
        DisplayMetrics metrics = getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        
        for (Rect rect : boundingRects) {
            // If the top of the rect is near 0, it's a top cutout (bezel/status bar)
            if (rect.top <= screenHeight * 0.1) {
                info.hasTopCutout = true;
            }
            // If the bottom of the rect is near the full screen height, it's a bottom cutout
            if (rect.bottom >= screenHeight * 0.9) {
                info.hasBottomCutout = true;
            }
            // Left cutout
            if (rect.left <= screenWidth * 0.1) {
                info.hasLeftCutout = true;
            }
            // Right cutout
            if (rect.right >= screenWidth * 0.9) {
                info.hasRightCutout = true;
            }
        }
    }
    
    /**
     * Compatibility detection for devices without DisplayCutout API
     */
    private void getInfoFromCompatibilityDetection(RoundedCornerInfo info) {
        try {
            // Lowercased with Locale.ROOT, so matching does not depend on the device's default
            // locale.
            String model = Build.MODEL.toLowerCase(Locale.ROOT);
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            
            // Device-specific knowledge
            if (isKnownRoundedDevice(manufacturer, model)) {
                // Matched models get a fixed estimated radius of 40 on both edges, since no corner
                // API is available on this path.
                info.hasRoundedCorners = true;
                // For known models, estimate a general rounded corner radius.
                info.topCornerRadius = 40.0f;
                info.bottomCornerRadius = 40.0f;
                Log.d(TAG, "Detected known rounded device: " + manufacturer + " " + model);
            }
            
            // Window insets estimation
            int statusBarHeight = getStatusBarHeight();
            int navigationBarHeight = getNavigationBarHeight();
            
            // If insets are larger than typical, might have rounded corners
            if (statusBarHeight > 80 || navigationBarHeight > 120) {
                // Thresholds compare pixel sizes from dimension resources. Example: a status bar
                // of 96 sets hasTopCutout, while a navigation bar of 96 sets nothing.
                info.hasRoundedCorners = true;
                if (statusBarHeight > 80) info.hasTopCutout = true;
                if (navigationBarHeight > 120) info.hasBottomCutout = true;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error in compatibility detection: " + e.getMessage(), e);
        }
    }
    
    /**
     * Check if this is a known device with rounded corners
     */
    private boolean isKnownRoundedDevice(String manufacturer, String model) {
        // List of known devices with rounded corners (as fallback)
        if (manufacturer.contains("samsung")) {
            // Matching is by substring anywhere in the lowercased model. Only the first
            // manufacturer branch that matches is checked.
            return model.contains("s8") || model.contains("s9") || model.contains("s10") || 
                   model.contains("s20") || model.contains("s21") || model.contains("note8") ||
                   model.contains("note9") || model.contains("note10");
        } else if (manufacturer.contains("xiaomi")) {
            return model.contains("mi8") || model.contains("mi9") || model.contains("mix");
        } else if (manufacturer.contains("huawei")) {
            return model.contains("p30") || model.contains("p40") || model.contains("mate20") || 
                   model.contains("mate30") || model.contains("mate40");
        } else if (manufacturer.contains("oppo")) {
            return model.contains("find") || model.contains("reno");
        } else if (manufacturer.contains("oneplus")) {
            // Any model string containing the digit 6, 7, 8 or 9 matches.
            return model.contains("6") || model.contains("7") || model.contains("8") || model.contains("9");
        }
        
        // Manufacturers that match no branch are treated as not rounded.
        return false;
    }
    
    /**
     * Update safe area information
     */
    private void updateSafeAreaInfo(RoundedCornerInfo info) {
        try {
            DisplayMetrics metrics = getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            
            // These full-screen defaults stay in place when insets or the cutout are missing, and
            // on pre-28 devices without detected rounded corners.
            info.safeAreaLeft = 0;
            info.safeAreaTop = 0;
            info.safeAreaWidth = screenWidth;
            info.safeAreaHeight = screenHeight;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View decorView = activity.getWindow().getDecorView();
                WindowInsets insets = decorView.getRootWindowInsets();
                
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        // Left and top are the safe insets, and width and height subtract both
                        // opposite insets from the real screen size.
                        info.safeAreaLeft = cutout.getSafeInsetLeft();
                        info.safeAreaTop = cutout.getSafeInsetTop();
                        info.safeAreaWidth = screenWidth - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight();
                        info.safeAreaHeight = screenHeight - cutout.getSafeInsetTop() - cutout.getSafeInsetBottom();
                    }
                }
            } else if (info.hasRoundedCorners) {
                // Use system UI insets for devices without DisplayCutout API
                int statusBarHeight = getStatusBarHeight();
                int navBarHeight = getNavigationBarHeight();
                
                // Below API 28, at least 50 pixels are reserved at the top and at the bottom.
                // Example: height 2400, status bar 63 and nav bar 0 give top 63 and height 2400 -
                // 63 - 50 = 2287. Left and width keep their full-screen defaults.
                info.safeAreaTop = Math.max(statusBarHeight, 50);
                info.safeAreaHeight = screenHeight - info.safeAreaTop - Math.max(navBarHeight, 50);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error updating safe area info: " + e.getMessage(), e);
        }
    }
    
    private int getStatusBarHeight() {
        try {
            // Looks up the platform dimension by name; an id of 0 means it was not found, so the
            // height becomes 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        } catch (Exception e) {
            Log.w(TAG, "Error getting status bar height: " + e.getMessage());
            return 0;
        }
    }
    
    private int getNavigationBarHeight() {
        try {
            // Same lookup as the status bar height, and its result of 0 on failure keeps the
            // pre-28 threshold and safe-area math working.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        } catch (Exception e) {
            Log.w(TAG, "Error getting navigation bar height: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Real metrics include system bar areas. If the window service call fails, the context's
     * resource metrics are used instead, so callers always get a metrics object.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } catch (Exception e) {
            Log.e(TAG, "Error getting display metrics: " + e.getMessage(), e);
            metrics = context.getResources().getDisplayMetrics();
        }
        
        return metrics;
    }
}
