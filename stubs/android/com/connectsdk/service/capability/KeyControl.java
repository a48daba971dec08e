package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's KeyControl capability: the stand-in TV does not offer it. */
public interface KeyControl {
}
