// Stand-in for the offers/points SDK's TapjoyVideoNotifier (obfuscated name ac).
package com.tapjoy;

public interface ac {

    /** videoReady. */
    void a();

    /** videoError. */
    void b(int statusCode);

    /** videoComplete. */
    void b();
}
