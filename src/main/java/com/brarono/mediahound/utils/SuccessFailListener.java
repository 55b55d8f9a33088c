/*
 * Two-outcome callback; either branch receives its result as an untyped Object.
 */
package com.brarono.mediahound.utils;

public interface SuccessFailListener {
    void success(Object obj);
    void failure(Object obj);
}
