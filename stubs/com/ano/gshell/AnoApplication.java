package com.ano.gshell;

import android.app.Application;

/**
 * Stand-in for the protection shell's Application: the shell does its work before the app's own
 * code runs, so here it is a plain Application.
 */
public class AnoApplication extends Application {
}
