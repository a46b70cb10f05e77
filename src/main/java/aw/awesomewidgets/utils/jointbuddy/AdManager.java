/*
 * Routes rewards from several offer-wall and ad SDKs (Cyvenor, Tapjoy, SponsorPay) and an in-app
 * billing helper into one coin balance and premium state. That state is kept in ActivityHelper's
 * shared preferences. Every coin reward path ends in addCoins, which adds to "acc", commits, and
 * calls unlockLevels to set the level flags l1 to l4 from the new balance; a premium purchase goes
 * through grantPremium instead. The single static instance is the callback object for the SDKs, so
 * setup, inventory query and purchase all share its billing fields billingHelper, purchasing and
 * setupFailed. launchPurchase needs initBilling to have run, and most methods need
 * ActivityHelper's activity, context, preferences and editor to be set.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import aw.awesomewidgets.jointbuddy.R;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.directtap.DirectTap;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDailyRewardAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.holoeverywhere.widget.Toast;

/**
 * Implements the Cyvenor reward listener and six Tapjoy notifier interfaces, so this one object
 * can be passed as the callback to every SDK call below.
 */
public class AdManager implements net.cyvenor.sdk.RewardListener, TapjoyAwardPointsNotifier,
        TapjoyDailyRewardAdNotifier, TapjoyEarnedPointsNotifier,
        TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyVideoNotifier {

    /**
     * Created eagerly; because the billing flags are instance fields, every caller shares one
     * billing state through this object.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Passed to CyvenorSdk.start in initCyvenor, together with this object as the reward listener.
     */
    private static final String CYVENOR_MEDIA_ID = "YOUR_CYVENOR_MEDIA_ID";

    private static final String CYVENOR_SECRET_KEY = "YOUR_CYVENOR_SECRET_KEY";

    private static final String CYVENOR_PUBLISHER_ID = "YOUR_CYVENOR_PUBLISHER_ID";


    /**
     * Adds newCoins to the stored balance under "acc" (0 when absent), then re-evaluates the level
     * flags; e.g. a balance of 15 plus 10 gives 25, which sets l1. A negative argument lowers the
     * balance, and a sum past Integer.MAX_VALUE wraps to a negative value.
     */
    public void addCoins(int newCoins) {
        int currentBalance = ActivityHelper.preferences.getInt("acc", 0);
        ActivityHelper.editor.putInt("acc", currentBalance + newCoins);
        // The commit must come before unlockLevels, which reads "acc" from preferences rather than
        // from the editor and would otherwise not see the new balance.
        ActivityHelper.editor.commit();
        unlockLevels();
    }

    /**
     * Sent as the user and reward identifiers with every offer-wall request in loadCyvenorOffers.
     */
    private String userId = "USER0000";
    private String rewardId = "REWARD01";

    /**
     * Receives the Cyvenor status messages and discards them; nothing is written anywhere.
     */
    public void log(String string) {
    }

    @Override
    public boolean onRewardDelivered(int reward, net.cyvenor.sdk.DeliveryResult result) {
        boolean deliveryResult = true;
        log("Success: " + reward + " " + result.getMessage());

        addCoins(reward);

        showToast("You've just earned  " + reward + " coins from Cyvenor");


        return deliveryResult;
    }

    @Override
    public boolean onDeliveryFailed(net.cyvenor.sdk.DeliveryResult result) {
        log("Fail: " + result.getMessage());
        return true;
    }

    /**
     * Starts the SDK on the current activity; any exception is printed and swallowed, so callers
     * carry on without Cyvenor if the start fails.
     */
    public void initCyvenor() {
        try {
            net.cyvenor.sdk.CyvenorSdk.start(ActivityHelper.getActivity(), this, CYVENOR_MEDIA_ID, CYVENOR_SECRET_KEY, CYVENOR_PUBLISHER_ID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        Toast.makeText(ActivityHelper.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the SDK again on every call, then opens the offer wall; rewards arrive later through
     * onRewardDelivered.
     */
    public void loadCyvenorOffers() {
        try {
            initCyvenor();
            net.cyvenor.sdk.CyvenorSdk.showOfferWall(ActivityHelper.getActivity(),
                    userId, rewardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from refresh go to log and the stack trace; they never reach the caller.
     */
    public void refreshCyvenor() {
        log("Cyvenor Refreshing");
        try {
            net.cyvenor.sdk.CyvenorSdk.refresh();
        } catch (Exception e) {
            log("Refresh Error " + e);
            e.printStackTrace();
        }
    }


    /**
     * Connects with SDK logging turned off, then registers this object for earned-point callbacks
     * on the connect instance that shutdownTapjoy and the point callbacks also use.
     */
    public void initTapjoy() {
        Hashtable<String, String> flags = new Hashtable<String, String>();
        flags.put("enable_logging", "false");

        String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
        String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";

        TapjoyConnect.requestTapjoyConnect(ActivityHelper.getContext(),
                TAPJOY_APP_ID,
                TAPJOY_SECRET_KEY,
                flags);


        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
    }

    @Override
    public void earnedTapPoints(int pointsEarned) {
        if (pointsEarned > 0)
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointsEarned, this);
    }

    public void shutdownTapjoy() {
        TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
    }

    @Override
    public void getAwardPointsResponse(String pointName, int pointTotal) {
    }


    @Override
    public void getAwardPointsResponseFailed(String errorStr) {
    }


    /**
     * Shows the daily reward ad as soon as the SDK reports that one is available.
     */
    @Override
    public void getDailyRewardAdResponse() {
        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
    }


    @Override
    public void getDailyRewardAdResponseFailed(int statusCode) {
    }


    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        addCoins(pointTotal);
        showToast("You've just earned  " + pointTotal + " coins from Tapjoy");

    }


    @Override
    public void getSpendPointsResponseFailed(String errorStr) {
    }


    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        if (pointTotal > 0) {
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
        }
    }


    @Override
    public void getUpdatePointsFailed(String error) {
    }


    @Override
    public void videoComplete() {
    }


    @Override
    public void videoError(int statusCode) {
    }


    @Override
    public void videoStart() {
    }


    /**
     * Null until initBilling runs and again after disposeBilling; queryInventory checks for null,
     * while launchPurchase calls it directly.
     */
    public IabHelper billingHelper = null;

    /**
     * Creates the helper and starts setup. If the setup listener sees result.b() true while an
     * activity and the helper exist, it queries the inventory; if result.b() is false, setupFailed
     * is set, which blocks later queries and purchases.
     */
    public void initBilling() {

        String base64 = "YOUR_BASE64_PUBLIC_KEY";

        billingHelper = new IabHelper(ActivityHelper.getContext(),
                base64);

        billingHelper.a(false);

        billingHelper.a(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void a(final IabResult result) {
                // Clears the shared flag so the queryInventory call just below is not blocked by
                // it.
                purchasing = false;
                if (result.b()) {
                    if (ActivityHelper.getActivity() != null && billingHelper != null) {
                        queryInventory();
                    }
                } else {
                    setupFailed = true;
                }
            }
        });
    }

    /**
     * Setting the field to null makes later queryInventory calls and a pending setup callback skip
     * their work.
     */
    public void disposeBilling() {
        if (billingHelper != null) {
            billingHelper.a();
        }
        billingHelper = null;
    }

    /**
     * Set only by a failed setup and not reset anywhere in this class, so queries and purchases
     * stay disabled for the life of this instance.
     */
    private boolean setupFailed = false;
    // set while a billing request is in progress
    private boolean purchasing = false;

    /**
     * Requests details for the "premium" SKU. It runs only when a helper exists, setup did not
     * fail and no other request holds the purchasing flag; otherwise the call does nothing.
     */
    public void queryInventory() {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add("premium");
        if (billingHelper != null) {
            if (!setupFailed) {
                if (!purchasing) {
                    try {
                        billingHelper.a(true,
                                additionalSkuList,
                                inventoryListener);
                        // The flag is set once the request has started and is cleared by the
                        // listener when the query finishes; a thrown exception clears it here so
                        // later queries can still run.
                        purchasing = true;
                    } catch (Exception ignored) {
                        purchasing = false;
                    }
                }
            }
        }
    }


    /**
     * Clears purchasing first on every result. Then, only while an activity is present and both
     * arguments are non-null, it stores the SKU's string under "premium" and calls grantPremium
     * when inventory.b("premium") is true.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void a(IabResult result,
                                     Inventory inventory) {
                    purchasing = false;
                    if (ActivityHelper.getActivity() != null) {
                        if (result != null && inventory != null) {
                            if (inventory.a("premium") != null) {
                                ActivityHelper.editor.putString("premium", inventory.a("premium").b());
                            }
                            // Commits whatever the shared editor holds, even when nothing was put
                            // above.
                            ActivityHelper.editor.commit();
                            if (inventory.b("premium")) {
                                grantPremium();
                            }
                        }
                    }
                }
            };

    /**
     * Starts the purchase flow only when setup has not failed and no request is running. The flag
     * is set before the call, so a second tap is ignored until purchaseListener clears it.
     */
    public void launchPurchase() {
        Log.e("Purchase", "is " + purchasing);
        if (!setupFailed) {
            if (!purchasing) {
                purchasing = true;
                billingHelper.a(ActivityHelper.getActivity(),
                        "premium", 111, purchaseListener,
                        "YOUR_DEVELOPER_PAYLOAD");
            }
        }
    }

    /**
     * Clears the flag on every completion and grants premium only when result.b() is true.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void a(IabResult result, Purchase info) {
            Log.e("Asyn", "is " + purchasing);
            purchasing = false;

            if (result.b()) {
                grantPremium();
            }


        }


    };

    /**
     * Follows the same pattern as purchaseListener, but also requires the purchase's b() to equal
     * "premium" before granting.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void a(Purchase purchase, IabResult result) {
            purchasing = false;
            if (result.b() && purchase.b().equals("premium")) {
                grantPremium();
            }
        }
    };

    /**
     * Runs its body once, guarded by the "pm" flag, so repeat calls from the query, purchase or
     * consume listener change nothing. The first call sets the balance to 1000, replacing it
     * rather than adding to it, unlocks l1 to l4 and thanks the user by app name.
     */
    public void grantPremium() {
        if (!ActivityHelper.preferences.getBoolean("pm", false)) {

            ActivityHelper.editor.putBoolean("pm", true);
            ActivityHelper.editor.putInt("acc", 1000);
            ActivityHelper.editor.putBoolean("l1", true);
            ActivityHelper.editor.putBoolean("l2", true);
            ActivityHelper.editor.putBoolean("l3", true);
            ActivityHelper.editor.putBoolean("l4", true);
            ActivityHelper.editor.commit();

            // Reads the app name through the current activity's resources, so an activity must be
            // set here.
            showToast("Thank You For Purchasing " + ActivityHelper.getActivity().getResources().getString(R.string.app_name) + "!");
        }
    }

    /**
     * Maps the balance to level flags by threshold: 20 sets l1, 30 adds l2, 50 adds l3 and 99 adds
     * l4; e.g. 35 sets l1 and l2. Flags are only ever set true here, never cleared, and a missing
     * "acc" reads as 5, which is below every threshold.
     */
    public void unlockLevels() {
        int acc = ActivityHelper.preferences.getInt("acc", 5);
        if (acc >= 99) {
            ActivityHelper.editor.putBoolean("l1", true);
            ActivityHelper.editor.putBoolean("l2", true);
            ActivityHelper.editor.putBoolean("l3", true);
            ActivityHelper.editor.putBoolean("l4", true);
        } else if (acc >= 50) {
            ActivityHelper.editor.putBoolean("l1", true);
            ActivityHelper.editor.putBoolean("l2", true);
            ActivityHelper.editor.putBoolean("l3", true);
        } else if (acc >= 30) {
            ActivityHelper.editor.putBoolean("l1", true);
            ActivityHelper.editor.putBoolean("l2", true);
        } else if (acc >= 20) {
            ActivityHelper.editor.putBoolean("l1", true);
        }
        ActivityHelper.editor.commit();
    }

    /**
     * Starts SponsorPay with the TelephonyManager device ID as the user identifier; this needs a
     * live activity and the phone-state permission.
     */
    public void initSponsorPay() {
        com.sponsorpay.sdk.android.SponsorPay.start(
                "YOUR_SPONSORPAY_APP_ID",
                ((TelephonyManager) ActivityHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),
                "YOUR_SPONSORPAY_SECURITY_TOKEN",
                ActivityHelper.getContext());
    }

    /**
     * Opens the offer wall for a result, which returns to the activity's onActivityResult with
     * request code 255; coins arrive separately through initSponsorPayRewards.
     */
    public void openSponsorPayOffers() {
        Intent offerWallIntent = com.sponsorpay.sdk.android.publisher.SponsorPayPublisher
                .getIntentForOfferWallActivity(ActivityHelper.getContext(), Boolean.valueOf(true));

        ActivityHelper.getActivity().startActivityForResult(offerWallIntent, 255);
    }

    /**
     * Asks the currency server for new coins once per call. Only a positive delta is credited and
     * toasted, and server errors are ignored; the library's own success notification is switched
     * off, so the toast is the only message.
     */
    public void initSponsorPayRewards() {
        com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener currencyDeliveringListener = new com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener() {

            @Override
            public void onSPCurrencyServerError(com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse result) {

            }

            @Override
            public void onSPCurrencyDeltaReceived(com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse offer) {
                if ((int) offer.getDeltaOfCoins() > 0) {
                    addCoins((int) offer.getDeltaOfCoins());
                    showToast("You've just earned  " + (int) offer.getDeltaOfCoins() + " coins from SponsorPay");
                }
            }
        };

        com.sponsorpay.sdk.android.publisher.SponsorPayPublisher
                .displayNotificationForSuccessfullCoinRequest(false);

        com.sponsorpay.sdk.android.publisher.SponsorPayPublisher
                .requestNewCoins(ActivityHelper.getContext(), currencyDeliveringListener);

    }

    public void initAdsSdk() {
        com.telvivan.Exchanger.showAd(ActivityHelper.getActivity(), "YOUR_AD_APP_KEY", 1, false);
    }

    /**
     * Users who have unlocked l1 skip the finish-screen ad and the activity simply finishes; all
     * other users see the ad.
     */
    public void showInterstitialAd() {
        if (!ActivityHelper.preferences.getBoolean("l1", false))
            com.telvivan.Exchanger.showFinishScreen2(ActivityHelper.getActivity(), null, true);
        else
            ActivityHelper.getActivity().finish();

    }


    /**
     * Starts DirectTap on the current activity with test mode turned off.
     */
    public void startDirectTap() {
        new DirectTap.Starter(ActivityHelper.getActivity(), "YOUR_DIRECTTAP_APP_ID")
                .setTestMode(false)
                .start();

    }
}
