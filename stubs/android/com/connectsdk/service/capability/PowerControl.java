package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's PowerControl capability: the stand-in TV does not offer it. */
public interface PowerControl {
}
