// Stand-in for the Play licensing library's ServerManagedPolicy (obfuscated name u): it never grants access.
package com.google.android.vending.a;

import android.content.Context;

public class u {

    private final Context context;
    private final a_2 obfuscator;

    public u(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
