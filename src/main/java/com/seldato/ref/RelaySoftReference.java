package com.seldato.ref;

import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;

/**
 * Holds a value softly and rebuilds it through the callable once it has been cleared.
 */
public class RelaySoftReference<T>
{
    private Callable<T> onGetResult;
    private SoftReference<T> _realObj;

    public RelaySoftReference(T paramT, Callable<T> paramCallable)
    {
        this._realObj = new SoftReference(paramT);
        this.onGetResult = paramCallable;
    }

    public T getObj()
    {
        T result = _realObj.get();

        if (result != null)
        {
            return result;
        }
        // If the callable throws, the result is null and a null is stored, so the next call tries
        // again.
        try
        {
            result = onGetResult.call();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        _realObj = new SoftReference(result);

        return result;
    }
}
