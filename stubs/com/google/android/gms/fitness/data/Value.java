// Stand-in for Value of Google Fit (play-services-fitness of the support-library era, not served here):
// one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private float value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
