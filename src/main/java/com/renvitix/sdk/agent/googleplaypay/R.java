package com.renvitix.sdk.agent.googleplaypay;

public final class R {

    private R() {}

    public static final class string {

        private string() {}

        public static final int google_play_update_required = 2131886250;
    }

}
