// Stand-in for the Fabric SDK's kit base type: something Fabric.with can be given.
package io.fabric.sdk.android;

public abstract class Kit {
}
