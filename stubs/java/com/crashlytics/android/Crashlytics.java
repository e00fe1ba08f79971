// Stand-in for the Crashlytics SDK, which no registry here serves: a Fabric kit that does
// nothing (no crash reports are sent).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
