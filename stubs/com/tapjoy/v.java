// Stand-in for the offers/points SDK's TapjoySpendPointsNotifier (obfuscated name v).
package com.tapjoy;

public interface v {

    /** getSpendPointsResponse. */
    void b(String currencyName, int pointTotal);

    /** getSpendPointsResponseFailed. */
    void b(String error);
}
