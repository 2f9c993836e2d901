/*
 * One helper that joins two strings with +, so a null argument appears as the text null.
 */
package app.text;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static String concat(String first, String second) {
        return first + second;
    }
}
