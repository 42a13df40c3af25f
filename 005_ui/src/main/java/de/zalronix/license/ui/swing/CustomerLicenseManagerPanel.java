/*
 * Shows the licensee, a table of runtime licenses and a row of action buttons. Each button wraps
 * its work in a Job, and perform() runs that work, reloads the tracker and then replaces the table
 * model. The Job's checked exceptions land in one error dialog, including the exception selected()
 * throws when no row is chosen. The panel is also the listener of every table model it creates, so
 * toggling the disable column runs through perform() as well. The last-used directory is shared by
 * all file choosers, and the label is filled once in the constructor and never refreshed.
 */
package de.zalronix.license.ui.swing;

import de.zalronix.layout.api.ui.ContexTable;
import de.zalronix.license.ui.CustomerLicenseManagerUI;
import de.zalronix.license.ui.swing.util.JScrollableToolTip;
import de.zalronix.license.ui.swing.util.RuntimeTableModel;
import de.zalronix.license.ui.swing.util.RuntimeTableModelListener;
import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.LicenseTrackerService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;

/**
 * The licensee, the table of runtime licenses and a button per action of CustomerLicenseManagerUI.
 * After every action the tracker and the table are reloaded; a failure is shown in a dialog.
 */
public class CustomerLicenseManagerPanel extends JPanel implements RuntimeTableModelListener {

	private static final long serialVersionUID = 3346290283716655117L;

	private final CustomerLicenseManagerService service;
	private final LicenseTrackerService tracker;
	private final ContexTable table;
	/**
	 * Null until the first chooser closes, and JFileChooser opens its default directory for null.
	 */
	private File directory;

	/**
	 * Works like Runnable but may throw checked exceptions, so file I/O and service failures reach
	 * perform()'s dialog.
	 */
	private interface Job {
		void run() throws Exception;
	}

	public CustomerLicenseManagerPanel(CustomerLicenseManagerService service, LicenseTrackerService tracker) throws Exception {
		super(new BorderLayout());
		this.service = service;
		this.tracker = tracker;
		add(new JLabel("Licensee: " + CustomerLicenseManagerUI.getMasterLicense(service).getLicensee()), BorderLayout.NORTH);

		table = new ContexTable(new DefaultTableModel()) {
			private static final long serialVersionUID = 1L;

			public JToolTip createToolTip() {
				JScrollableToolTip tip = new JScrollableToolTip(600, 300, this);
				tip.setComponent(this);
				return tip;
			}

			public String getToolTipText(MouseEvent e) {
				// Rows under the mouse are looked up in the current RuntimeTableModel, and a null
				// row yields no tooltip.
				LicenseInformations li = ((RuntimeTableModel) getModel()).getRow(rowAtPoint(e.getPoint()));
				return null == li ? null : new FunctionGroupsAndPropertiesHtml(li.getFunctiongroupList(), li).html();
			}
		};
		table.setPreferredScrollableViewportSize(new Dimension(1200, 250));
		// Changes the shared ToolTipManager, so the 30-second dismiss delay applies to every
		// tooltip in the application, not just this table.
		ToolTipManager.sharedInstance().setDismissDelay(30 * 1000);
		add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.add(button("Add license", () -> {
			File file = choose(false);
			if(null != file){
				CustomerLicenseManagerUI.addRuntimeLicenseServiceAction(file.getName(), Files.readAllBytes(file.toPath()), service);
			}
		}));
		buttons.add(button("Create activation request", () -> {
			// Selecting comes before the chooser, so a missing selection fails before any dialog
			// opens.
			LicenseInformations li = selected();
			File file = choose(true);
			if(null != file){
				Files.write(file.toPath(), CustomerLicenseManagerUI.createActivationDataForActivationRequest(li, service));
			}
		}));
		buttons.add(button("Load activation", () -> {
			File file = choose(false);
			// The token is asked for only after a file was chosen, and cancelling either dialog
			// skips the load.
			String token = null == file ? null : JOptionPane.showInputDialog(this, "Token of the activated license");
			if(null != token){
				CustomerLicenseManagerUI.loadActivatedRuntimeLicense(token, Files.readAllBytes(file.toPath()), service);
			}
		}));
		buttons.add(button("Create deactivation request", () -> {
			LicenseInformations li = selected();
			File file = choose(true);
			if(null != file){
				Files.write(file.toPath(), CustomerLicenseManagerUI.createDeactivationDataForDeactivationRequest(li, service));
				// Runs only after the request file has been written, so a cancelled or failed
				// write leaves the tracker untouched.
				CustomerLicenseManagerUI.completeDeactivationRequest(li, tracker);
			}
		}));
		buttons.add(button("Load deactivation", () -> {
			File file = choose(false);
			if(null != file){
				CustomerLicenseManagerUI.loadDeactivatedRuntimeLicense(Files.readAllBytes(file.toPath()), service);
			}
		}));
		buttons.add(button("Set as default", () -> CustomerLicenseManagerUI.setAsDefaultServiceAction(selected(), service)));
		// perform() reloads the tracker after every action
		buttons.add(button("Reload tracker", () -> {}));
		add(buttons, BorderLayout.SOUTH);
		// Fills the table for the first time, and a failure here escapes the constructor instead
		// of showing a dialog.
		reload();
	}

	/**
	 * The toggle of the "Locally disabled" column.
	 */
	public void changed(LicenseInformations li, String action) {
		// The action argument is not used, and every toggle goes through perform() like a button
		// would.
		perform(() -> CustomerLicenseManagerUI.changeDeactiveFlagServiceAction(li, service));
	}

	private JButton button(String text, Job job) {
		JButton button = new JButton(text);
		button.addActionListener(e -> perform(job));
		return button;
	}

	private void perform(Job job) {
		try{
			job.run();
			// The tracker is reloaded before the table, and when the job throws, neither reload
			// happens.
			CustomerLicenseManagerUI.reloadLicenseTracker(tracker);
			reload();
		}catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void reload() throws Exception {
		// Each reload builds a new model with this panel as its listener, dropping the old one.
		RuntimeTableModel model = new RuntimeTableModel(CustomerLicenseManagerUI.getLicenseInformations(service), this);
		table.setModel(model);
		// Widths are set after setModel because the table rebuilds its columns from the new model.
		model.setColumnWidths(table);
	}

	private LicenseInformations selected() throws Exception {
		// getSelectedRow returns -1 when nothing is selected, and any null row ends the action
		// with the message below.
		LicenseInformations li = ((RuntimeTableModel) table.getModel()).getRow(table.getSelectedRow());
		if(null == li){
			throw new Exception("Please select a license first!");
		}
		return li;
	}

	/**
	 * A new chooser in the last directory, so no earlier file is offered; null when cancelled.
	 */
	private File choose(boolean save) {
		JFileChooser chooser = new JFileChooser(directory);
		int option = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		// The directory is remembered even when the dialog is cancelled.
		directory = chooser.getCurrentDirectory();
		return JFileChooser.APPROVE_OPTION == option ? chooser.getSelectedFile() : null;
	}
}
