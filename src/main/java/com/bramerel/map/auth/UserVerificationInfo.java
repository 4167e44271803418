/*
 * Holds a token and its expiry time in epoch milliseconds, and counts the token as expired five
 * minutes early.
 */
package com.bramerel.map.auth;

public class UserVerificationInfo {

    //300000
    private static final long DIFF_TIME = 5 * 60 * 1000L; //允许差值，避免时间偏差过于大

    private String idToken;

    private long expireTime;

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpire() {
        // For example, with expiry at 600000 ms and the clock at 360000 ms, 240000 is less than
        // 300000, so the token counts as expired; an expireTime left at 0 also counts as expired.
        return expireTime - System.currentTimeMillis() < DIFF_TIME;
    }
}
