/*
 * Tests RuntimeTableModel on rows built in memory, with no services behind them. li() pairs a
 * runtime license holding only a time limit with fixed secondary information, in which only the
 * activation state and the disabled value vary. The listener passed by model() just records each
 * row it is told about in told. This makes it possible to check which edits notify the listener
 * without anything being written back. One test checks how the end-of-term column turns the time
 * limit into text, and another checks which cells are editable and which edits notify the
 * listener. A last test checks that the HTML tooltip page for an unreadable license lists no
 * properties.
 */
package de.zalronix.license.ui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.license.ui.swing.util.RuntimeTableModel;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.SecondaryLicenseInformations;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RuntimeTableModelTest {

	/**
	 * Collects, in order, the row of each listener call.
	 */
	private final List<LicenseInformations> told = new ArrayList<LicenseInformations>();

	private static LicenseInformations li(long timelimit, boolean activated, int disabled) {
		RuntimeLicense rt = new RuntimeLicense();
		rt.setTimelimit(timelimit);
		return new LicenseInformations(rt, new SecondaryLicenseInformations() {
			public String getToken() { return "t"; }
			public String getFilename() { return "f"; }
			public boolean isDefaultlicense() { return false; }
			public boolean isActivated() { return activated; }
			public Integer getDisabled() { return disabled; }
		});
	}

	private RuntimeTableModel model(LicenseInformations... rows) {
		return new RuntimeTableModel(Arrays.asList(rows), (li, action) -> told.add(li));
	}

	@Test
	void endOfTermShowsZeroUnlimitedOrDate() {
		// Limits around Unlimited.UMLIMITED_VALUE: 0 shows as "0", one above it shows as
		// unlimited, and the value itself is formatted as a date.
		long date = Unlimited.UMLIMITED_VALUE;
		RuntimeTableModel model = model(li(0, true, 0), li(date + 1, true, 0), li(date, true, 0));
		assertEquals("0", model.getValueAt(0, 9));
		assertEquals(Unlimited.UNLIMITED, model.getValueAt(1, 9));
		assertEquals(DateFormat.getDateTimeInstance().format(date), model.getValueAt(2, 9));
	}

	@Test
	void onlyDisableColumnOfActiveLicensesToggles() {
		// A disabled value of 3 marks the row that must not be editable.
		LicenseInformations active = li(0, true, 0), inactive = li(0, false, 0), deactivated = li(0, true, 3);
		RuntimeTableModel model = model(active, inactive, deactivated);
		for (int column = 0; column < 11; column++) {
			assertFalse(model.isCellEditable(0, column));
		}
		assertTrue(model.isCellEditable(0, 11));
		assertTrue(model.isCellEditable(1, 11));
		assertFalse(model.isCellEditable(2, 11));

		// The cell shows TRUE, yet the row's disabled value stays 0, so the model only notifies
		// the listener and writes nothing back itself.
		model.setValueAt(Boolean.TRUE, 0, 11);
		assertEquals(Boolean.TRUE, model.getValueAt(0, 11));
		// Setting the same value again notifies the listener a second time.
		model.setValueAt(Boolean.TRUE, 0, 11);
		assertEquals(0, active.getDisabled());
		// This row is editable, yet setting it leaves its disabled value at 0 and adds no entry to
		// told.
		model.setValueAt(Boolean.TRUE, 1, 11);
		assertEquals(0, inactive.getDisabled());
		assertEquals(Arrays.asList(active, active), told);
	}

	@Test
	void errorPageListsOnlyTheGroups() {
		// A group string starting with the read error gives an error page, and the properties map
		// is left out.
		String html = new FunctionGroupsAndPropertiesHtml("Error reading license, B", Map.of("maxUsers", "5")).html();
		assertTrue(html.contains("ERROR") && html.contains("Error reading license"), html);
		assertFalse(html.contains("maxUsers") || html.contains("Properties and their Values"), html);
	}
}
