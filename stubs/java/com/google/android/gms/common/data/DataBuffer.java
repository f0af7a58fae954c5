// Stand-in for Google Play services' DataBuffer: a releasable list of API results.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBuffer<T> {

    final List<T> items;

    protected DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public void release() {
        items.clear();
    }
}
