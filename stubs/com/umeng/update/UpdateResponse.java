package com.umeng.update;

/**
 * Stand-in for the vendor's update SDK (not served; it talks to the vendor's servers): an offered
 * update.
 */
public class UpdateResponse {
    public String version;
    public String updateLog;
}
