// Stand-in for the exchange message class (maker's package, served by no registry).
package com.jalrolix.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One exchange message: a message type, a process code and named fields.
 */
public class ViettelService {

    private String messageType;
    private String processCode;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void set(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        StringBuilder br = new StringBuilder();
        br.append("MESSAGE_TYPE=").append(messageType).append("\nPROCESS_CODE=").append(processCode);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            br.append('\n').append(field.getKey()).append('=').append(field.getValue());
        }
        return br.toString();
    }
}
