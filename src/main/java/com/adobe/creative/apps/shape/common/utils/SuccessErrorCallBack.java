package com.adobe.creative.apps.shape.common.utils;

/**
 * Outcome of a file write or image save.
 */
public interface SuccessErrorCallBack {
    void onSuccess();

    void onError();
}
