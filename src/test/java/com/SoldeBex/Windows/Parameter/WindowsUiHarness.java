package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.log.ExceptionLog;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shared steps for the Windows UI tests under Xvfb: run on the event thread, show a component in a
 * frame, and send the key and mouse events a user would make.
 */
public final class WindowsUiHarness {

	public interface Step { void run() throws Exception; }

	private static final List<JFrame> frames = new ArrayList<>();

	private WindowsUiHarness() {}

	/** Runs the step on the event thread and rethrows what it threw. */
	public static void edt(Step step) throws Exception {
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { step.run(); } catch (Throwable t) { thrown.set(t); }
		});
		Throwable t = thrown.get();
		if (t instanceof Exception) throw (Exception) t;
		if (t instanceof Error) throw (Error) t;
	}

	/** Puts the component in a packed, visible frame (call on the event thread). */
	public static JFrame show(JComponent c) {
		JFrame frame = new JFrame(c.getClass().getSimpleName());
		frame.getContentPane().add(c);
		frame.pack();
		frame.setLocation(0, 0);
		frame.setVisible(true);
		frames.add(frame);
		return frame;
	}

	/** Disposes every frame shown so far. */
	public static void disposeAll() throws Exception {
		edt(() -> { for (JFrame f : frames) f.dispose(); frames.clear(); });
	}

	/** Types the text key by key into the component, as the keyboard would. */
	public static void type(Component c, String text) {
		for (char ch : text.toCharArray())
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, ch));
	}

	/** Presses and releases one key. */
	public static void press(Component c, int keyCode, char keyChar) {
		long now = System.currentTimeMillis();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, keyCode, keyChar));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, keyCode, keyChar));
	}

	/**
	 * Enter in a text field. The field's accept action (bound to Enter) only runs for the focused
	 * text component, so the call it makes, postActionEvent, is made here directly.
	 */
	public static void enter(JTextField field) {
		field.postActionEvent();
	}

	/** Left click at (x, y) in the component's coordinates. */
	public static void click(Component c, int x, int y) {
		long now = System.currentTimeMillis();
		int down = InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, down, x, y, 1, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Number of exceptions ExceptionLog has counted so far. */
	public static int errors() {
		return ExceptionLog.getInstance().getTotalCount();
	}
}
