// Stand-in for a sign-in result's status: its message.
package com.google.android.gms.common.api;

public class Status {

    private final String message;

    public Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }
}
