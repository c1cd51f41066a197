package com.torbedor.ting.base;

/**
 * The project's name for com.seldato.util.Action, so either kind can be handed on.
 */
public interface Action<T> extends com.seldato.util.Action<T> {
}
