/*
 * An immutable pair of lower-case strings built by PinyinUtils.toPinyin. The initials hold one
 * letter for each character that was kept.
 */
package cn.briletia.common.util;

/**
 * The pinyin of a text, lower case: the whole spelling and the initials.
 */
public class Pinyin {
    private final String mFull;
    private final String mInitials;

    public Pinyin(String full, String initials) {
        mFull = full;
        mInitials = initials;
    }

    public String getFull() {
        return mFull;
    }

    public String getInitials() {
        return mInitials;
    }
}
