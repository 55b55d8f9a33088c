/*
 * Holds a base64 public key string and the subscription product ids for purchase.
 */
package com.brarono.mediahound.utils;

public class Constants {

    public static final String base64EncodedPublicKey =  "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String[] SKUS_SUBSCRIPTIONS = new String[] {
            "mh_sub_intro"
    };
}
