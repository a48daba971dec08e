package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's TextInputControl capability: the stand-in TV does not offer it. */
public interface TextInputControl {
}
