package com.bramerel.map.auth.user;

/**
 * What the SDK signs in with: the app's id and secret (manifest meta-data), the signing
 * certificate's SHA-1 and the package name.
 */
public class UserVerificationRequest {
    private String appId;
    private String secret;
    private String sha1;
    private String packageName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
