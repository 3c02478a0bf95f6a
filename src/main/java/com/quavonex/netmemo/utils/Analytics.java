/*
 * Static wrappers that log two fixed Firebase Analytics events, recording completed and premium
 * purchase started, with parameters supplied by the caller; the caller owns the FirebaseAnalytics
 * instance.
 */
package com.quavonex.netmemo.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

public class Analytics {

    /**
     * Renaming either constant logs the event under a new name.
     */
    private static final String EVENT_RECORDING_COMPLETED = "recording_completed";
    private static final String EVENT_BUY_PREMIUM_INITIATED = "buy_subscription_initiated";

    public static void logBuyPremiumInitiated(FirebaseAnalytics mFirebaseAnalytics, Bundle params) {
        Timber.d("logBuyPremiumInitiated()");
        mFirebaseAnalytics.logEvent(EVENT_BUY_PREMIUM_INITIATED, params);
    }

    public static void logRecordingCompleted(FirebaseAnalytics mFirebaseAnalytics, Bundle params) {
        Timber.d("logRecordingCompleted()");
        mFirebaseAnalytics.logEvent(EVENT_RECORDING_COMPLETED, params);
    }

}
