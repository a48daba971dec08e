/** Stand-in for Connect SDK's ServiceCommandError: a failed command's code and message. */
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {

    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
