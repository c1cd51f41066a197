/*
 * Package-private JSON key names for account responses. Inside a class that declares its own
 * nested ResponseJson, such as AccountPCoder, the nested class is used instead of this one.
 */
package com.torbedor.iReader.account;

class ResponseJson
{
    static final String CODE = "code";
    static final String MSG = "msg";
    static final String BODY = "body";
    static final String BODY_RGT = "reg_type";
    static final String BODY_TOKEN = "token";
    static final String BODY_PHONE = "phone";
    static final String BODY_NEWPHONE = "is_newly_bind";
    static final String BODY_NAME = "name";
    static final String BODY_AVATAR = "avatar";
    static final String BODY_PSID = "pcode_sid";
    static final String BODY_NICK = "nick";
    static final String BODY_ZYEID = "zyeid";
    static final String BODY_MERGED = "merged_flag";
    static final String BODY_NEWP = "newphone";
}
