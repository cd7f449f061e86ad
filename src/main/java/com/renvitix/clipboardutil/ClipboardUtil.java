/*
 * Copies plain text to the system clipboard and reads the first clip item back as text, using the
 * given activity's ClipboardManager; both methods log failures under their own tag and do not
 * rethrow.
 */
package com.renvitix.clipboardutil;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

public class ClipboardUtil {
    public static void copyToClipboard(String text, Activity activity) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed; only the text is meant for readers of the clip.
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ex) {
            Log.e("clipboard copy", "e: " + ex.toString());
        }
    }

    public static String getClipboardContent(Activity activity) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                // A first item without text makes getText return null; the NullPointerException
                // from toString is caught below and the method returns an empty string.
                return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            }
        } catch (Exception ex) {
            Log.e("clipboard paste", "e: " + ex.toString());
        }
        // An empty string stands for an empty clipboard, a clip with no items, or any failure.
        return "";
    }
}
