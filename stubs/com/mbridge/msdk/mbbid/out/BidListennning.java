package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral bid listener. */
public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed response);
}
