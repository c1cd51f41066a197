package com.torbedor.ting.base;

/**
 * Something that holds resources until dispose is called.
 */
public interface IDispose {
    public void dispose();
}
