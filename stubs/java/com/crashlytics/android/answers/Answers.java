/*
 * Stand-in for the Answers kit of Fabric (analytics, a service not rebuilt here).
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
