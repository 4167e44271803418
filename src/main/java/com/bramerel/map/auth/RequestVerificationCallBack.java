package com.bramerel.map.auth;

/**
 * Answer of an asynchronous sign-in.
 */
public interface RequestVerificationCallBack {
    void onSuccess(UserVerificationInfo userVerificationInfo);

    void onFail(Exception e);
}
