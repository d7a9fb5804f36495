// Stand-in for DataPoint of Google Fit (play-services-fitness of the support-library era, not served here):
// the values of its data type's fields; a read of the store gives back those values.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final List<Value> values = new ArrayList<>();

    DataPoint(DataSource dataSource) {
        dataType = dataSource.getDataType();
        for (int i = 0; i < dataType.getFields().size(); i++) {
            values.add(new Value());
        }
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        return this;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        return this;
    }

    /** The value of one of the data type's fields; another field has none. */
    public Value getValue(Field field) {
        int index = dataType.getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataType.getName());
        }
        return values.get(index);
    }
}
