// Stand-in for Scope of Google Play services of the support-library era (not served here):
// an OAuth scope that a client asks for; the stand-in grants every scope.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
