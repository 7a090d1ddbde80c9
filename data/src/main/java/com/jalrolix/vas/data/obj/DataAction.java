package com.jalrolix.vas.data.obj;

public class DataAction {
    /**
     * Defaults are "" and false, so an instance whose setters were never called returns these
     * rather than null.
     */
    private String followData = "";
    private boolean resetExtra = false;

    /**
     * @return the followData
     */
    public String getFollowData() {
        return followData;
    }

    /**
     * @param followData the followData to set
     */
    public void setFollowData(String followData) {
        this.followData = followData;
    }

    /**
     * @return the resetExtra
     */
    public boolean isResetExtra() {
        return resetExtra;
    }

    /**
     * @param resetExtra the resetExtra to set
     */
    public void setResetExtra(boolean resetExtra) {
        this.resetExtra = resetExtra;
    }
}
