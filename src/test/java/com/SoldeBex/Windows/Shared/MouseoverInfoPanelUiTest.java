package com.SoldeBex.Windows.Shared;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Mouse-over panel (MouseoverInfoPanel) shown under Xvfb and read back from the screen. */
class MouseoverInfoPanelUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void placeholderIsPaintedAtTheTrackedPosition() throws Exception {
		MouseoverInfoPanel panel = new MouseoverInfoPanel();
		Point origin = new Point();
		int before = errors();
		edt(() -> {
			show(panel);
			assertTrue(panel.isShowing());
			assertEquals(new Dimension(400, 300), panel.getSize());
			origin.setLocation(panel.getLocationOnScreen());
			panel.setMouseX(100);
			panel.setMouseY(150);
			panel.repaint();
		});
		Rectangle first = inkOnScreen(origin, 100);
		assertTextAt(first, 100, 150);

		edt(() -> {
			panel.setMouseX(250);
			panel.setMouseY(80);
			panel.repaint();
		});
		Rectangle moved = inkOnScreen(origin, 250);
		assertTextAt(moved, 250, 80);
		assertEquals(first.getSize(), moved.getSize());
		assertEquals(before, errors());
	}

	/** The text starts at x and sits on the baseline y. */
	private static void assertTextAt(Rectangle ink, int x, int y) {
		assertNotNull(ink);
		assertTrue(ink.x >= x && ink.x <= x + 3, "left edge " + ink);
		assertTrue(ink.y + ink.height >= y - 1 && ink.y + ink.height <= y + 2, "baseline " + ink);
		assertTrue(ink.width > 10 && ink.height > 5, "size " + ink);
	}

	/**
	 * Bounding box of the dark pixels inside the panel's 1-pixel border, captured from the screen;
	 * retried until the paint has reached the screen and starts near the expected x.
	 */
	private static Rectangle inkOnScreen(Point origin, int expectX) throws Exception {
		Robot robot = new Robot();
		Rectangle ink = null;
		for (int attempt = 0; attempt < 20; attempt++) {
			robot.waitForIdle();
			Toolkit.getDefaultToolkit().sync();
			BufferedImage img = robot.createScreenCapture(new Rectangle(origin.x, origin.y, 400, 300));
			ink = null;
			for (int py = 2; py < 298; py++)
				for (int px = 2; px < 398; px++) {
					int rgb = img.getRGB(px, py);
					int sum = ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
					if (sum < 300) {
						Rectangle dot = new Rectangle(px, py, 1, 1);
						ink = ink == null ? dot : ink.union(dot);
					}
				}
			if (ink != null && Math.abs(ink.x - expectX) < 5) return ink;
			Thread.sleep(100);
		}
		return ink;
	}
}
