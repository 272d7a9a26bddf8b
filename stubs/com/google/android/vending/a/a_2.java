// Stand-in for the Play licensing library's AESObfuscator (obfuscated name a_2).
package com.google.android.vending.a;

public class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
