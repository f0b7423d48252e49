/*
 * Opens WelcomeActivity when the auto_boot preference is true, and does nothing when it is false
 * or unset.
 */
package com.pelvivel.tpms.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miri.android.comm.PreferenceUtil;
import com.pelvivel.tpms.WelcomeActivity;

public class MsgReciver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    // Registered for the boot broadcast: starts the app as the launcher does when "start at boot"
    // is on.
    if (PreferenceUtil.getBoolean(context, "auto_boot", false))
    {
      Intent welcome = new Intent(context, WelcomeActivity.class);
      // A receiver's Context is not an Activity, so the new-task flag is needed to start an
      // activity from it.
      welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(welcome);
    }
  }
}
