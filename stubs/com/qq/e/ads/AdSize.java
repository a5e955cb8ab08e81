// Stand-in for the GDT ad SDK (com.qq.e.ads, not served by any registry): banner sizes.
package com.qq.e.ads;

public enum AdSize {
    BANNER
}
