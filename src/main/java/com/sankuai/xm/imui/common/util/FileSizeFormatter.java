/*
 * Formats a byte count as text, and expresses sizes from 1024 bytes up in megabytes.
 */
package com.sankuai.xm.imui.common.util;

import java.text.DecimalFormat;

/**
 * 文件大小格式转换
 */
public class FileSizeFormatter {
    private FileSizeFormatter() {
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "byte";
        } else if (size < 1024 * 1024) {
            DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            // Divides by 1048576, so 512000 gives "0.49M".
            String p = decimalFormat.format(size /((float) 1024 * 1024));//format 返回的是字符串
            return p+ "M";
        } else {
            // Integer division drops the remainder, so 1572864 gives "1M".
            return (size / (1024 * 1024)) + "M";
        }
    }
}
