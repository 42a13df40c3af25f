package de.zalronix.layout.api.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Stand-in for the platform's table widget: a JTable whose columns are reached by index.
 */
public class ContexTable extends JTable {

    private static final long serialVersionUID = 1L;

    public ContexTable(TableModel model) {
        super(model);
    }

    public TableColumn getColumn(int index) {
        return getColumnModel().getColumn(index);
    }
}
