/*
 * Cleans each piece of typed or pasted text before the field takes it.
 */
package com.selmevan.findersuper.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;

/**
 * Hex bytes: hex digits, made upper case, '?' for any byte, and spaces.
 */
public final class HexInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		final StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++)
		{
			final char ch = source.charAt(i);
			if (Character.digit(ch, 16) >= 0 || ch == '?' || ch == ' ') kept.append(ch);
		}
		final String result = kept.toString().toUpperCase(Locale.ROOT);
		// Returning null keeps the typed text as it is; any dropped character or changed case
		// returns the cleaned text instead, e.g. "a1 g?" becomes "A1 ?".
		return result.contentEquals(source.subSequence(start, end)) ? null : result;
	}
}
