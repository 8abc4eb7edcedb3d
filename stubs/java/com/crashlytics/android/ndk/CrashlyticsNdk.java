/*
 * Stand-in for the Crashlytics NDK kit: a Fabric Kit with nothing of its own that the code calls.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
