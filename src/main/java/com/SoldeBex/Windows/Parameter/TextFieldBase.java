package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------
// class TextFieldBase
//
// Base class for editable text fields
//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------

public abstract class TextFieldBase extends JTextField implements ActionListener, DocumentListener {

//------------------------------------------------------------
// Listener interface

public interface TextFieldListener {
	//Called when the value is accepted (Enter key pressed)
	void onValueCommitted(TextFieldBase source, boolean isValid);
	
	//Called when the text is edited
	void onTextEdited(TextFieldBase source, boolean isValid);
}

//Members
protected ArrayList<WeakReference<TextFieldListener>> listeners = new ArrayList<>();
public void clearListeners() { listeners.clear(); }
public void addListener(TextFieldListener listener) {
	try{
		if(null != listener) {
			// Listeners are held weakly. One kept alive only by this list can be collected; after
			// that it stays in the list but is skipped.
			listeners.add(new WeakReference<>(listener));
		}
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

//Fire listener events
protected void fireEdited() {
	try{
		boolean valid = checkValid();
		for(WeakReference<TextFieldListener> listener : listeners) {
			TextFieldListener ref = listener.get();
			if (null != ref) {
				// The second argument is the result of checkValid.
				ref.onTextEdited(this, valid);
			}
		}
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}
protected void fireCommitted() {
	try{
		boolean valid = checkValid();
		for(WeakReference<TextFieldListener> listener : listeners) {
			TextFieldListener ref = listener.get();
			if (null != ref) {
				ref.onValueCommitted(this, valid);
			}
		}
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}


//------------------------------------------------------------
// Constructor and data members

protected boolean synced = false;  //Becomes true when the internal text data is synced to the text field
protected String errorMessage = "";
/**
 * Subclasses set this around their own setText so document events skip validation and fireEdited.
 */
protected boolean suppressEvents = false; //Becomes true when the program is programatically editing the text, without a desire for action events
protected DataType valueType;

public TextFieldBase(DataType valueType0) {
	try {
		//Connect to signals
		addActionListener(this);
		getDocument().addDocumentListener(this);
		
		//Store parameters
		valueType = valueType0;
		//Float is implemented as double
		if (valueType == DataType.Float)
			valueType = DataType.Double;
		// valueType holds the mapped type: Float becomes Double, Short becomes Int.
		if (valueType == DataType.Short)
			valueType = DataType.Int;
		//Implemented types
		boolean _valueType__Implemented = (valueType0 == DataType.Double) || (valueType0 == DataType.Int) ||
			(valueType0 == DataType.Text) || (valueType0 == DataType.Long);
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}


//------------------------------------------------------------
// Getters

public boolean isSynced() { return synced; }  //True if a value has been committed
/**
 * Never returns null; a null message is replaced by "".
 */
public String getErrorMessage() {
	//Prevent NULLs
	if (null == errorMessage)
		errorMessage = "";
	return errorMessage;
}

//------------------------------------------------------------
// Overrides

//Updates error text and text colour
//Returns true if the text is valid
public abstract boolean checkValid();


//------------------------------------------------------------
// Events

//Action event
@Override
public void actionPerformed(ActionEvent e) {
	try {
		// Validation only recolours the text. Only synced decides whether the commit fires, so
		// Enter fires nothing until a subclass has synced a value.
		checkValid();
		if (!synced)
			return;
		
		fireCommitted();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

//Document events
@Override
public void insertUpdate(DocumentEvent e) {
	try {
		// Set during programmatic edits in the subclasses.
		if (suppressEvents)
			 return;
		
		checkValid();
		
		fireEdited();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}
@Override
public void removeUpdate(DocumentEvent e) {
	try {
		if (suppressEvents)
			 return;
		
		checkValid();
		
		fireEdited();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}
@Override
public void changedUpdate(DocumentEvent e) {
	try {
		if (suppressEvents)
			 return;
		
		checkValid();		
		
		fireEdited();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

}
