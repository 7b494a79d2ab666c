// Stand-in for the Fabric SDK's kit type, which is not served: a kit is only something Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
