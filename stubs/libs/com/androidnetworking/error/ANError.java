/* Stand-in for the Fast Android Networking library's error: the answer's body, if any, and a message. */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;

    public ANError(String errorBody, String message) {
        super(message);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
