/*
 * Repackages the output of PinyinUtils.toPinyin as a nested Spell: the full spelling becomes
 * fullSpell and the initials become firstSpell. No conversion happens here.
 */
package cn.briletia.common.util;

/**
 * Chinese to lower-case pinyin spells.
 */
public class SpellConverter {

    public static class Spell {
        private final String mFullSpell;
        private final String mFirstSpell;

        public Spell(String fullSpell, String firstSpell) {
            mFullSpell = fullSpell;
            mFirstSpell = firstSpell;
        }

        public String getFullSpell() {
            return mFullSpell;
        }

        public String getFirstSpell() {
            return mFirstSpell;
        }
    }

    public static Spell getLowerCaseSpells(String text) {
        // Null text gives two empty strings, as toPinyin does.
        Pinyin pinyin = PinyinUtils.toPinyin(text);
        return new Spell(pinyin.getFull(), pinyin.getInitials());
    }
}
