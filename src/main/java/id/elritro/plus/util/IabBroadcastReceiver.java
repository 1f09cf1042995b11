/*
 * Forwards every broadcast it receives to the one listener fixed at construction. The intent's
 * action and extras are ignored, and a null listener makes onReceive do nothing.
 */
package id.elritro.plus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the billing service announces that the user's purchases have changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action of the purchases-changed broadcast; onReceive itself never compares the received
     * intent's action with it.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
