package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Every Activity callback that BasePlayerActivity relays to an agent. Each does nothing unless the
 * agent overrides it.
 */
public class LifeCycleCallback {

    /**
     * Empty bodies let an agent override only the callbacks it needs.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    /**
     * The arrays are parallel: grantResults[i] holds the result for permissions[i].
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Whatever is stored in outState comes back in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onAttachedToWindow() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The activity ignores the return value: agents only observe the touch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
