/*
 * Compares strings for natural ordering of mixed text and numbers. It alternates between comparing
 * the text before each digit run with a Chinese collator and comparing the digit runs as integers.
 * Whatever follows the last matched pair is compared as text. Any exception falls back to plain
 * String.compareTo.
 */
package com.torbedor.ting.base.sorts;

import com.torbedor.ting.base.log.LogRoot;

import java.text.Collator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseSort {
	
	public static int compare(String str1, String str2){
		
		int result;
		try{
			Collator cmp = Collator.getInstance();
			Locale locale[] = Collator.getAvailableLocales();
			boolean hasLocalCN = false;
			// Uses the China-locale collator only if the runtime offers it, otherwise the
			// default-locale collator.
			for(int i = 0; i < locale.length; i++)
			{
				if (locale[i].equals(Locale.CHINA))
				{
					hasLocalCN = true;
				}
			}
			
			if (hasLocalCN)
				cmp = Collator.getInstance(Locale.CHINA);

			// Only runs of ASCII-style digits split the strings; if either string has none, the
			// whole trimmed strings are collated.
			String regEx = "\\d+";
			//预处理去空格
			str1 = str1.trim();
			str2 = str2.trim();
	        Pattern pattern = Pattern.compile(regEx);// 正则判断
	        Matcher matcherOfStr1 = pattern.matcher(str1);
	        Matcher matcherOfStr2 = pattern.matcher(str2);
	        
	        result = 0;
	        int indexStr1 = 0, startIndexStr1 = 0;// 开始标记，如果没找到，直接比较两行
	        int indexStr2 = 0, startIndexStr2 = 0;
	        
	        int str1Len = str1.length();
	        int str2Len = str2.length();
	        //常见情况（不含“\d+”），直接进行字符串比较
	        if ( matcherOfStr1.find() && matcherOfStr2.find()) {
	        	//每字符序列找到第一步
	        	while (startIndexStr1 < str1Len && startIndexStr2 < str2Len) {
	            // 字符串比较
	            	indexStr1 = matcherOfStr1.end();
	            	// End positions are saved before the next find moves the matchers, so they
	            	// mark where the next segment or the tail begins.
	            	indexStr2 = matcherOfStr2.end();
	            	// Text between the previous digit run and this one; e.g. "第2章" and "第10章" both
	            	// give "第" here.
	            	String subStr1 = str1.substring(startIndexStr1, matcherOfStr1.start());
	            	String subStr2 = str2.substring(startIndexStr2, matcherOfStr2.start());
	            	result = cmp.compare(subStr1, subStr2);
	            	if (result != 0) {
	            		return result;
	            	}
	            	
	            	// 数字比较
	            	result = Integer.parseInt(matcherOfStr1.group()) - Integer.parseInt(matcherOfStr2.group());
	            	// Digit runs compare by value, so 2 versus 10 gives -8 and "第2章" sorts first.
	            	// A run too large for an int makes parseInt throw, which leads to the
	            	// compareTo fallback.
	            	if (result != 0) {
	            		return result;
	            	}
	            	
	            	// 重新开始正则
	            	if (matcherOfStr1.find() && matcherOfStr2.find()) {
	            		// Both strings have another digit run, so the loop compares the next text
	            		// and number pair.
	            		startIndexStr1 = indexStr1;
	            		startIndexStr2 = indexStr2;
	            		continue;
	            	}
	            	//剩下的字符串简单比较，收尾
	            	String last1 = str1.substring(indexStr1);
	             	String last2 = str2.substring(indexStr2);
	            	result = cmp.compare(last1, last2);
	            	break;
	        	}
	        }else{
	        	//不带“\d+”直接比较字符串
	        	result = cmp.compare(str1, str2);
	        }
		}catch (Exception ex){
			// After the catch, str1 and str2 may already be trimmed, so compareTo sees the trimmed
			// values.
			LogRoot.debug("sort", "sort generate exception! " + ex.toString());
			result = str1.compareTo(str2);
		}
        
        return result;
	}
}
