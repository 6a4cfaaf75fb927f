package com.crashlytics.android;

/**
 * Stand-in for Fabric's Crashlytics kit (not served anywhere): a kit object that reports nothing.
 */
public class Crashlytics {
}
