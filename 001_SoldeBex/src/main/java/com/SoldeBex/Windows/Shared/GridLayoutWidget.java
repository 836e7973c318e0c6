/*
 * A JPanel laid out by one GridBagLayout, whose helpers create labels, text fields and buttons and
 * place them in grid cells. Every placement ends in the seven-argument addComponent. It clamps
 * weights to at least 0 and spans to at least 1, fills the cell both ways and pads each side by
 * margin. The addSimple overloads fill one row from column 0 with fixed or given horizontal
 * weights, and they only log failures. The other helpers log and then rethrow.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridLayoutWidget extends JPanel
{
	/**
	 * Inset in pixels on each side of every cell; both constructors clamp a negative value to 0.
	 */
	protected int margin = 2;
	protected GridBagLayout layout;

	/**
	 * With a name the panel gets a titled border; with null it gets a raised bevel border.
	 */
	public GridLayoutWidget(final int marginValue, final String name) {
		String flag = LinearLayoutWidget.getFlowFlag();
		layout = new GridBagLayout();
		try {
			margin = Math.max(0, marginValue);
			if (name != null) {
				this.setBorder( BorderFactory.createTitledBorder(name) );
				if (flag != null) this.setBorder(BorderFactory.createRaisedBevelBorder());
			}
			else this.setBorder(BorderFactory.createRaisedBevelBorder());
			this.setLayout(layout);
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	/**
	 * Sets no border, unlike the two-argument constructor.
	 */
	public GridLayoutWidget(final int marginValue) {
		layout = new GridBagLayout();
		try {
			margin = Math.max(0, marginValue);
			this.setLayout(layout);
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	public JLabel createLabel(final String text, final int posY, final int posX) throws Exception {
		// Every helper takes the row (posY) before the column (posX); the label gets zero weights
		// and a single cell.
		try { return createLabel(text, posY, posX, 0.0, 0.0, 1, 1); }
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	/**
	 * Takes width before height, while addComponent takes height before width; the call passes
	 * each to its match, so width 2 and height 1 span two columns and one row.
	 */
	public JLabel createLabel(final String text, final int posY, final int posX, final double weightY, final double weightX, final int width, final int height) throws Exception {
		try {
			JLabel temp = new JLabel(text);
			addComponent(temp, posY, posX, weightY, weightX, height, width);
			return temp;
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	/**
	 * The last argument goes to JLabel as its horizontal alignment, for example
	 * SwingConstants.RIGHT; the cell is always 1x1 with zero weights.
	 */
	public JLabel createLabel(final String text, final int posY, final int posX, final int weightX, final int shouldBeHorizontalAlignment) throws Exception {
		try {
			JLabel temp = new JLabel(text, shouldBeHorizontalAlignment);
			addComponent(temp, posY, posX, 0.0, 0.0, 1, 1);
			return temp;
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	//creates a textfield
	public JTextField createTextField(final String text, final int posY, final int posX, 
								final double weightY, final double weightX, 
								final int width, final int height) throws Exception {
		try {
			// Same span order as createLabel: width and height are handed on to addComponent's
			// height and width parameters.
			JTextField temp = new JTextField(text);
			addComponent(temp, posY, posX, weightY, weightX, height, width);
			return temp;
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	//creates a button
	public JButton createButton(final String text, final ActionListener l, final int posY, final int posX) throws Exception {
		try {
			JButton temp = new JButton(text);
			// A null listener is allowed and gives a button with no action attached.
			if (l != null) temp.addActionListener(l);
			// Zero weights mean the button's column and row take no extra space when the panel
			// grows.
			addComponent(temp, posY, posX);
			return temp;
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	//adds a new component
	public void addComponent(final Component c, final int posY, final int posX) throws Exception {
		try {
			addComponent(c, posY, posX, 0.0, 0.0, 1, 1);
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}	
	//adds two components, basically right next to each other (but can have space between for whatever reason)
	public void addSimple(final int posY, final Component c1, final Component c2) {
		try {
			// Column 0 has weight 0 and column 1 has weight 9, so extra width goes to the second
			// component, for example a field beside its label.
			addComponent( c1, posY, 0, 0.0, 0.0 );
			addComponent( c2, posY, 1, 0.0, 9.0 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//creates three components, right next to each other
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3) {
		try {
			// As in the two-component form, the first column stays at weight 0 and the other two
			// share extra width equally.
			addComponent( c1, posY, 0, 0.0, 0.0 );
			addComponent( c2, posY, 1, 0.0, 9.0 );
			addComponent( c3, posY, 2, 0.0, 9.0 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//creates three components, but specifies the weights
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final int w1, final int w2, final int w3) {
		try {
			// The int weights widen to double; negative values are clamped to 0 in addComponent.
			addComponent( c1, posY, 0, 0.0, w1 );
			addComponent( c2, posY, 1, 0.0, w2 );
			addComponent( c3, posY, 2, 0.0, w3 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//four components, right next to each other
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, final Component c4) {
		try {
			// From four components up, every column gets weight 9, so all columns share extra
			// width equally.
			addComponent( c1, posY, 0, 0.0, 9.0 );
			addComponent( c2, posY, 1, 0.0, 9.0 );
			addComponent( c3, posY, 2, 0.0, 9.0 );
			addComponent( c4, posY, 3, 0.0, 9.0 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//five components, right next to each other
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final Component c4, final Component c5) {
		try {
			addComponent( c1, posY, 0, 0.0, 9.0 );
			addComponent( c2, posY, 1, 0.0, 9.0 );
			addComponent( c3, posY, 2, 0.0, 9.0 );
			addComponent( c4, posY, 3, 0.0, 9.0 );
			addComponent( c5, posY, 4, 0.0, 9.0 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//four components but with weights specified
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final Component c4, final int w1, final int w2, final int w3, final int w4) {
		try {
			// Weights are relative: with w1..w4 = 1,1,1,3, the fourth column gets half of the
			// extra width.
			addComponent( c1, posY, 0, 0.0, w1 );
			addComponent( c2, posY, 1, 0.0, w2 );
			addComponent( c3, posY, 2, 0.0, w3 );
			addComponent( c4, posY, 3, 0.0, w4 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//five components but with weights specified
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final Component c4, final Component c5, final int w1, final int w2, final int w3, final int w4, final int w5) {
		try {
			addComponent( c1, posY, 0, 0.0, w1 );
			addComponent( c2, posY, 1, 0.0, w2 );
			addComponent( c3, posY, 2, 0.0, w3 );
			addComponent( c4, posY, 3, 0.0, w4 );
			addComponent( c5, posY, 4, 0.0, w5 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//six components, right next to each other
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final Component c4, final Component c5, final Component c6) {
		try {
			addComponent( c1, posY, 0, 0.0, 9.0 );
			addComponent( c2, posY, 1, 0.0, 9.0 );
			addComponent( c3, posY, 2, 0.0, 9.0 );
			addComponent( c4, posY, 3, 0.0, 9.0 );
			addComponent( c5, posY, 4, 0.0, 9.0 );
			addComponent( c6, posY, 5, 0.0, 9.0 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//six components but with weights specified
	public void addSimple(final int posY, final Component c1, final Component c2, final Component c3, 
		final Component c4, final Component c5, final Component c6, 
		final int w1, final int w2, final int w3, final int w4, final int w5, final int w6) {
		try {
			// The row always starts at column 0, so adding a second row at the same posY places
			// components into cells that are already used.
			addComponent( c1, posY, 0, 0.0, w1 );
			addComponent( c2, posY, 1, 0.0, w2 );
			addComponent( c3, posY, 2, 0.0, w3 );
			addComponent( c4, posY, 3, 0.0, w4 );
			addComponent( c5, posY, 4, 0.0, w5 );
			addComponent( c6, posY, 5, 0.0, w6 );
		}
		catch(Exception er) { ExceptionMonitor.add(er); }
	}
	//GENERIC ADD COMPONENT FUNCTION
	public void addComponent(final Component c, final int posY, final int posX, final double weightY, final double weightX) throws Exception {
		// Default span is one cell; vertical weight is whatever the caller passes, and addSimple
		// always passes 0.
		try { addComponent(c, posY, posX, weightY, weightX, 1, 1); }
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
	}
	public void addComponent(final Component c, final int posY, final int posX, final double weightY, final double weightX,
		final int height, final int width) throws Exception {
		final String flag = LinearLayoutWidget.getFlowFlag();
		try {
			// A new constraints object is made for each call, so settings do not leak between
			// components; GridBagLayout keeps its own copy.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.weightx = Math.max(weightX, 0.0);
			constraints.weighty = Math.max(weightY, 0.0);
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.BOTH;		
			// A height or width of 0 or less becomes 1, so every component spans at least one
			// cell.
			constraints.gridheight = Math.max(height, 1);
			constraints.gridwidth = Math.max(width, 1);
			// margin is clamped again here, and the same value pads all four sides.
			int m = Math.max(margin, 0);
			constraints.insets = new Insets(m, m, m, m);		
			// The constraints are registered on the layout first; add then places the component
			// under them.
			layout.setConstraints(c, constraints);
			add(c);
		}
		catch(Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
		if (flag != null) ExceptionMonitor.report(new String[1]);
	}	
}
