package com.torbedor.iReader.account;

/**
 * Told when the nickname or avatar of the account changes.
 */
public interface IAccountExtInfoChangeCallback
{
    void onChange(String nick, String avatar);
}
