package com.applovin.mediation;

/** Stand-in for a MAX reward; no ad server sends its label or amount here. */
public class MaxReward {
}
