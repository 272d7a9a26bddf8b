// Stand-in for the in-app billing v1 sample's ResponseCode (obfuscated name i).
package com.android.billing;

public enum i {
    RESULT_OK,
    RESULT_USER_CANCELED
}
