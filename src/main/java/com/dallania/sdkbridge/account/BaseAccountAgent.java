package com.dallania.sdkbridge.account;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * Account agent: login, logout, user switch and visitor binding; params is the game's JSON text.
 */
public abstract class BaseAccountAgent extends AndroidAgent {

    /**
     * params is passed on unparsed, and each agent decides which JSON keys it reads.
     */
    public abstract void callVisitorBindAccount(String params);

    public abstract void callLogin(String params);

    public abstract void callSwitchUser(String params);

    public abstract void callLogout(String params);
}
