/*
 * Base reply type; success stays false unless the JSON sets it.
 */
package com.zenradex.core.web;

public class ServiceResult {
    private boolean success;

    public boolean isSuccessful() {
        return success;
    }
}
