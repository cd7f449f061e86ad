package com.alibaba.pdns;

/**
 * Stand-in for the public DNS SDK's DomainInfo: what one lookup for a URL did.
 */
public class DomainInfo {
    /** Sequence number of the lookup. */
    public int id;
    /** The URL the lookup was made for, and its host. */
    public String url;
    public String host;
    /** The address found, or "" when none was. */
    public String data;
    /** Start and end of the lookup, in milliseconds since the epoch. */
    public long startTime;
    public long stopTime;
    /** 0 when the host resolved, -1 when it did not. */
    public int code;

    DomainInfo(int id, String url, String host, String data, long startTime, long stopTime, int code) {
        this.id = id;
        this.url = url;
        this.host = host;
        this.data = data;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.code = code;
    }
}
