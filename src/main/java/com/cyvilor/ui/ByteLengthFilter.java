/*
 * An input filter that limits a text by its byte count rather than its character count.
 */
package com.cyvilor.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text within max bytes, counted as String.getBytes() counts them. An insertion that would
 * pass the limit is cut to the whole characters that still fit.
 */
public class ByteLengthFilter implements InputFilter {
	final int max;

	public ByteLengthFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// keep is what the text outside the replaced range leaves free. With max 10 and 8 bytes
		// outside, keep is 2, so inserting "abc" returns "ab", and a 3-byte character would be
		// dropped whole.
		int keep = max - bytes(dest.subSequence(0, dstart)) - bytes(dest.subSequence(dend, dest.length()));
		// Returning null tells the framework to accept the insertion unchanged.
		if (bytes(source.subSequence(start, end)) <= keep)
			return null;
		int i = start;
		while (i < end) {
			// The loop steps one code point at a time, so a surrogate pair is never split.
			int next = i + Character.charCount(Character.codePointAt(source, i));
			if (bytes(source.subSequence(start, next)) > keep)
				break;
			i = next;
		}
		return source.subSequence(start, i);
	}

	static int bytes(CharSequence s) {
		return s.toString().getBytes().length;
	}
}
