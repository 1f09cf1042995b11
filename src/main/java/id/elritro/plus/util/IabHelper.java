/*
 * Sends billing requests to InAppBillingService and posts each answer to a listener on the
 * main-thread handler. startSetup must finish with a successful result first, or the query,
 * purchase and consume methods throw IllegalStateException. Those three share the mAsyncOperation
 * flag: flagStartAsync claims it or throws IabAsyncInProgressException, and the posted work or
 * handleActivityResult releases it through flagEndAsync. A purchase stores its request code and
 * listener so that handleActivityResult can recognise its answer. Disposal happens at once, or is
 * put off until the running operation releases the flag.
 */
package id.elritro.plus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * In-app billing for TagihanDetailActivity: setup, owned items, purchase and consume, asked of the
 * Play billing service. One asynchronous operation runs at a time, and every result reaches its
 * listener on the main thread. The purchase screen's answer comes back through
 * handleActivityResult under the request code given to launchPurchaseFlow.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = InAppBillingService.RESULT_USER_CANCELED;
    /**
     * The helper's own code for a missing or unreadable answer; it is negative, so it never equals
     * a service response code.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private final Context mContext;
    /**
     * Every callback runs from this main-looper handler, so results always arrive on the main
     * thread and only after the calling method has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mDisposeAfterAsync = false;
    /**
     * Name of the running asynchronous operation, or null when none is running; it is the only
     * guard that flagStartAsync checks.
     */
    private String mAsyncOperation = null;
    /**
     * Request code of the pending purchase, or -1 when none is pending; together with
     * mPurchaseListener it lets handleActivityResult tell its own result apart from others.
     */
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation is asked for while another one is running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * base64PublicKey is the app's Play licence key. The billing service here hands back purchases
     * without signatures, so nothing is verified with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper holds no Activity; the key argument is not
        // stored.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs once per helper; after dispose, mSetupDone is false again, but mDisposed
        // still blocks a restart.
        if (mDisposed || mSetupDone) throw new IllegalStateException("IAB helper is already set up or disposed of.");
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dispose between post and run skips both setup and the listener.
                if (mDisposed) return;
                int response = InAppBillingService.isBillingSupported(mContext.getPackageName());
                // Only RESULT_OK marks the helper ready; any other code is passed to the listener
                // as a failed IabResult, and later operations then fail checkSetupDone.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing is not available."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // flagStartAsync throws before anything is posted, so a refused call leaves the running
        // operation untouched.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // The first purchase that fails to parse ends the loop; the listener then gets
                    // the error result and an inventory that holds only the purchases parsed
                    // before it.
                    for (String json : InAppBillingService.getPurchases(mContext.getPackageName())) {
                        inventory.addPurchase(new Purchase(json));
                    }
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the owned items.");
                }
                logDebug("Inventory: " + result);
                // The flag is released before the listener runs, so the listener may start the
                // next operation; a requested disposal happens here, and the mDisposed check then
                // suppresses the callback.
                flagEndAsync();
                if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Asks the billing service to buy sku with extraData as the purchase's developer payload. Its
     * answer arrives, as the purchase screen's activity result, at handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Buying " + sku);
        // Both values must be stored before the posted handleActivityResult runs, because it
        // matches against them.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final Intent data = InAppBillingService.buy(mContext.getPackageName(), sku, extraData);
        // buy answers at once with an Intent; only a RESPONSE_CODE of RESULT_OK maps to
        // Activity.RESULT_OK, and a missing extra counts as IABHELPER_BAD_RESPONSE, so it maps to
        // RESULT_CANCELED.
        final int resultCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE) == BILLING_RESPONSE_RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The answer is delivered by this posted call instead of an activity result, so
                // act is never used.
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /** True when the result is the purchase's (the request code of launchPurchaseFlow); it is then handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no pending purchase, returns false and leaves the async flag
        // alone; a second delivery of the same result also returns false, since the listener has
        // already been cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRequestCode = -1;
        // State and flag are cleared before the callback so that the listener can start another
        // operation; if that releases a pending disposal, true is still returned but the listener
        // is not called.
        flagEndAsync();
        if (mDisposed) return true;

        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        // Success needs all three: an OK activity result, an OK response code and purchase data
        // that is present.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else {
            logDebug("Purchase not completed, response " + response);
            // An OK response without the other conditions, for example with RESULT_CANCELED, is
            // reported as USER_CANCELED, so a success code never comes with a null purchase; any
            // other response code is passed on unchanged.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
                    "Purchase not completed."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The purchase token names what is consumed; a null purchase throws here, on the
                // main thread.
                int response = InAppBillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
                IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
                logDebug(result.toString());
                flagEndAsync();
                if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** Disposes of the helper now, or when the running asynchronous operation ends. */
    public void disposeWhenFinished() {
        // While an operation runs, disposal is left to flagEndAsync, and that operation's listener
        // is then not called.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        // Clearing mSetupDone makes later operations fail checkSetupDone, and the null listener
        // makes a late activity result return false.
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) dispose();
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
