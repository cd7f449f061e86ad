package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for androidx.multidex, which is served only as an AAR. On API 21 and later the
 * runtime loads every dex file itself and install does nothing; so does this.
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
