/*
 * Keeps attached data items keyed by tid and links each one back to this session; attaching a
 * second item with the same tid replaces the first.
 */
package com.torbedor.ting.base.data;

import java.util.HashMap;
import java.util.Map;

public class DataSession {

    private Map<String, Object> dataColl = new HashMap<String, Object>();

    public <X extends ManagedData> X queryByTid(String tid) {

        return null;
    }

    public void attach(ManagedData data) {
        data.setDataSession(this);
        dataColl.put(data.getTid(), data);
    }

    public void deteach(ManagedData data) {
        if (this == data.getDataSession()) {
            data.setDataSession(null);
            dataColl.remove(data.getTid());
        }
    }

}
