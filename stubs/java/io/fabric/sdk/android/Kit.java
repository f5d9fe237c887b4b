/*
 * Stand-in for a Fabric kit (crash reporting and analytics, a service not rebuilt here).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
