/*
 * Checks on the event thread that ComboStringListWrapper notifies its listeners only for a
 * selection made through the combo itself, by a typed key or setSelectedIndex, and stays silent
 * for setItems and selectValue. The second test also pins down how a value chosen before or
 * between item lists is handled: it is kept, matched without regard to case, or replaced by the
 * first item.
 */
package com.SoldeBex.Windows.Shared;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ListenerList;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** String combo with a change notice (ComboStringListWrapper) shown under Xvfb. */
class ComboStringListUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void onlyTheUsersChoiceSendsANotice() throws Exception {
		List<Object> notices = new ArrayList<>();
		// Each notice appends its sender and its data, so one notice adds two entries.
		ListenerList.Listener listener = (sender, data) -> { notices.add(sender); notices.add(data); };
		int before = errors();
		edt(() -> {
			ComboStringListWrapper combo = new ComboStringListWrapper("b");
			combo.getChangeNotifier().addListener(listener);
			combo.setItems(new ArrayList<>(List.of("a", "b", "c")));
			show(combo);
			assertTrue(combo.isShowing());
			assertEquals("b", combo.getSelectedItem());
			assertTrue(notices.isEmpty());

			// The user types the first letter of an item to choose it.
			press(combo, KeyEvent.VK_C, 'c');
			assertEquals("c", combo.getSelectedValue());
			// The key press produced exactly one notice, sent by the combo with no data.
			assertEquals(Arrays.asList(combo, null), notices);

			// "A" matches "a" regardless of case, and the notice count staying at 2 shows that
			// selectValue sends nothing.
			combo.selectValue("A");
			assertEquals("a", combo.getSelectedValue());
			assertEquals(2, notices.size());
		});
		assertEquals(before, errors());
	}

	@Test
	void valueKeptUntilItemsArriveAndUnmatchedListsStartAtTheTop() throws Exception {
		List<Object> notices = new ArrayList<>();
		ListenerList.Listener listener = (sender, data) -> notices.add(sender);
		edt(() -> {
			ComboStringListWrapper combo = new ComboStringListWrapper();
			combo.getChangeNotifier().addListener(listener);
			show(combo);
			combo.selectValue("Kirchhoff");
			assertEquals("Kirchhoff", combo.getSelectedValue());
			combo.setItems(new ArrayList<>());
			assertEquals("Kirchhoff", combo.getSelectedValue());
			combo.setItems(new ArrayList<>(List.of("Stolt", "KIRCHHOFF")));
			// Once items arrive, the kept value is matched case-insensitively and the list's own
			// spelling is taken.
			assertEquals("KIRCHHOFF", combo.getSelectedValue());
			combo.setItems(new ArrayList<>(List.of("FK", "Phase shift")));
			// No item matches the kept value, so the first item is selected.
			assertEquals("FK", combo.getSelectedValue());
			combo.selectValue("none of them");
			assertEquals("FK", combo.getSelectedValue());
			assertTrue(notices.isEmpty());
			combo.setSelectedIndex(1);
			assertEquals(List.of(combo), notices);
		});
	}
}
