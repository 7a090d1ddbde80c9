package com.jalrolix.vas.data.obj;

/**
 * An extra of a data packet. With a product code it is for that product only.
 */
public class PacketExtra {

    private String productCode;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
