/*
 * Simple checks for sign-up form fields.
 */
package com.obdezo.taxibooker.utils;

import java.util.regex.Pattern;

public class Validate
{
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern

    .compile(

            ".+@.+\\.[a-z]+"

    );	

	public static boolean validateEmail(String email) {
	 return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}	
	
	public static boolean validatePassword(String pwd) {
		return (pwd.length() >= 6);
	}
	
	public static boolean validateLength(String Field) {
		return (Field.length() > 0);
	}
	
	public static boolean validatePasswordConfirm(String pwd, String pwd_cnf)
	{
		// Comparison is exact and case-sensitive.
		return pwd.compareTo(pwd_cnf) == 0 ? true : false;
	}	
	
}
