/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android; not served here): the base type of the kits
 * that Fabric.with takes. Holds nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
