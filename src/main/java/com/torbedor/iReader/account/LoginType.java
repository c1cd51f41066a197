/*
 * Four login variants, in ordinal order: Phone, TorbedorId, Forget and AuthCode.
 */
package com.torbedor.iReader.account;

public enum LoginType
{
    Phone, TorbedorId, Forget, AuthCode;
}
