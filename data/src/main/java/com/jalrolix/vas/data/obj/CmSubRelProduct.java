package com.jalrolix.vas.data.obj;

/**
 * Holds a single related product code and nothing else.
 */
public class CmSubRelProduct {
    private String relProductCode;

    /**
     * @return the relProductCode
     */
    public String getRelProductCode() {
        return relProductCode;
    }

    /**
     * @param relProductCode the relProductCode to set
     */
    public void setRelProductCode(String relProductCode) {
        this.relProductCode = relProductCode;
    }
}
