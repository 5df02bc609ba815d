/*
 * Holds a Disqus login result as plain mutable fields that are filled one at a time through
 * setters. Each field keeps Java's default, null or 0, until its setter runs, so a model read
 * before the login result is copied in gives a null token.
 */
package com.valdedor.homeshopping.model;

/**
 * The Disqus login returned by DisquisLoginActivity. Only the access token is read back.
 */
public class DisquisUserModel {
    private String username;
    /**
     * Like expiresIn, a long that stays 0 until set.
     */
    private long userId;
    private String accessToken;
    private long expiresIn;
    private String tokenType;
    private String state;
    private String scope;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns null until setAccessToken has been called.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
