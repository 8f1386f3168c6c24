/*
 * Checks that launching MainActivity registers exactly five native modules, in the host's order:
 * LessonAssets, Recorder, Shake, Screenshot, RNConfig.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class StartTest extends Host {
    @Test
    public void launchingMainActivityRegistersTheFiveModules() {
        launch();
        assertEquals(Arrays.asList("LessonAssets", "Recorder", "Shake", "Screenshot", "RNConfig"),
                new ArrayList<>(host.getNativeModules().keySet()));
    }
}
