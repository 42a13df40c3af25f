/*
 * Table model that shows one row per LicenseInformations entry in twelve fixed columns, with each
 * column's type, width and formatting tied to its index. Most cells are read-only. Only the
 * Locally disabled checkbox is editable; editing it flips the row's disabled flag between 0 and 1
 * and reports the row to the listener with action "deactive". The model uses the list passed to
 * the constructor directly as its backing data.
 */
package de.zalronix.license.ui.swing.util;

import de.zalronix.layout.api.ui.ContexTable;
import de.zalronix.license.ui.swing.Unlimited;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.RuntimeLicenseType;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public final class RuntimeTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 8847422371669116219L;

	// the order is important since the column values are identified via the absolute position
    private final String[] columnNames = { 
    		"Active", "Default", "Token", "File", "Volume", "Used", "Type", "per Document", "per Year", "EOT", "Functiongroups", "Locally disabled"
		};
        
    /**
     * Indices match columnNames. A null width leaves that column free to resize, while a number
     * fixes the column by setting both its minimum and maximum width.
     */
    private final Integer[] columnWidths = {50, 55, null, null, 110, 100, null, 95, 60, 130, null, 105};
    private final Class<?>[] columnClasses = {Boolean.class, Boolean.class, String.class, String.class, String.class, String.class, String.class, Boolean.class, Boolean.class, String.class, String.class, Boolean.class};
    
    private List<LicenseInformations> data = new ArrayList<LicenseInformations>();
    private final DecimalFormat decimalFormat;
	private final DateFormat dateFormat;
	private final RuntimeTableModelListener listener;
    
    public RuntimeTableModel(final List<LicenseInformations> list, RuntimeTableModelListener listener){
        data = list;
        // Volume and usage are shown with no fraction digits; for example, 12.6 is displayed as
        // 13.
        decimalFormat = (DecimalFormat)NumberFormat.getInstance();
		decimalFormat.setMaximumFractionDigits(0);
		decimalFormat.setGroupingSize(0);
		decimalFormat.setGroupingUsed(true);
		dateFormat = DateFormat.getDateTimeInstance();
		this.listener = listener;
    }
    
    public final void setColumnWidths(ContexTable table){
    	for(int i=0; i<columnWidths.length; i++){
        	if(null != columnWidths[i]){
        		table.getColumn(i).setMinWidth(columnWidths[i]);
        		table.getColumn(i).setMaxWidth(columnWidths[i]);
        	}
    	}
    }
    
    public Class<?> getColumnClass(int columnIndex) {
    	return columnClasses[columnIndex];
    }

     public int getColumnCount() {
        return columnNames.length;
        }
     
     public String getColumnName(int index) {
         return columnNames[index];
         }

     // data is still null while the super constructor runs
     public int getRowCount() {
        if (data != null) return data.size();
        else return 0;
        }

     public Object getValueAt(int rowIndex, int columnIndex) {
    	LicenseInformations inf = data.get(rowIndex);
    	switch(columnIndex) {
		case(0):return inf.isActivated();
		case(1):return inf.isDefaultlicense();
		case(2):return inf.getToken();
		case(3):return inf.getFilename();
		case(4):return decimalFormat.format(inf.getVolume());
		case(5):return decimalFormat.format(inf.getUsed());
		case(6):return RuntimeLicenseType.alias(inf.getLicenseType());
		case(7):return inf.isDocumentCounting();
		case(8):return inf.isPeranno();
		// A limit of 0 prints "0" and a limit after the end of 2029 prints "unlimited". Any other
		// limit is read as epoch milliseconds and printed in the default locale's date-time style.
		case(9):
			{
				long timelimit = inf.getTimelimit();
		    	if(0l == timelimit){
		    		return "0";
		    	}else{
		        	if(Unlimited.isUnlimited(timelimit)){
		        		return Unlimited.UNLIMITED;
		            }else{
		        		return dateFormat.format(timelimit);
		            }
		    	}
			}
		case(10):return inf.getFunctiongroupList();
		// Any nonzero flag shows as checked, including the final value 3.
		case(11):return inf.getDisabled() != 0;
		default: return "ERROR";
    	}
    }

   public final boolean isCellEditable(int rowIndex, int columnIndex) {
	   if(columnNames[columnIndex].equals("Locally disabled")){
		   LicenseInformations inf = data.get(rowIndex);
		   if(null == inf){
			   return false;
		   }else{
			   // CustomerLicenseManagerUI.completeDeactivationRequest writes value 3, so a
			   // completed deactivation locks the checkbox.
			   return inf.getDisabled() != 3;
		   }
	   }else{
		   return false;
	   }
   }
      
   public void setValueAt(Object value, int row, int column) {
	   if(columnNames[column].equals("Locally disabled")){
		   LicenseInformations li = getRow(row);
		   // The edited value is never read. An activated row has its flag toggled; a row that is
		   // not activated keeps its flag and triggers no listener call.
		   if(li.isActivated()){
			   if(li.getDisabled() != 0){
				   li.setDisabled(0);
			   }else{			   
				   li.setDisabled(1);
			   }
			   listener.changed(li, "deactive");
		   }
	   }
   }

   public LicenseInformations getRow(int selectedRow) {
		// Negative or out-of-range indices return null, which callers must handle.
		if (data.size() > selectedRow && selectedRow >= 0) {
			return data.get(selectedRow);
		}
		return null;
	}
}
