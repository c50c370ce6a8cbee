/*
 * Forwards each broadcast it receives to a shared Handler: message 225 when a network is
 * available, 226 when none is.
 */
package com.mellevia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellevia.Vodilka;

public class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    Vodilka.networkHandler.sendEmptyMessage(NetworkUtil.isNetworkAvailable(context) ? 225 : 226);
  }
}
