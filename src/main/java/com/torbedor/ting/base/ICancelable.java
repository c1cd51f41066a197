package com.torbedor.ting.base;

/**
 * 可取消接口
 * <p>
 * 当某些操作被请求取消时，会通过此接口返回是否已被请求取消
 * </p>
 * 
 */
public interface ICancelable {
    /**
     * 判定此耗时操作是否已经被请求取消
     * 
     * @return true 已被请求取消
     */
    public boolean hasCanceled();
}
