/*
 * Checks that take writes a PNG matching the decor view's width and height, and that take rejects
 * once the activity is destroyed.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class ScreenshotTest extends Host {
    @Test
    public void takeWritesAPngOfTheWindowAndRejectsWithNoActivity() throws Exception {
        launch();
        Screenshot screenshot = module("Screenshot");
        BufferedImage png = ImageIO.read(new File((String) call(screenshot::take).value));
        View window = activity.get().getWindow().getDecorView();
        assertEquals(window.getWidth(), png.getWidth());
        assertEquals(window.getHeight(), png.getHeight());

        // Destroying the activity clears the context's current activity, which is the case that
        // makes take reject.
        activity.pause().stop().destroy();
        assertNotNull(call(screenshot::take).error);
    }
}
