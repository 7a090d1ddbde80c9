// Stand-in for the maker's database column parameter (served by no registry).
package com.jalrolix.vas.util.obj.db;

/**
 * A column's name, value and type. Key 1 marks a column of the where clause, 0 one that is set.
 */
public class Param {

    public enum DataType {
        LONG, TIMESTAMP, DOUBLE, INT
    }

    private final String name;
    private final Object value;
    private final DataType type;
    private final int key;

    public Param(String name, Object value, DataType type, int key) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public DataType getType() {
        return type;
    }

    public int getKey() {
        return key;
    }
}
