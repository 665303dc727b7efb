/*
 * Chains put calls onto a single Bundle. Each put returns the builder, and toBundle returns that
 * same Bundle rather than a copy, so a later put still changes it.
 */
package com.zenradex.core.util;

import android.os.Bundle;

public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
