// Stand-in for the Fabric SDK (not served by any registry): the base of the kits that
// Fabric.with(..) registers.
package io.fabric.sdk.android;

public abstract class Kit {
}
