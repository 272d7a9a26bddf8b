// Stand-in for the Play licensing library's ServerManagedPolicy (obfuscated name u): it never grants access.
package com.google.android.vending.a;

import android.content.Context;

public class u {

    /**
     * Ignores both arguments, which the library's ServerManagedPolicy uses to keep its saved
     * licence state.
     */
    public u(Context context, a_2 obfuscator) {
    }
}
