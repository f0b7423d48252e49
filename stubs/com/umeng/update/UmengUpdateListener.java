package com.umeng.update;

/**
 * Stand-in for the vendor's update SDK (not served; it talks to the vendor's servers): told the
 * result of an update check. Statuses: 0 update, 1 none, 2 no wifi, 3 time out.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
