// Stand-in for the mobile ads SDK, written for this project. It serves no ads: the banner is a
// plain grey placeholder drawn on the device.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
