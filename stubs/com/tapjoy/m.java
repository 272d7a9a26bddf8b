// Stand-in for the offers/points SDK's TapjoyEarnedPointsNotifier (obfuscated name m).
package com.tapjoy;

public interface m {

    /** earnedTapPoints. */
    void a(int amount);
}
