/*
 * Pairs a service name with its service type, a 2G flag string and a ser type. All four are plain
 * strings, set together by the constructor and changeable through setters.
 */
package com.jalrolix.vas.data.obj;

public class ServiceTypeMap {

    private String serName; 
    private String serviceType;
    private String is2g;
    private String serType;

    /**
     * Arguments come in the order serName, serviceType, is2g, serType. All four are strings, so
     * swapping two compiles without any warning.
     */
    public ServiceTypeMap(String serName, String serviceType, String is2g, String serType) {
        this.serName = serName;
        this.serviceType = serviceType;
        this.is2g = is2g;
        this.serType = serType;
    }

    public String getIs2g() {
        return is2g;
    }

    public void setIs2g(String is2g) {
        this.is2g = is2g;
    }

    public String getSerName() {
        return serName;
    }

    public void setSerName(String serName) {
        this.serName = serName;
    }

    public String getSerType() {
        return serType;
    }

    public void setSerType(String serType) {
        this.serType = serType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

   
}
