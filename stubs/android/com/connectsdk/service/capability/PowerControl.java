/** Stand-in for Connect SDK's PowerControl capability: the stand-in TV does not offer it. */
package com.connectsdk.service.capability;

/**
 * No methods or capability names, unlike Connect SDK's interface.
 */
public interface PowerControl {
}
