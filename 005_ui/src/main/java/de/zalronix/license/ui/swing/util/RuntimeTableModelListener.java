/*
 * Callback through which RuntimeTableModel reports an edited row with an action name such as
 * "deactive".
 */
package de.zalronix.license.ui.swing.util;

import de.zalronix.licensing.api.LicenseInformations;

public interface RuntimeTableModelListener {
	
	public void changed(LicenseInformations li, String action);

}
