package com.connectsdk.service.capability;

/** Stand-in for Connect SDK's PlaylistControl capability: the stand-in TV does not offer it. */
public interface PlaylistControl {
}
