// Stand-in for the ConfigApi of Google Fit (play-services-fitness of the support-library era, not served here):
// disabling Fit forgets the sessions stored in this process and disconnects the client.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        Fitness.checkConnected(client, Fitness.CONFIG_API);
        Fitness.SessionsApi.forgetAll();
        client.disconnect();
        return new PendingResult<>(new Status(0));
    }
}
