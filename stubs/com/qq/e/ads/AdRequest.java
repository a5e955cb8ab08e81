// Stand-in for the GDT ad SDK (com.qq.e.ads, not served by any registry): an ad request.
package com.qq.e.ads;

public class AdRequest {
    private int refresh;

    public void setRefresh(int seconds) {
        refresh = seconds;
    }
}
