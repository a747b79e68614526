/*
 * Holds share content as a key-value map plus a separate URL field. put with null removes a key,
 * so get can tell absent from set, and getOrDefault gives an empty string for a missing title or
 * text when no default is passed.
 */
package com.netease.ntsharesdk;

import java.util.HashMap;

public class ShareParams {

    private HashMap<String, Object> params = new HashMap<>();
    private String url = null;

    public Object get(String key) {
        return this.getOrDefault(key, null);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        Object value = defaultValue;
        if (this.params.containsKey(key)) {
            value = this.params.get(key);
        } else {
            // With a non-null default, that default wins even for title and text.
            if (defaultValue == null && ("title".equals(key) || "text".equals(key))) {
                value = "";
            }
        }
        return value;
    }

    // 值为null时移除该键
    public void put(String key, Object object) {
        if (object == null) {
            this.params.remove(key);
        } else {
            this.params.put(key, object);
        }
    }

    public Boolean hasImage() {
        // True when any one of the three image keys holds a value.
        return !(get("img_path") == null && get("img_url") == null && get("img_data") == null);
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        String str = "";
        for (String key : this.params.keySet()) {
            // Each entry ends with a comma, so output has a trailing comma, in HashMap order.
            str += key + ":" + this.params.get(key) + ",";
        }
        return str;
    }
}
