/*
 * One shared instance serves every lookup; getValue keeps no state of its own and returns the
 * value carried by the flag it is given.
 */
package adclient;

import com.google.android.gms.internal.ads.gu;

/**
 * The ads SDK's flag values; with no settings fetched, each flag has its default.
 */
public final class AdSdkSettings {
    private static final AdSdkSettings FLAGS = new AdSdkSettings();

    public static AdSdkSettings getFlags() {
        return FLAGS;
    }

    public Object getValue(gu flag) {
        return flag.a;
    }
}
