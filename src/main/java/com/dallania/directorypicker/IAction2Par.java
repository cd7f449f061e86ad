package com.dallania.directorypicker;

/**
 * A callback with two arguments, used for the (success, payload) picker results.
 */
public interface IAction2Par<A, B> {
    /**
     * Single abstract method, so a two-argument lambda can implement it.
     */
    void Invoke(A a, B b);
}
