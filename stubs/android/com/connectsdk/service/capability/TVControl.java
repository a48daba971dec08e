package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's TVControl capability: the stand-in TV does not offer it. */
public interface TVControl {
}
