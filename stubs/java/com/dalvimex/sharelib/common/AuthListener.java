/*
 * Stand-in for the sign-in callback of the maker's sharing library, which can't be had here.
 */
package com.dalvimex.sharelib.common;

public interface AuthListener {
    void onAuthSucceed();

    void onAuthFail(String error);
}
