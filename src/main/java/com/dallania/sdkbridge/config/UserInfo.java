package com.dallania.sdkbridge.config;

/**
 * The player's account, role and server, as the game sends them in role events. Field names are
 * the JSON keys.
 */
public class UserInfo {
    /**
     * Public fields with no setters, so Jackson binds them directly by name.
     */
    public String UserId;
    public String UserName;
    public String RoleId;
    public String RoleName;
    public String ServerId;
    public String ServerName;
    public String RoleLevel;
    public String Extra;
    public String ThirdPartyUserId;
}
