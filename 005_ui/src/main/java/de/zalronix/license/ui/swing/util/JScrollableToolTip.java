/*
 * A tooltip that puts its text in a label inside a scroll pane with a fixed preferred size, so
 * long text scrolls instead of enlarging the tip. When an owner component is given, the tip
 * listens for wheel events on the owner while shown, passes them to its own scroll pane and then
 * sends the owner a synthetic mouse-move event. The main method is a small demo: a button supplies
 * this tip, with a 30-second dismiss delay.
 */
package de.zalronix.license.ui.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class JScrollableToolTip extends JToolTip implements MouseWheelListener {

	private static final long serialVersionUID = 1681937962346917261L;
	private JLabel tipArea;
	private JScrollPane scrollpane;
	private JComponent comp;

	public JScrollableToolTip(int width, int height) {
		this(width, height, null);
	}

	public JScrollableToolTip(int width, int height, JComponent comp) {
		this.comp = comp;
		setPreferredSize(new Dimension(width, height));
		setLayout(new BorderLayout());

		tipArea = new JLabel();
		tipArea.setBackground(Color.WHITE);
		tipArea.setBackground(new Color(255,255,204));

		scrollpane = new JScrollPane(tipArea);
		add(scrollpane);
		
		// Without an owner the tip never receives wheel events from the component it describes.
		if(comp != null){
			comp.addMouseWheelListener(this);
		}
	}

	/**
	 * The owner forwards the wheel only while the tip is shown, so hidden tips don't pile up as its
	 * listeners.
	 */
	public void addNotify() {
		super.addNotify();
		if (comp != null) {
			// Removing the listener first keeps a repeated addNotify from registering it twice,
			// which would scroll the pane twice per wheel notch.
			comp.removeMouseWheelListener(this);
			comp.addMouseWheelListener(this);
		}
	}

	public void removeNotify() {
		super.removeNotify();
		if (comp != null) {
			comp.removeMouseWheelListener(this);
		}
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Redispatching the owner's wheel event to the scroll pane scrolls the label even though
		// the pointer is over the owner, not the tip.
		scrollpane.dispatchEvent(e);
		comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false));
	}

	public void setTipText(String tipText) {
		String oldValue = tipArea.getText();
		tipArea.setText(tipText);
		firePropertyChange("tiptext", oldValue, tipText);
	}

	public String getTipText() {
		return tipArea == null ? "" : tipArea.getText();
	}

	protected String paramString() {
		String tipTextString;
		if (tipArea.getText() != null) {
			tipTextString = tipArea.getText();
		} else {
			tipTextString = "";
		}
		return super.paramString() + ",tipText=" + tipTextString;
	}

	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(300, 100);
		f.setLocationRelativeTo(null);

		ToolTipManager.sharedInstance().setDismissDelay(30 * 1000);
		
		JButton button = new JButton("Used to display...") {
			public JToolTip createToolTip() {
				JScrollableToolTip tip = new JScrollableToolTip(200, 80, this);
				tip.setComponent(this);
				return tip;
			}
		};
		button.setToolTipText("Used to display a 'Tip' for a Component. Typically components provide api to automate the process of using ToolTips. For example, any Swing component can use the JComponent  setToolTipText method to specify the text for a standard tooltip.");
		f.add(button);
		f.setVisible(true);
	}
}
