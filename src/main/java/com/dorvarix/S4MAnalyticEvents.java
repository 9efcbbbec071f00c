/*
 * Copies the fields of a purchase or subscription object into the caller's map of request
 * parameters, each under its constant key and turned into text with String.valueOf; the caller
 * owns the map and sends it. Both public methods go through put, so a null field never adds a key
 * and never overwrites one already in the map.
 */
package com.dorvarix;

import com.dorvarix.model.S4MPurchaseDataObject;
import com.dorvarix.model.S4MSubscriptionDataObject;
import com.dorvarix.services.S4MAnalyticConstants;

import java.util.HashMap;

/**
 * Puts the parameters of the purchase and subscription events; unset values are left out.
 */
public class S4MAnalyticEvents {

    /**
     * String.valueOf gives an enum its name and a Float Java's usual form, so a price of 4.5f is
     * put as "4.5".
     */
    private static void put(HashMap<String, String> headersParams, String key, Object value) {
        if (value != null) {
            headersParams.put(key, String.valueOf(value));
        }
    }

    /**
     * purchase must not be null, because its getters are called without a check.
     */
    public static void initPurchaseTracking(HashMap<String, String> headersParams, S4MPurchaseDataObject purchase) {
        put(headersParams, S4MAnalyticConstants.ED_CONFIG_PURCAHSE_TYPE, purchase.getPurchaseType());
        put(headersParams, S4MAnalyticConstants.EF_CONFIG_PURCAHSE_PRICE, purchase.getPurchasePrice());
        put(headersParams, S4MAnalyticConstants.EC_CONFIG_PURCAHSE_CURRENCY, purchase.getPurchaseCurrency());
        put(headersParams, S4MAnalyticConstants.EE_CONFIG_PURCAHSE_PRODUCTS, purchase.getPurchaseDescription());
        put(headersParams, S4MAnalyticConstants.EV_CONFIG_PAYMENT_TYPE, purchase.getPaymentType());
        put(headersParams, S4MAnalyticConstants.EW_CONFIG_CREDITS, purchase.getPurchaseCredits());
        put(headersParams, S4MAnalyticConstants.EX_CONFIG_PROMO_CODE, purchase.getPromoCode());
        put(headersParams, S4MAnalyticConstants.EY_CONFIG_PRICE_GIFT_VOUCHER, purchase.getPriceVoucher());
        put(headersParams, S4MAnalyticConstants.EZ_CONFIG_CREDITS_GIFT_VOUCHER, purchase.getCreditVoucher());
        // Both this method and initSubscriptionTracking write the same JSON key, so on a shared
        // map the later call wins when its value is set.
        put(headersParams, S4MAnalyticConstants.UZ_CONFIG_JSON_DATA, purchase.getJsonData());
    }

    /**
     * A null subscription puts nothing.
     */
    public static void initSubscriptionTracking(HashMap<String, String> headersParams, S4MSubscriptionDataObject subscription) {
        if (subscription != null) {
            put(headersParams, S4MAnalyticConstants.EQ_CONFIG_SUBSCRIPTION_LABEL, subscription.getLabel());
            put(headersParams, S4MAnalyticConstants.UZ_CONFIG_JSON_DATA, subscription.getJsonData());
        }
    }
}
