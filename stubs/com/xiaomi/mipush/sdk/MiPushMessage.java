// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): a push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Xiaomi SDK's class, this stub has no content, message id, topic or alias, only these
 * five fields.
 */
public class MiPushMessage implements Serializable {
    private int passThrough;
    private String title;
    private String description;
    private int notifyId;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public int getPassThrough() { return passThrough; }
    public void setPassThrough(int passThrough) { this.passThrough = passThrough; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getNotifyId() { return notifyId; }
    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }
    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + passThrough + ", title=" + title + ", description=" + description
                + ", notifyId=" + notifyId + ", extra=" + extra + "}";
    }
}
