// Stand-in for Google Fit (play-services-fitness of the support-library era, not served here): the APIs a client is
// built with, and the APIs that keep the sessions inserted by this process.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Fitness {
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api CONFIG_API = new Api("Fitness.CONFIG_API");

    public static final SessionsApi SessionsApi = new SessionsApi();
    public static final ConfigApi ConfigApi = new ConfigApi();

    static void checkConnected(GoogleApiClient client, Api api) {
        if (!client.hasConnectedApi(api)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + api);
        }
    }
}
