// Stand-in for Crashlytics (not served on Maven Central, and a crash reporting service with no
// server here): a kit that Fabric.with starts; there is nowhere to send reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
