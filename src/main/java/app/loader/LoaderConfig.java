package app.loader;

import android.content.Context;
import android.os.Bundle;

import ads.mediation.AdLoadParams;

import java.util.List;

import ads.MediationAdConfiguration;

/**
 * Holds the context, load parameters, extras and mediation configuration exactly as passed in,
 * with no copying or null checks.
 */
public class LoaderConfig {
    private final Context context;

    private final Bundle bundle;

    private final List items;

    private final MediationAdConfiguration source;

    public LoaderConfig(Context context,
                        List<AdLoadParams> items,
                        Bundle extras,
                        MediationAdConfiguration item) {
        this.context = context;
        this.items = items;
        this.bundle = extras;
        this.source = item;
    }
}
