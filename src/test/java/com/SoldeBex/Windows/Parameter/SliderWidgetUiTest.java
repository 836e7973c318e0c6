/*
 * Drives SliderWidget on the event thread with synthetic keys and Enter, and checks that the
 * slider's 0..1000 position, the value and min/max texts, the checkbox and the listener stay in
 * step. The first test follows a widget with a checkbox through a key move, a value entry, a max
 * entry and a checkbox click. The second covers a widget without a checkbox, a fixed range and
 * text that does not parse, where each rejected entry must add exactly one count to ExceptionLog.
 */
package com.SoldeBex.Windows.Parameter;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Slider with value and min/max fields (SliderWidget) shown under Xvfb. */
class SliderWidgetUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void keysOnTheSliderAndEnterInTheFieldsMoveTheValue() throws Exception {
		List<Object> heard = new ArrayList<>();
		ValueListener listener = heard::add;
		int before = errors();
		edt(() -> {
			SliderWidget w = new SliderWidget(listener, "Enable", "Gain", 2, 5.0, 0.0, 10.0);
			show(w);
			assertTrue(w.isShowing());
			// 5.0 is halfway through 0..10, so the slider sits at 500 of 1000.
			assertEquals(500, w.slider.getValue());
			assertEquals("5.00", w.valueField.getText());

			// Page Down moves the slider one block (a tenth of 0..1000).
			press(w.slider, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
			// 400 of 1000 maps back to 0 + 0.4 * 10 = 4.0, and the key move counts as a change, so
			// the listener hears the widget itself once.
			assertEquals(400, w.slider.getValue());
			assertEquals(4.0, w.getTypedValue());
			assertEquals(List.of(w), heard);

			// A typed value beyond the range widens it; Enter commits.
			w.valueField.selectAll();
			type(w.valueField, "20");
			enter(w.valueField);
			assertEquals(20.0, w.getTypedValue());
			assertEquals("20.00", w.maxField.getText());
			assertEquals(999, w.slider.getValue());

			// A new max pulls the value inside it.
			w.maxField.selectAll();
			type(w.maxField, "8");
			enter(w.maxField);
			assertEquals(8.0, w.getTypedValue());
			// The Page Down move, the value entry and the max entry each sent one notice.
			assertEquals(3, heard.size());

			JCheckBox box = w.checkBox;
			assertTrue(w.hasCheckBox());
			box.doClick();
			assertTrue(w.isChecked());
			assertEquals(4, heard.size());
		});
		assertEquals(before, errors());
	}

	@Test
	void fixedRangeClampsAndBadTextKeepsTheValue() throws Exception {
		List<Object> heard = new ArrayList<>();
		ValueListener listener = heard::add;
		edt(() -> {
			// A null checkbox label gives a widget with no checkbox, so setChecked must throw.
			SliderWidget w = new SliderWidget(listener, null, null, 0, 2.0, -5.0, 5.0);
			show(w);
			assertFalse(w.hasCheckBox());
			assertThrows(Exception.class, () -> w.setChecked(true));

			w.setFixedRange(true);
			assertFalse(w.minField.isEnabled());
			w.valueField.selectAll();
			type(w.valueField, "9");
			enter(w.valueField);
			assertEquals(5.0, w.getTypedValue());
			assertEquals(1000, w.slider.getValue());

			// The count is taken after the setup above, so the checks that follow measure only the
			// two bad entries.
			int before = errors();
			w.valueField.selectAll();
			type(w.valueField, "abc");
			enter(w.valueField);
			assertEquals(before + 1, errors());
			w.setValue(-1.0);
			assertEquals(-1.0, w.getTypedValue());
			// -1 lies 4 of 10 units above the minimum of -5, so the slider reads 0.4 * 1000 = 400.
			assertEquals(400, w.slider.getValue());

			// A max that does not parse is logged and the texts are rebuilt around the value.
			w.setFixedRange(false);
			w.maxField.selectAll();
			type(w.maxField, "x");
			enter(w.maxField);
			assertEquals(before + 2, errors());
			assertEquals(5.0, Double.parseDouble(w.maxField.getText()));
			assertEquals(-1.0, w.getTypedValue());
		});
	}
}
