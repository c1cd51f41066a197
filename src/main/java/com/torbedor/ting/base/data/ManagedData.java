/*
 * Base type for rows held by GenericDataTable: subclasses supply tid access, and this class tracks
 * the DataSession that holds the object and a reference count. getState depends only on whether a
 * session has been set, and attach and deteach pass the object to a session to do the work.
 */
package com.torbedor.ting.base.data;

import com.torbedor.ting.base.data.autosql.SdfRuntimeException;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ManagedData {

    /**
     * transient keeps these bookkeeping fields out of Java serialization.
     */
    private transient AtomicInteger refCount;
    private transient DataSession managedDataSession;

    protected ManagedData() {
        this.refCount = new AtomicInteger();
    }

    public abstract String getTid();

    public abstract void setTid(long id);

    public ManagedState getState() {
        return managedDataSession == null ? ManagedState.Deteached : ManagedState.Attached;
    }

    public void attach(DataSession managedDataSession) {
        managedDataSession.attach(this);
    }

    public void deteach() {
        managedDataSession.deteach(this);
    }

    public void acquireRef() {
        this.refCount.incrementAndGet();
    }

    public void releaseRef() {
        this.refCount.decrementAndGet();
    }

    public void setDataSession(DataSession dataSession) {
        this.managedDataSession = dataSession;
    }

    public DataSession getDataSession() {
        return this.managedDataSession;
    }

    /**
     * Throws by default, so only subclasses that override it can be used with
     * batchInsertOrUpdateViaDataId.
     */
    public String getDataId() {
        throw new SdfRuntimeException("no data id configured");
    }

}
