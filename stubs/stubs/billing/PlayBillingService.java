// Stand-in for Google Play's in-app billing service (the Play Store's
// com.android.vending.billing.IInAppBillingService, which com.android.billingclient's BillingClient
// binds to with the action com.android.vending.billing.InAppBillingService.BIND). Google Play is not
// here: this binder answers the client's calls, in the service's own protocol, as for a user who
// has paid nothing. Subscriptions are supported and the SKUs asked for are listed (the price is
// the one the SKU's id ends with, in USD), but nothing is owned and every purchase flow ends
// user-cancelled (an unlisted SKU: item unavailable). Only a test's own call (ownPurchase) puts a
// purchase there. It runs where the host registers it for that action (Robolectric's package
// manager, in the tests); where nothing is registered the client finds no billing service at all.
package stubs.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayBillingService extends Binder {

    public static final String PACKAGE = "com.android.vending";
    public static final String SERVICE = "com.android.vending.billing.InAppBillingService";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    // the service's response codes
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    // purchase JSON by purchase token: only ownPurchase (a test's call) adds to it
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    /** A test's own call: the account now owns a subscription to sku (as if bought elsewhere). */
    public synchronized void ownPurchase(String packageName, String sku, String purchaseToken, long purchaseTime) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.0000-" + purchaseToken)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken)
                    .put("autoRenewing", true)
                    .put("acknowledged", false);
            owned.put(purchaseToken, purchase);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Whether the purchase under this token was acknowledged through the billing client. */
    public synchronized boolean isAcknowledged(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        return purchase != null && purchase.optBoolean("acknowledged");
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        data.readString(); // the caller's package name
        switch (code) {
            case 1: // isBillingSupported(api, package, type)
                return replyInt(reply, isSupported(data.readString()));
            case 10: { // isBillingSupportedExtraParams(api, package, type, extras)
                String type = data.readString();
                readBundle(data);
                return replyInt(reply, isSupported(type));
            }
            case 2: { // getSkuDetails(api, package, type, skus)
                String type = data.readString();
                return replyBundle(reply, skuDetails(type, readBundle(data)));
            }
            case 901: { // getSkuDetailsExtraParams(api, package, type, skus, extras)
                String type = data.readString();
                Bundle skus = readBundle(data);
                readBundle(data);
                return replyBundle(reply, skuDetails(type, skus));
            }
            case 3: // getBuyIntent(api, package, sku, type, payload)
            case 8: { // getBuyIntentExtraParams(api, package, sku, type, payload, extras)
                String sku = data.readString();
                return replyBundle(reply, response(priceOf(sku) == null ? ITEM_UNAVAILABLE : USER_CANCELED));
            }
            case 4: // getPurchases(api, package, type, continuation)
            case 11: // getPurchasesExtraParams(api, package, type, continuation, extras)
                return replyBundle(reply, purchases(data.readString()));
            case 9: { // getPurchaseHistory(api, package, type, continuation, extras)
                Bundle history = purchases(data.readString());
                return replyBundle(reply, history);
            }
            case 5: // consumePurchase(api, package, token)
                return replyInt(reply, owned.remove(data.readString()) != null ? OK : ITEM_NOT_OWNED);
            case 12: // consumePurchaseExtraParams(api, package, token, extras)
                return replyBundle(reply, response(owned.remove(data.readString()) != null ? OK : ITEM_NOT_OWNED));
            case 902: { // acknowledgePurchaseExtraParams(api, package, token, extras)
                JSONObject purchase = owned.get(data.readString());
                if (purchase == null) {
                    return replyBundle(reply, response(ITEM_NOT_OWNED));
                }
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return replyBundle(reply, response(OK));
            }
            default: // the price change flow (801) and anything else
                return replyBundle(reply, response(BILLING_UNAVAILABLE));
        }
    }

    private static int isSupported(String type) {
        return "subs".equals(type) || "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /** The price a SKU's id ends with ("monthly_v5_9.99": 9.99), or null for none. */
    private static String priceOf(String sku) {
        if (sku == null) {
            return null;
        }
        String last = sku.substring(sku.lastIndexOf('_') + 1);
        return last.matches("\\d+(\\.\\d+)?") ? last : null;
    }

    private static Bundle skuDetails(String type, Bundle request) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = request == null ? null : request.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String price = priceOf(sku);
                if (price == null) {
                    continue;
                }
                try {
                    long micros = Math.round(Double.parseDouble(price) * 1_000_000d);
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", type)
                            .put("title", sku)
                            .put("description", sku)
                            .put("price", "$" + price)
                            .put("price_amount_micros", micros)
                            .put("price_currency_code", "USD")
                            .put("subscriptionPeriod", sku.startsWith("monthly") ? "P1M" : "P1Y")
                            .put("skuDetailsToken", "token-" + sku)
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle purchases(String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("subs".equals(type)) {
            for (JSONObject purchase : owned.values()) {
                skus.add(purchase.optString("productId"));
                purchases.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static boolean replyInt(Parcel reply, int value) {
        reply.writeNoException();
        reply.writeInt(value);
        return true;
    }

    private static boolean replyBundle(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
        return true;
    }
}
