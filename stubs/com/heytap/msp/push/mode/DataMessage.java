// Stand-in for Heytap push's data message: its content.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}
