/*
 * Launches the app and expects RNConfig's constants to be exactly the package id, version name 1.0
 * and the Integer version code 1.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class RNConfigTest extends Host {
    @Test
    public void constantsAreTheManifestsBuildValues() {
        launch();
        assertEquals(Map.of("applicationId", "com.dradenix.rels_mobile", "versionName", "1.0", "versionCode", 1),
                ((RNConfig) module("RNConfig")).getConstants());
    }
}
