// Stand-in for SessionReadResult of Google Fit (play-services-fitness of the support-library era, not served here):
// the sessions read, with their data sets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionReadResult {
    private final List<SessionInsertRequest> found;

    public SessionReadResult(List<SessionInsertRequest> found) {
        this.found = found;
    }

    public List<Session> getSessions() {
        List<Session> sessions = new ArrayList<>();
        for (SessionInsertRequest request : found) {
            sessions.add(request.getSession());
        }
        return sessions;
    }

    public List<DataSet> getDataSet(Session session) {
        for (SessionInsertRequest request : found) {
            if (request.getSession() == session) {
                return request.getDataSets();
            }
        }
        return Collections.emptyList();
    }
}
