package com.dallania.sdkbridge.report;

import com.dallania.sdkbridge.AndroidAgent;
import com.dallania.sdkbridge.BasePlayerApplication;
import com.dallania.sdkbridge.config.SdkConfig;

/**
 * Channel-specific agent: role events (read BasePlayerActivity.userInfo, already merged when
 * these are called), customer service, exit dialog, review, and the channel's id and tag.
 */
public abstract class BaseSpecialAgent extends AndroidAgent {

    public abstract void callEnterServer();

    public abstract void callCreateRole();

    public abstract void callCustomerService(String customerService);

    public abstract void callPrivacyAgree();

    public abstract void callShowExitDialog();

    public abstract void callReview();

    /**
     * Empty by default, so only channels that report these events need to override them.
     */
    public void callEnterGame() {
    }

    public void callRoleLevelUp() {
    }

    /**
     * From the SDK config; "" when unset.
     */
    public String callGetChannelId() {
        // Goes through preReadParam, so it works even before SdkConfig.load has run.
        return SdkConfig.getInstance().preReadParam("ChannelId", BasePlayerApplication.application);
    }

    /**
     * Same source as the channel id, and "" when unset.
     */
    public String callGetChannelTag() {
        return SdkConfig.getInstance().preReadParam("ChannelTag", BasePlayerApplication.application);
    }
}
