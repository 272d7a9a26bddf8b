// Stand-in for the offers/points SDK's TapjoyNotifier (obfuscated name u).
package com.tapjoy;

public interface u {

    /** getUpdatePoints. */
    void a(String currencyName, int pointTotal);

    /** getUpdatePointsFailed. */
    void a(String error);
}
