package com.torbedor.iReader.account;

/**
 * Asked before an account switch (false keeps the old account) and told after it.
 */
public interface IAccountChangeCallback
{
    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
