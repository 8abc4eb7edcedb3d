/*
 * Stand-in for the Crashlytics kit: a Fabric Kit with nothing of its own that the code calls.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
