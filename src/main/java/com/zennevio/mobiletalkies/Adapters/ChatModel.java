package com.zennevio.mobiletalkies.Adapters;

/**
 * One chat message. sender is the user's id for the user's own messages and "admin" for replies.
 */
public class ChatModel {
    String message;
    String sender;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
