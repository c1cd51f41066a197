package com.torbedor.ting.base;

import com.seldato.util.TimeUtils;

/**
 * 扩展时间格式化功能类
 * @see {@link com.seldato.util.TimeUtils}
 */
public class TimeToolkit extends TimeUtils {

}
