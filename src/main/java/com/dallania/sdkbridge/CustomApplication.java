package com.dallania.sdkbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module application (an IApplicationListener with a public no-arg constructor) that
 * BasePlayerApplication finds in the package scan. Kept at run time, since the scan reads it by
 * reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomApplication {
}
