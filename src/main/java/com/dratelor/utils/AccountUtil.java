/*
 * Whole-string match: 'abcdef' passes, while 'abc 123' or a 21-character password fails.
 */
package com.dratelor.utils;

public class AccountUtil {

	/**
	 * 密码：6到20位，不含空格
	 */
	public static boolean verifyPass(String pass) {
		return pass.matches("\\S{6,20}");
	}
}
