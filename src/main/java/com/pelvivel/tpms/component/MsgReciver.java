package com.pelvivel.tpms.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgReciver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
  }
}
