/*
 * Stand-in for the Crashlytics kit of the Fabric SDK (a remote crash reporting service, not
 * rebuilt): an empty kit; no crash reports are collected or sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
}
