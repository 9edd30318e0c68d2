/*
 * Broadcast receiver that reads a referrer string and its timestamp from the intent extras and
 * saves both through ConfigManager; an intent without extras is ignored and any exception is only
 * logged.
 */
package io.draveza.service.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.draveza.service.main.support.ConfigManager;

public class DravezaInstallReceiver extends BroadcastReceiver {

    public DravezaInstallReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if(extras != null){
                ConfigManager.getInstance().init(context);
                String referrer = extras.getString("referrer");
                // Bundle.getLong gives 0 for an absent extra and getString gives null, so missing
                // values are still passed to saveReferrer.
                long referrer_timestamp_seconds = extras.getLong("referrer_timestamp_seconds");
                ConfigManager.getInstance().saveReferrer(referrer, referrer_timestamp_seconds);
                Log.d("DravezaLog", "referrer : " + referrer);
            }
        } catch (Exception e) {
            Log.e("DravezaLog","Error DravezaInstallReceiver : "+e.getMessage());
        }
    }

}
