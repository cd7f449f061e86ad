package com.renvitix.unitydatachannel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
