package com.ironsource.mediationsdk;

/** Stand-in for an IronSource user segment: the user's age. */
public class IronSourceSegment {
    int age;

    public void setAge(int age) {
        this.age = age;
    }
}
