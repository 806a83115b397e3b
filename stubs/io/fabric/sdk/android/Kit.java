// Stand-in for Fabric's Kit (Fabric is not served on Maven Central and reports to its own servers):
// the base type of what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
