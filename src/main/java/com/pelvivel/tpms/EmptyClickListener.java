/*
 * A click listener whose onClick has an empty body; it only keeps the MainActivity it was created
 * with.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 空的OnClickListener，点击时不执行任何操作
 * 
 */
class EmptyClickListener implements OnClickListener {

    EmptyClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
    }

    final MainActivity mainActivity;

}
