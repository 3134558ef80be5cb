/*
 * A single flag filled from the reply; no other state is kept.
 */
package com.quatatec.location.dto;

/**
 * The backend's answer to checkUser (api/vl/checkUser): whether the user may still mock locations.
 */
public class UserState {
    public boolean valid;
}
