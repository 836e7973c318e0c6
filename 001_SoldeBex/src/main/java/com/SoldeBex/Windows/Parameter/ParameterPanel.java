package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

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

public class ParameterPanel implements ActionListener, DocumentListener {   
	//Panel components
        
	JToggleButton activeToggle;       
	JLabel label;
	JTextField textField;
        JComboBox comboBox;
        JRadioButton radioButton;  
        ParameterTreeModelNode node; //The parameter node shown by this panel
        String savedValue = ""; //Used for activation/deactivation of values
        int height = 20;
        
	//The text fields property change support (used to inform parent)
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);	
      
        //List of child panels
        List<ParameterPanel> childPanels = new ArrayList<>();
        
        	/**
	 * Constructor
	 * 
	 * @param parameter The node whose value is edited by this panel
	 * @param panel The grid bag panel the components are added to
	 * @param row grid y, integer
	 */
	public ParameterPanel(ParameterTreeModelNode parameter, JComponent panel, int row) {	
           
            try {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
            
                //Saves the reference node
                node  = parameter; 
                //Save parameter value for disactivate/reactivation
                savedValue = node.getStringValue();

                //Create components
		activeToggle = new JToggleButton("");
		label = new JLabel(node.label);
		textField = new JTextField(node.getStringValue());
                comboBox = new JComboBox();
                comboBox.setEditable(true);      
                
                boolean activated = node.getActivated();
                activeToggle.setSelected(activated);     
                
                //Layout for parameter - Label, value editor and toggle
                if (parameter.type == ParameterTreeModelNodeType.Parameter){
                    //Add combo options
                    if(parameter.options != null){
                        String defaultValue = null;
                        for(String value : parameter.options){
                            comboBox.addItem(value);
                            if(value.equals(parameter)) defaultValue = value;                       
                        }
                        
                        if(defaultValue != null){
                            comboBox.setSelectedItem(defaultValue);
                        }
                        else {
                            if(comboBox.getItemCount() > 0){ //Pick the first value
                                comboBox.setSelectedIndex(0);
                            }
                        }
                    }
                                
                    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

                    gridBagConstraints.gridx = 0;
                    gridBagConstraints.gridy = row;
                    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                    gridBagConstraints.ipadx = 10;
                    gridBagConstraints.ipady = 3;

                    //Add components to  panel

                    panel.add(label, gridBagConstraints);             

                    gridBagConstraints.weightx = 10;
                    gridBagConstraints.gridx++;              
                
                    //If there are options, use the combobox to select the correct value
                    if(node.options != null){
                        panel.add(comboBox, gridBagConstraints);
                    }
                    //Otherwise, use a text box
                    else {
                                    
                        if(node.dataType == DataType.Bool){
                    
                            radioButton = new JRadioButton();
                            //Start it out with the parameter's current value
                            boolean state = Boolean.parseBoolean(parameter.getStringValue());
                            radioButton.setSelected(state);                                      
                    
                            panel.add(radioButton, gridBagConstraints);

                            //Receive action events
                            radioButton.addActionListener(this);

                        }
                        else{
                            panel.add(textField, gridBagConstraints);
                        }  
                                                          
                    }
                
                    //Next column
                    gridBagConstraints.weightx = 1;
                    gridBagConstraints.gridx++;                
                                
                    //Add the toggle button for deactivating parameter if it isn't readOnly or Bool Parameter
                    if(!parameter.readOnly){
                        //Bool parameters are toggled through their radio button instead
                        if(node.dataType != DataType.Bool) panel.add(activeToggle, gridBagConstraints);
                    } 
                
                    //If not activated, deactivate the text field
                    if(!parameter.getActivated()){
                        textField.setEnabled(false);
                        label.setEnabled(false);  
                        textField.setText(node.getDeactivatedText());
                    }                             
                }
                //Layout for group - Label and Checkbox
                else if (parameter.type == ParameterTreeModelNodeType.Group){

                    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

                    gridBagConstraints.gridx = 0;
                    gridBagConstraints.gridy = row;
                    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                    gridBagConstraints.ipadx = 10;
                    gridBagConstraints.ipady = 3;

                    //Make the labels for groups bold and one point larger
                    String fontName = label.getFont().getFontName();
                    int fontSize = label.getFont().getSize();
                    fontSize++;
                    label.setFont(new Font(fontName,Font.BOLD,fontSize));                    

                    //Add components to  panel

                    panel.add(label, gridBagConstraints);       

                    gridBagConstraints.weightx = 1;
                    gridBagConstraints.gridx = 2;

                    //Add components - Just radio button
                    if(!parameter.readOnly){

                        radioButton = new JRadioButton();
                        boolean state = Boolean.parseBoolean(parameter.getStringValue());
                        radioButton.setSelected(state);

                        panel.add(radioButton, gridBagConstraints);

                        //Receive action events
                        radioButton.addActionListener(this);

                    }
                }                    
                
                //Finish setting things up
                setStringValue(node.getStringValue());            

                //Receive action events
                activeToggle.addActionListener(this);  

                //Receive document events for the text field
                textField.getDocument().addDocumentListener(this); 
                
                //Listen for enter for TextField
                textField.addActionListener(this);

                comboBox.addActionListener(this);
                
            }
            catch (Exception e){
                ExceptionMonitor.add(e);
            }
               
	}
        
        //Allows hiding the components
        public void setVisible(boolean visible){
            try {
                if(activeToggle != null) activeToggle.setVisible(visible);
                if(label != null) label.setVisible(visible);
                if(textField != null) textField.setVisible(visible);
                if(comboBox != null) comboBox.setVisible(visible);
                if(radioButton != null) radioButton.setVisible(visible);
            }
            catch (Exception e){
                ExceptionMonitor.add(e);
            }
        }
        
        public ParameterTreeModelNode getNode(){
            return node;
        }
        
        //Sets the description of the textField as displayed to the user
	public void setDescription(String name)
	{
            label.setText(name);
	}
        
        //Gets the description of the text field as displayed to the user
        public String getDescription()
	{
            return label.getText();
	}
	
	public void setStringValue(String value)
	{
            if(node.options != null){
                // Get all the combo items
                String defaultValue = null;
                int itemCount = comboBox.getItemCount();
                for (int i=0; i<itemCount; i++){
                    String innerValue = (String) comboBox.getItemAt(i);
                    if(innerValue.equals(value)) defaultValue = innerValue;
                }
                if(defaultValue != null) comboBox.setSelectedItem(defaultValue);
            }
            else 
            {
                //Set the text only if active
                if(node.getActivated()) {
                    textField.setText(value);
                }
                else{
                    textField.setText(node.getDeactivatedText());
                }    
            }
	}
	
	public String getStringValue()
	{
            if(node.options != null) 
                return (String) comboBox.getSelectedItem();
            else
		return textField.getText();
	}
		
	/**
	 * Called when the toggle, combo box, radio button or text field fires an action.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
            try {
                if (e.getSource() == activeToggle)
		{
                    //Activated
                    if (activeToggle.isSelected())
                    {                        
                        //Turn on
                        textField.setEnabled(true);
                        label.setEnabled(true);
                        textField.getText();
                        textField.setText(savedValue);
                        node.setActivated(true);
                        //Fire property change from textField
                        PropertyChangeEventFromTextField change = new PropertyChangeEventFromTextField(node, node.key, lookupKeys[1], 
                                    node.getStringValue(), true, !node.readOnly, activeToggle.isSelected());
                        changeSupport.firePropertyChange(change);
                    }
                    else // Deactivated
                    {
                        textField.setEnabled(false);
                        label.setEnabled(false);                            

                        //Clear the text
                        savedValue = textField.getText();   
                        textField.setText(node.getDeactivatedText());   
                        node.setActivated(false);

                        //Fire property change from textField
                        PropertyChangeEvent change = new PropertyChangeEventFromTextField(node, node.key, lookupKeys[0], 
                                node.getStringValue(), true, !node.readOnly, activeToggle.isSelected());
                        changeSupport.firePropertyChange(change);                            
                    }                
                } 

                //Report a change in the combo box value
                if (e.getSource() == comboBox){
                    String value = (String) comboBox.getSelectedItem();
                    node.setStringValue(value);
                    PropertyChangeEvent change = new PropertyChangeEvent(node, node.key, "", node.getStringValue());
                    changeSupport.firePropertyChange(change);
                }

                //Report a change in the radio button value
                if (e.getSource() == radioButton){
                    boolean value = radioButton.isSelected();
                    node.setStringValue(Boolean.toString(value));
                    PropertyChangeEvent change = new PropertyChangeEvent(node, node.key, "", node.getStringValue());
                    changeSupport.firePropertyChange(change);                
                }


                if(e.getSource() == textField)
                {
                    PropertyChangeEventFromTextField propertyChange = new PropertyChangeEventFromTextField(node, node.key, "", 
                        node.getStringValue(), true, !node.readOnly, activeToggle.isSelected());
                    changeSupport.firePropertyChange(propertyChange);
                }
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
	}
      
	
	//Document Listener methods
	 
   @Override
   public void insertUpdate(DocumentEvent e) { 
       try {
          if(e.getDocument() == textField.getDocument()) updateTextValue();
       }
       catch (Exception ex){
           ExceptionMonitor.add(ex);
       }
   }
   @Override
   public void removeUpdate(DocumentEvent e) {
       try{
   	   if(e.getDocument() == textField.getDocument()) updateTextValue();
       }
       catch (Exception ex){
           ExceptionMonitor.add(ex);
       }
   }
   
   @Override
   public void changedUpdate(DocumentEvent e) { 
       try{
   	   if(e.getDocument() == textField.getDocument()) updateTextValue();	  	             
       }
       catch (Exception ex){
           ExceptionMonitor.add(ex);
       }
   }
   
   /**
	 * Called when the text field value changes
	 */
	void updateTextValue()
	{
            try{
        
                String text = textField.getText();
                //Don't update the value if it equals the deactivated text
                if(!text.equals(node.getDeactivatedText())){
                        node.setStringValue(text);
                }

                PropertyChangeEventFromTextField propertyChange = new PropertyChangeEventFromTextField(node, node.key, "", 
                    node.getStringValue(), false, !node.readOnly, activeToggle.isSelected());
                changeSupport.firePropertyChange(propertyChange);
            }
            catch (Exception ex){
                ExceptionMonitor.add(ex);
            }
	}
        
        public void addChildPanel(ParameterPanel panel)
        {
            try {
                childPanels.add(panel);
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        public List<ParameterPanel> getChildPanels()
        {
            return childPanels;
        }
        public AbstractButton getRadioButton()
        {
            return radioButton;
        }
        /**
	 * Add a property change listener
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
            changeSupport.addPropertyChangeListener(listener);
	}	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{			
            changeSupport.removePropertyChangeListener(listener);
	}                

        //Encoded strings, decoded once when the class is loaded
        private static final String[] lookupKeys;

        static
        {
            String[] keys = new String[2];
            int keyIndex = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0002';
            int position = -1;
            while (true)
            {
                position++;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                for(int i = 0; i < chars.length; i++)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (33 ^ mask));
                }
                keys[keyIndex++] = new String(chars).intern();
                if ((position += chunkLength) >= encodedLength)
                {
                    break;
                }
                chunkLength = encoded.charAt(position);
            }
            lookupKeys = keys;
        }
 
    
}
