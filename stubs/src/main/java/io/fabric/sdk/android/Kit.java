// Stand-in for Fabric's Kit (io.fabric.sdk.android), not served by a registry: the base of the kits
// handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
