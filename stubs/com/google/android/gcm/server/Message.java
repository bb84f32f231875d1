// Stand-in for the gcm-server library class com.google.android.gcm.server.Message (not served
// here): the data of a push the Sender stand-in delivers.
package com.google.android.gcm.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Message {
    private final Map<String, String> data;

    private Message(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
    }

    Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Message(data=" + data + ")";
    }

    /**
     * Only data can be set here; the library's builder also takes a collapse key, time to live and
     * delay while idle.
     */
    public static class Builder {
        private final Map<String, String> data = new LinkedHashMap<String, String>();

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Message build() {
            return new Message(data);
        }
    }
}
