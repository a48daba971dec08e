package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

/** Stand-in for Connect SDK's ResponseListener: the answer to a command, on the main looper. */
public interface ResponseListener<T> {

    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
