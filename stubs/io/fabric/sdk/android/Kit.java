/*
 * Stand-in for the Fabric SDK (a remote crash reporting and analytics service, not rebuilt):
 * the base of the kits handed to Fabric.with. It does nothing.
 */
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, this one has no abstract methods.
 */
public abstract class Kit
{
}
