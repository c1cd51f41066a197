package com.torbedor.ting.modules.pay;

/**
 * Parsed order reply. The fields after code and msg are filled only when code is 0.
 */
public class OrderObject {
    // 状态码 默认-1， 网络异常或其他问题
    // 0 信息获取成功 请判断是否免费和登陆和是否已经购买
    // 其他 失败，原因见 msg
    public int code = -1;
    public String downurl;
    public String[] downurls;
    public boolean islogin;
    public boolean isfree;
    public boolean asset;
    public String orderurl;
    public String msg;
    public String audiotype;
}
