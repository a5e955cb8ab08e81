/*
 * Builds a Pinyin for a text using pinyin4j. Each Chinese character adds its first reading to the
 * full spelling and that reading's first letter to the initials. Any other character that is not
 * white space is added lower-cased to both, and white space is dropped. Null text gives two empty
 * strings.
 */
package cn.briletia.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese to pinyin (lower case, no tones); other characters are kept as they are, lower-cased.
 */
public class PinyinUtils {

    public static Pinyin toPinyin(String text) {
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        if (text != null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // WITH_V writes ü as v, so spellings use only plain letters.
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            for (char c : text.toCharArray()) {
                String[] spells = null;
                try {
                    // Returns null for a character with no reading. A character with several
                    // readings contributes only spells[0].
                    spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    spells = null;
                }
                if (spells != null && spells.length > 0) {
                    full.append(spells[0]);
                    // For example, "北京 A" gives full "beijinga" and initials "bja".
                    initials.append(spells[0].charAt(0));
                } else if (!Character.isWhitespace(c)) {
                    full.append(Character.toLowerCase(c));
                    initials.append(Character.toLowerCase(c));
                }
            }
        }
        return new Pinyin(full.toString(), initials.toString());
    }
}
