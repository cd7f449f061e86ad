package com.mbridge.msdk.out;

/** Stand-in for a Mintegral frame of campaigns (frame loads are not used here). */
public class Frame {
}
