// Stand-in for the Appodeal SDK, which no registry here serves: keeps the ad user id.
package com.appodeal.ads;

public class UserSettings {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }
}
