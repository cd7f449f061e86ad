package com.dallania.directorypicker;

/**
 * A callback with one argument, used for calls that wait until the fragment is attached.
 */
public interface IAction<T> {
    /**
     * Single abstract method, so a lambda can implement it.
     */
    void Invoke(T t);
}
