package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's Launcher capability: the stand-in TV does not offer it. */
public interface Launcher {
}
