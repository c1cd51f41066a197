package com.torbedor.componments.account;

/**
 * Kind of change told to the AccountRepo handlers.
 */
public enum EnumAccountChanged {
    DataUpdated
}
