package com.vungle.ads;

/** Stand-in for the options of a Vungle full-screen ad; none are used here. */
public class AdConfig {
}
