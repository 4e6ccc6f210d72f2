/*
 * Holds the fields of an SMS request reply, filled only through setters; int fields left unset
 * read as 0 and message as null.
 */
package com.cyroto.shiqi.user.entity;

/**
 * The answer of the SMS call: result code, message, ticket and the code sent.
 */
public class SmsResponseEntity {

    /**
     * Compared by callers as the reply's status; 0 until set.
     */
    private int resultcode;
    private String message;
    private int ticket;
    private int verificationcode;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getVerificationcode() {
        return verificationcode;
    }

    public void setVerificationcode(int verificationcode) {
        this.verificationcode = verificationcode;
    }
}
