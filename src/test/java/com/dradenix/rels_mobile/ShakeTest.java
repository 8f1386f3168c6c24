/*
 * Feeds accelerometer readings 100 ms apart and checks that only a burst of strong readings emits
 * one deviceShaken.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShakeTest extends Host {
    @Test
    public void aShakeEmitsDeviceShakenAndGentleMovesDoNot() {
        launch();
        for (int i = 0; i < 5; i++) {
            accel(0, 0, 9.8f);
            accel(3, 2, 15);
        }
        assertEquals(0, events("deviceShaken").size());

        for (int i = 0; i < 2; i++) {
            // These readings stray 20.2 and 10.2 from gravity, above 9.81, so four of them within
            // 400 ms make one shake.
            accel(0, 0, 30);
            accel(0, 0, -20);
        }
        assertEquals(1, events("deviceShaken").size());
    }
}
