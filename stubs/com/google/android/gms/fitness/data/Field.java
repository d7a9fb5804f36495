// Stand-in for Field of Google Fit (play-services-fitness of the support-library era, not served here):
// one value of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_CALORIES = new Field("calories");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
