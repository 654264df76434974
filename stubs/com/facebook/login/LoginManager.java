/*
 * Stand-in for the Facebook SDK's LoginManager, written for this project: a plain stand-in of the
 * sign-in SDK's login manager.
 */
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** No Facebook session is ever opened here, so there is nothing to end. */
    public void logOut() {
    }
}
