/*
 * Limits typed text to a decimal number with at most one point, and blocks further typing once the
 * point has four digits after it.
 */
package com.calnoren.saas.commons;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter {
	Pattern p = Pattern.compile("[0-9]*");
	public static final int PONTINT_LENGTH = 4;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String des = dest.toString();
		if ("".equals(source.toString())) {
			return null;
		}
		Matcher m = p.matcher(source);
		if (des.contains(".")) {
			if (!(m.matches())) {
				return "";
			}
		}else {
			if (!source.toString().matches("[0-9]*\\.?[0-9]*")) {
				return "";
			}
		}
		// With 1.2345 and the cursor at the end, 6 - 1 = 5 > 4, so the new input is dropped.
		if (des.contains(".")&&dend-des.indexOf(".")>PONTINT_LENGTH) {
			return dest.subSequence(dstart, dend);
		}
		return dest.subSequence(dstart, dend) + source.toString();
	}
}
