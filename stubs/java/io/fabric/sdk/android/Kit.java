/*
 * Stand-in for Fabric's Kit: a component (e.g. Crashlytics) that Fabric starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
