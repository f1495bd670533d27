/*
 * Stand-in for the payment SDK of the recharge screen (a billing service that can't be had here):
 * a plain billing stand-in that reaches no payment service and answers every payment unpaid.
 */
package com.payment.sdk;

import android.app.Activity;

public class PayClient {

    public static final String PAID = "paid";
    public static final String UNPAID = "unpaid";

    public PayClient(Activity activity) {
    }

    /** Pays amount for the order; this stand-in answers UNPAID. */
    public String pay(String orderNo, String amount) {
        return UNPAID;
    }
}
