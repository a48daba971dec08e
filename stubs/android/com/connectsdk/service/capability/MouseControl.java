package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's MouseControl capability: the stand-in TV does not offer it. */
public interface MouseControl {
}
