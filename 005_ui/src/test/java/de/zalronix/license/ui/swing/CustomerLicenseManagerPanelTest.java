/*
 * Builds the panel from the licensemanager-ui.xml context over a fixture with one activated
 * runtime license. It reads the label and table through the panel's component order: label first,
 * scroll pane second. It then toggles the disable column through the table, checking that the
 * change travels from the model to the panel's listener and into the fixture's stored license
 * information.
 */
package de.zalronix.license.ui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zalronix.layout.api.ui.ContexTable;
import de.zalronix.license.core.LicenseTestFixture;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class CustomerLicenseManagerPanelTest {

	@Test
	void disableToggleReachesTheServices() throws Exception {
		try (LicenseTestFixture fixture = new LicenseTestFixture()) {
			MasterLicense master = fixture.issueMaster();
			RuntimeLicense runtime = fixture.issueRuntime(master, 100, System.currentTimeMillis() + LicenseTestFixture.DAY, "ocr");
			fixture.addAndActivate(master, runtime, "tokenA");
			CustomerLicenseManagerPanel panel;
			// The context is closed right after the bean is fetched, and the panel is still used
			// afterwards.
			try (ClassPathXmlApplicationContext ui = new ClassPathXmlApplicationContext("/licensemanager-ui.xml")) {
				panel = ui.getBean("mainPanel", CustomerLicenseManagerPanel.class);
			}
			assertEquals("Licensee: Test Licensee", ((JLabel) panel.getComponent(0)).getText());
			ContexTable table = (ContexTable) ((JScrollPane) panel.getComponent(1)).getViewport().getView();
			// Column 2 holds the token and column 11 the local disable flag.
			assertEquals("tokenA", table.getValueAt(0, 2));
			assertEquals(Boolean.FALSE, table.getValueAt(0, 11));

			// Editing through the table reaches the model, which calls the panel's changed() and
			// so the service.
			table.setValueAt(Boolean.TRUE, 0, 11);
			assertEquals(Boolean.TRUE, table.getValueAt(0, 11));
			// The fixture's stored information shows a disabled value of 1 after the toggle.
			assertEquals(1, fixture.info(runtime).getDisabled());
		}
	}
}
