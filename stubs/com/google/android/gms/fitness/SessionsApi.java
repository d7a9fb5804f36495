// Stand-in for the SessionsApi of Google Fit (play-services-fitness of the support-library era, not served here):
// the cloud store is a list in this process; a session and its data sets are read back as inserted.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionsApi {
    private final List<SessionInsertRequest> store = new ArrayList<>();

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        Fitness.checkConnected(client, Fitness.SESSIONS_API);
        synchronized (store) {
            store.add(request);
        }
        return new PendingResult<>(new Status(0));
    }

    /** Reads the sessions that overlap the request's time interval, with their data sets. */
    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        Fitness.checkConnected(client, Fitness.SESSIONS_API);
        List<SessionInsertRequest> found = new ArrayList<>();
        synchronized (store) {
            for (SessionInsertRequest inserted : store) {
                Session session = inserted.getSession();
                if (session.getStartTime(TimeUnit.MILLISECONDS) <= request.getEndTime(TimeUnit.MILLISECONDS)
                        && session.getEndTime(TimeUnit.MILLISECONDS) >= request.getStartTime(TimeUnit.MILLISECONDS)) {
                    found.add(inserted);
                }
            }
        }
        return new PendingResult<>(new SessionReadResult(found));
    }

    void forgetAll() {
        synchronized (store) {
            store.clear();
        }
    }
}
