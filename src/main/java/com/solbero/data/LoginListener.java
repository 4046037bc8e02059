package com.solbero.data;

/**
 * For a login a listener is needed.
 */
public interface LoginListener
{
    /**
     * Called when a login completes. onLoginFailed reports the failure case.
     */
    public void onLoginEnded();

    public void onLoginFailed();
}
