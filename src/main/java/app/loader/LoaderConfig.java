/*
 * Holds a Context, a list of ad load parameters, an extras Bundle and a mediation configuration,
 * each set once in the constructor.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;

import ads.mediation.AdLoadParams;

import java.util.List;

import ads.MediationAdConfiguration;

public class LoaderConfig {
    private final Context context;

    private final Bundle extras;

    private final List loadParams;

    private final MediationAdConfiguration configuration;

    /**
     * Stores each argument by reference as given; nothing is null-checked, and the list is not
     * copied.
     */
    public LoaderConfig(Context context,
                        List<AdLoadParams> loadParams,
                        Bundle extras,
                        MediationAdConfiguration configuration) {
        this.context = context;
        this.loadParams = loadParams;
        this.extras = extras;
        this.configuration = configuration;
    }
}
