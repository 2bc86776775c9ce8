package com.android.common.util;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
}
