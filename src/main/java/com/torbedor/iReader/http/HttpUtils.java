package com.torbedor.iReader.http;

import android.util.Log;

import com.torbedor.tingreader.BuildConfig;

import java.io.File;

/**
 * Http协议工具类
 */
class HttpUtils
{
	/**
	 * 获取文件长度
	 * 
	 * @param filePath 文件路径
	 * @return 文件长度
	 */
	static long fileLength(String filePath)
	{
		// Returns 0 for a blank path, a directory or a missing file.
		long size = 0;
		if (isEmpty(filePath) == false)
		{
			File file = new File(filePath);
			if (file.isFile())
                size = file.length();
        }
		return size;
    }

	/**
	 * 打印错误信息
	 * 
	 * @param tag 日志标签
	 * @param text 日志文本
	 */
	static void logError(String tag, String text)
	{
		// Logging only happens in a debug build.
		if (BuildConfig.DEBUG)
            Log.e(tag, text);
    }

	/**
	 * 打印提示信息
	 * 
	 * @param tag 日志标签
	 * @param text 日志文本
	 */
	static void logInfo(String tag, String text)
	{
		if (BuildConfig.DEBUG)
            Log.i(tag, text);
    }

	/**
	 * 字符串检查 [Function: 判断字符串是否为空] [Description: 判断字符串是否为空判断,字符串中的空格也算空判断]
	 * 
	 * @param str 字符串
	 * @return 返回true空 返回false非空
	 */
	static boolean isEmpty(String str)
	{
        boolean res = false;
		// Whitespace-only strings such as "  " count as empty.
		if (str == null || str.trim().length() == 0)
		{
            res = true;
        }
		return res;
    }

	/**
	 * 删除文件 [Function: 删除正常文件] [Description:]
	 * 
	 * @param locPathFile 本地文件路径
	 * @return true删除成功 false未删除
	 */
	static boolean deleteFile(String locPathFile)
	{
		boolean fResult = false;
		if (!isEmpty(locPathFile))
		{
			File file = new File(locPathFile);
			// Directories are never deleted. They give false, as do missing files.
			if (file.isFile() && file.exists())
			{ // 判断是否为正常文件且存在文件
				fResult = file.delete();
			}
		}
		return (fResult);
	}
}
