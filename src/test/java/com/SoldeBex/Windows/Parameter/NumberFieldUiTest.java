package com.SoldeBex.Windows.Parameter;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Validated number fields (TextFieldInt, TextFieldDouble) shown under Xvfb. */
class NumberFieldUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void typedTextIsFlaggedAndClampedIntoRange() throws Exception {
		List<String> heard = new ArrayList<>();
		TextFieldBase.TextFieldListener listener = new TextFieldBase.TextFieldListener() {
			@Override public void onValueCommitted(TextFieldBase source, boolean isValid) { heard.add("commit " + source.getText()); }
			@Override public void onTextEdited(TextFieldBase source, boolean isValid) { heard.add("edit " + source.getText()); }
		};
		int before = errors();
		edt(() -> {
			TextFieldInt count = new TextFieldInt();
			TextFieldDouble ratio = new TextFieldDouble();
			JPanel panel = new JPanel();
			panel.add(count);
			panel.add(ratio);
			show(panel);
			assertTrue(count.isShowing() && ratio.isShowing());
			count.setRange(0, 10);
			count.addListener(listener);

			count.selectAll();
			type(count, "11");
			assertFalse(count.checkValid());
			assertEquals(Color.red, count.getForeground());
			assertEquals("Outside of range", count.getErrorMessage());
			assertEquals("edit 11", heard.get(heard.size() - 1));

			// The first clamp writes its argument; later ones clamp what was typed.
			assertEquals(3, count.clamp(3));
			assertEquals("3", count.getText());
			assertEquals(Color.black, count.getForeground());
			count.selectAll();
			type(count, "11");
			assertEquals(10, count.clamp(3));
			assertEquals("10", count.getText());
			enter(count);
			assertEquals("commit 10", heard.get(heard.size() - 1));

			ratio.selectAll();
			type(ratio, "abc");
			assertFalse(ratio.checkValid());
			assertEquals("Failed to parse double", ratio.getErrorMessage());
			assertEquals(Color.red, ratio.getForeground());
		});
		assertEquals(before, errors());
	}

	@Test
	void emptyFieldsRangesAndUnsyncedEnter() throws Exception {
		List<String> heard = new ArrayList<>();
		TextFieldBase.TextFieldListener listener = new TextFieldBase.TextFieldListener() {
			@Override public void onValueCommitted(TextFieldBase source, boolean isValid) { heard.add("commit"); }
			@Override public void onTextEdited(TextFieldBase source, boolean isValid) { heard.add("edit"); }
		};
		edt(() -> {
			TextFieldInt count = new TextFieldInt();
			TextFieldDouble ratio = new TextFieldDouble();
			JPanel panel = new JPanel();
			panel.add(count);
			panel.add(ratio);
			show(panel);
			count.addListener(listener);

			// Enter before any value is synced fires no commit.
			enter(count);
			assertTrue(heard.isEmpty());

			// Deleting the last digit leaves an empty field, which is flagged.
			count.setCaretPosition(1);
			press(count, KeyEvent.VK_BACK_SPACE, '\b');
			assertEquals("", count.getText());
			assertEquals(List.of("edit"), heard);
			assertFalse(count.checkValid());
			assertEquals("Failed to parse integer", count.getErrorMessage());
			type(count, "2.5");
			assertEquals("Failed to parse integer", count.getErrorMessage());

			// Without a range any number is valid; a range set later flags the text at once
			// for the int field, and at the next check for the double field.
			ratio.selectAll();
			type(ratio, "5");
			assertTrue(ratio.checkValid());
			ratio.setRange(0.0, 1.0);
			assertEquals(Color.black, ratio.getForeground());
			assertFalse(ratio.checkValid());
			assertEquals("Outside of range", ratio.getErrorMessage());
			assertEquals(0.25, ratio.clamp(0.25));
			ratio.selectAll();
			type(ratio, "-3");
			assertEquals(0.0, ratio.clamp(0.25));
			assertEquals("0.0", ratio.getText());

			// A synced field whose text does not parse returns the argument and logs once.
			int before = errors();
			assertEquals(7, count.clamp(7));
			count.selectAll();
			type(count, "x");
			assertEquals(4, count.clamp(4));
			assertEquals(before + 1, errors());
		});
	}
}
