/*
 * Regular-expression checks for phone numbers and passwords; null input returns false.
 */
package com.jaltano.sdk.union.util;

public class Validator {

    /**
     * 以1开头的11位手机号
     */
    public static boolean validatePhoneNum(String tel) {
        // matches covers the whole string: 12345678901 passes, while a 10-digit number or one
        // starting with 2 fails.
        return tel != null && tel.matches("1\\d{10}");
    }

    /**
     * 只含字母、数字和ASCII符号
     */
    public static boolean validatePassword(String password) {
        // 0x21–0x7E is printable ASCII without the space, and + needs at least one character, so
        // "" and "a b" fail.
        return password != null && password.matches("[\\x21-\\x7E]+");
    }
}
