package com.quaralia.frame.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names (pinyin4j).
 */
public class PinyinUtil {

	/**
	 * The first letter of each character's pinyin, upper case, e.g. "张三" gives "ZS". Latin
	 * letters and digits are kept (letters upper-cased); other characters are left out. null gives
	 * "".
	 */
	public static String getFirstLetters(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII never goes to pinyin4j. Spaces and punctuation are dropped, so "a b-1" gives
			// "AB1".
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					letters.append(Character.toUpperCase(c));
				}
				continue;
			}
			try {
				// Null for characters that are not Han. A character with several readings uses the
				// first.
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
					letters.append(pinyins[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format above is fixed, so this only happens if the library rejects that
				// combination.
				throw new IllegalStateException(e);
			}
		}
		return letters.toString();
	}
}
