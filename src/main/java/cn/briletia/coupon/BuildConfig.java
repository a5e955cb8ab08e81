package cn.briletia.coupon;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
