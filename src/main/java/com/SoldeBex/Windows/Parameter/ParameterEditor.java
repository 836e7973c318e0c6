/*
 * Builds one row of Swing controls for a ParameterNode in a grid-bag panel and keeps the node in
 * step with them. The constructor lays out a label, a value control and an optional enable toggle.
 * The value control is a radio button for Bool, a combo box when options exist, and a text field
 * otherwise. It then loads the node's value, and only afterwards attaches the editor as listener
 * so that setup does not echo back. User actions arrive through actionPerformed and the document
 * callbacks, which write into the node and fire change events to listeners added with
 * addChangeListener.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public
class
ParameterEditor implements ActionListener, DocumentListener
{
	JToggleButton enableToggle;
	JLabel label;
	JTextField textField;
	JComboBox <String> comboBox;
	JRadioButton radioButton;
	ParameterNode parameter;
	/**
	 * Holds the text to put back when the toggle is switched on again. It starts as the node's
	 * value and is refreshed each time the toggle is switched off.
	 */
	String savedValue = "" ;
	
	int columnCount = 20;

	/**
	 * Events built with the node as source go out through this support. It skips an event whose
	 * old and new values are equal and non-null, so an empty new value against the old value "" is
	 * not delivered.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public
	ParameterEditor (ParameterNode parameter, JComponent dialogPanel, int row)
	{
		try 
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			this.parameter = parameter;
			
			savedValue = this.parameter.getValue();
			
			enableToggle = new JToggleButton("x");
			
			label = new JLabel(this.parameter.label);
			
			textField = new JTextField(this.parameter.getValue());
			
			comboBox = new JComboBox<String>();
			
			comboBox.setEditable(true);
			
			// Whether the node is activated comes from the node, which may have read the stored
			// activated flag from the tree.
			boolean enable	  = this.parameter.isActivated();
			enableToggle.setSelected	( enable       );

			// A Root-kind node matches neither this branch nor the Group one, so nothing is added
			// to the panel for it.
			if ((this.parameter.kind == ParameterKind.Parameter))
			{
				
				
			//Add the options
			if (parameter.options != null)
			{
				String addSelection = null;
				for (String s : parameter.options)
				{
					comboBox.addItem(s);
					if (s.equals(parameter))
						addSelection = s;
				}
				
				if (addSelection != null)
					comboBox.setSelectedItem(addSelection);
				
				else if (comboBox.getItemCount() > 0)
					comboBox.setSelectedIndex(0);
			}

			
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			
			//Label column
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = row;
			
			gridBagConstraints.anchor = GridBagConstraints.LINE_START;
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.ipady = 3;
			
			dialogPanel.add(label, gridBagConstraints);
		
			gridBagConstraints.weightx = 10;
			
			//Value column
			gridBagConstraints.gridx++;
			
			// Options take priority over the value type: a Bool node with options still gets the
			// combo box.
			if (this.parameter.options == null)
			{
				if (this.parameter.valueType == DataType.Bool)  
				{
					
					radioButton = new JRadioButton();
					// Only the text "true", in any case, selects the button; for example "1" or
					// "yes" leaves it unselected.
					boolean b = Boolean.parseBoolean(parameter.getValue());
					radioButton.setSelected( b );
					dialogPanel.add(radioButton, gridBagConstraints);
					radioButton.addActionListener(this);
				}
	
				else
				dialogPanel.add(textField, gridBagConstraints);
			}
			else
				dialogPanel.add(comboBox, gridBagConstraints);
	
		
			
			//Toggle column
			gridBagConstraints.weightx = 1;
			
			
			gridBagConstraints.gridx++;
			
			
				
			// The enable toggle is only placed for optional, non-Bool parameters; mandatory ones
			// stay on permanently.
			if (!this.parameter.mandatory && this.parameter.valueType != DataType.Bool)
				dialogPanel.add(enableToggle, gridBagConstraints);
			
			// An inactive parameter starts with a greyed-out field showing the default text rather
			// than its value.
			if (! this.parameter.isActivated() )
			{				
				textField.setEnabled(false);
				label.setEnabled(false);
				textField.setText(this.parameter.getDefaultText());
			}
			}// End Parameter
		
			else if (parameter.kind == ParameterKind.Group)
				
			{
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				
				//Label column
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy =  row;
				
				gridBagConstraints.anchor = GridBagConstraints.LINE_START;
				gridBagConstraints.ipadx = 10;
				gridBagConstraints.ipady = 3;
				
				//Group headings use a bold font one size larger
				String currentFontName = label.getFont().getFontName();
				// For example, a 12-point label becomes a 13-point bold heading.
				int currentFontSize =  label.getFont().getSize();
				currentFontSize++;
				Font newGroupHeadingFont = new Font(currentFontName, Font.BOLD, currentFontSize);
				
				label.setFont(newGroupHeadingFont);
			    dialogPanel.add(label, gridBagConstraints);
			
				gridBagConstraints.weightx = 1;
				
				// Column 2 is the toggle column, so a group's radio button lines up with the
				// parameter toggles below it.
				gridBagConstraints.gridx = 2;
				
				if ( ! parameter.mandatory  )
				{
					radioButton = new JRadioButton();
					boolean b = Boolean.parseBoolean(parameter.getValue()); 
					radioButton.setSelected( b );
					dialogPanel.add(radioButton, gridBagConstraints);
					radioButton.addActionListener(this);
				}
				
			}
			
			
			// This runs before any listener is attached, so filling the controls does not write
			// back into the node or fire events.
			setValue( this.parameter.getValue() );  //this essentially restores parameter value.
			
			//LISTENERS
			enableToggle.addActionListener(this);
			
			
			// Every edit to the text commits it at once through commitText. Enter also fires an
			// action, which sends a committed event.
			textField.getDocument().addDocumentListener(this);
			textField.addActionListener(this);
			
			// The combo box listener is added after its items are loaded, so building the list
			// does not overwrite the node's value.
			comboBox.addActionListener(this);
			
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}// End constructor
	
	public
	void
	setControlsVisible (boolean visible)
	{
		try
		{
			if (enableToggle != null) enableToggle.setVisible(visible);
			if (label != null) label.setVisible(visible);
			if (textField != null) textField.setVisible(visible);
			if (comboBox != null) comboBox.setVisible(visible);
			if (radioButton != null) radioButton.setVisible(visible);
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	public
	ParameterNode
	getParameter()
	{
		return this.parameter;
	}
	
	public
	void
	setLabel (String label)
	{
		this.label.setText(label);
	}
	
	public
	String
	getLabel ()
	{
		return this.label.getText();
	}
	
	public
	void
	setValue (String value)
	{
		// When options exist, the value is shown by selecting the matching item. The loop keeps
		// the last exact match, and if nothing matches the selection stays unchanged.
		if (this.parameter.options != null)
		{
			int itemCount = comboBox.getItemCount();
			
			String foundItem = null;
			
			for (int i = 0; i < itemCount; ++i)
			{
				String item = comboBox.getItemAt(i); 
				if ( item.equals(value) )
					foundItem = item;			
			}
			
			if (foundItem != null)
				comboBox.setSelectedItem(foundItem);
		}
		else 
		{
			// While inactive, the field shows the default text whatever value is passed in.
			if (this.parameter.isActivated() )
				textField.setText(value);
			else
				textField.setText(this.parameter.getDefaultText() );
		}		
	}
	
	public
	String
	getValue()
	{
		// With options, the value is whatever the editable combo box reports as selected.
		if (this.parameter.options != null) return (String)this.comboBox.getSelectedItem();
		return textField.getText();
	}
	
	public
	void
	actionPerformed(ActionEvent e)
	{
		try 
		{
			// Determine which control has fired and act accordingly
		
			//Enable/Disable Toggle
			if (e.getSource() == enableToggle)
			{
				if (enableToggle.isSelected()) 
				{
					textField.setEnabled(true);
					label.setEnabled(true);
					textField.getText();
					
					// Restoring the saved text fires the document listener, which commits it to
					// the node before the node is marked active.
					textField.setText(savedValue);
					this.parameter.setActivated(true);
			
					// The editable flag is the negation of mandatory. The activated flag is the
					// toggle state, which here is true.
					ParameterChangeEvent pce = new ParameterChangeEvent(this.parameter, this.parameter.key, "na", this.parameter.getValue(), true, this.parameter.mandatory ? false: true, this.enableToggle.isSelected() );
					changeSupport.firePropertyChange(pce);
					
				}
				else 
				{
					textField.setEnabled(false);
					label.setEnabled(false);
					// The typed text is saved first; the default text replaces it while the
					// document listener is detached, so the node keeps its value.
					savedValue = textField.getText();
					textField.getDocument().removeDocumentListener(this);
					textField.setText(this.parameter.getDefaultText());
					textField.getDocument().addDocumentListener(this);
					this.parameter.setActivated(false);
					
					ParameterChangeEvent pce = new ParameterChangeEvent(this.parameter, this.parameter.key, "na", this.parameter.getValue(), true, this.parameter.mandatory? false: true, this.enableToggle.isSelected() );

					changeSupport.firePropertyChange(pce);
					
				}
			}
			
			//ComboBox
			if (e.getSource() == comboBox) 
			{
				// The chosen item is written straight into the node with no type check.
				String value = (String) comboBox.getSelectedItem();
				this.parameter.setValue(value);	
				
				PropertyChangeEvent pce = new PropertyChangeEvent(this.parameter, this.parameter.key, "", this.parameter.getValue()  );
				changeSupport.firePropertyChange(pce);
			}
			//RadioButton
			if (e.getSource() == radioButton) 
			{
				boolean selected = radioButton.isSelected();
				
				// The node stores the Bool as "true" or "false", the form that loadValue and
				// saveValue parse.
				this.parameter.setValue(Boolean.toString(selected));
				
				PropertyChangeEvent pce = new PropertyChangeEvent(this.parameter, this.parameter.key, "", this.parameter.getValue()  );

				changeSupport.firePropertyChange(pce);
			}
			
			if (e.getSource() == textField) 
			{
				// This sends the node's current value as a committed event; the text itself was
				// already copied on each keystroke.
				ParameterChangeEvent pce = new ParameterChangeEvent(this.parameter, this.parameter.key, "", this.parameter.getValue(), true, this.parameter.mandatory ? false: true, this.enableToggle.isSelected() );
				changeSupport.firePropertyChange(pce);
			}

		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}//End actionPerformed

	
	
	/// DocumentListener Interface /////////////
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try 
		{
			// The check keeps the editor reacting only to its own text field's document.
			if (e.getDocument() == textField.getDocument())
				commitText();
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		try 
		{
			if (e.getDocument() == textField.getDocument())
				commitText();
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent e) 
	{
		try 
		{
			if (e.getDocument() == textField.getDocument())
				commitText();
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	/// (End DocumentListener Interface /////////////
	
	
	
	/** Copies the text field into the parameter unless it shows the default text, then notifies listeners */
	void commitText()
	{
		try
		{
			String text = textField.getText();
			
			// When the text equals the default text, the node keeps its previous value. This keeps
			// the placeholder shown for an inactive parameter from being saved as a real value.
			if (!text.equals(parameter.getDefaultText())  )
			{
				parameter.setValue(text);
	
			}
			
			// Uncommitted event: this fires on every keystroke, even when the node's value was
			// left unchanged.
			ParameterChangeEvent pce = new ParameterChangeEvent(this.parameter, this.parameter.key, "", parameter.getValue(), false, this.parameter.mandatory ? false: true, this.enableToggle.isSelected() );

			changeSupport.firePropertyChange( pce );

		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	
	/**
	 * Child editors are only collected and returned here; nothing in this class reads them.
	 */
	List<ParameterEditor> children = new ArrayList<ParameterEditor>();
	
	public
	void
	addChild(ParameterEditor editor) 
	{
		try
		{
			children.add(editor);		
		}
		catch (Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	public
	List<ParameterEditor>
	getChildren()
	{
		return this.children;
	}

	
	public
	AbstractButton
	getRadioButton()
	{
		// This is null unless a radio button was created, which happens for a Bool parameter
		// without options or for an optional group.
		return radioButton;
	}
	

	
	public
	void
	addChangeListener(PropertyChangeListener l)
	{
		// Listeners receive every event fired by this editor, whatever its property name.
		changeSupport.addPropertyChangeListener(   l);
	}
	
	
	public
	void
	removeChangeListener(PropertyChangeListener l)
	{
		changeSupport.removePropertyChangeListener(   l);
	}
	
	
	
} // end ParameterEditor
