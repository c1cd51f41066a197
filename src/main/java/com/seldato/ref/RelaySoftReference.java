/*
 * Holds a value through a soft reference and rebuilds it with the supplied factory once the
 * garbage collector has cleared it, so getObj returns a usable object while the factory succeeds.
 */
package com.seldato.ref;

import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;

public class RelaySoftReference<T>
{
    private Callable<T> mFactory;
    private SoftReference<T> _realObj;

    public RelaySoftReference(T value, Callable<T> factory)
    {
        this._realObj = new SoftReference(value);
        this.mFactory = factory;
    }

    public T getObj()
    {
        T result = _realObj.get();

        if (result != null)
        {
            return result;
        }
        try
        {
            result = mFactory.call();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If the factory threw, result is null and a reference to null is stored, so the next call
        // runs the factory again.
        _realObj = new SoftReference(result);

        return result;
    }
}
