/*
 * Declares a single no-argument callback with no return value for running an action.
 */
package com.quatatec.credit.view;

public interface ActionCallback {

    public void invoke();

}
