package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.log.ExceptionLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

//===============================================================================
//===============================================================================
//===============================================================================
// class ParameterBase
//===============================================================================
//===============================================================================
//===============================================================================

	//Abstract base class of parameter UI elements. createComponent() returns the Swing component of the parameter.
public abstract class ParameterBase implements ValueListener {

protected ParameterTree model;
protected String name, group;
protected int width, height;

public ParameterTree getModel() { return model; }
public String getName() { return name; }
public String getGroup() { return group; }
public int getWidth() { return width; }
public int getHeight() { return height; }

	//Virtual getters that fail if not overridden
public String getValueString() throws Exception { throw new Exception("Not implemented"); }
/**
 * The defaults throw; a subclass overrides only the getters that fit its kind of value.
 */
public double getValueDouble(double min, double max, double def) throws Exception { throw new Exception("Not implemented"); }
public int getValueInt(int min, int max, int def) throws Exception { throw new Exception("Not implemented"); }
public ArrayList<String> getValueList() throws Exception { throw new Exception("Not implemented"); }
public String getValueStringByKey(String key) throws Exception { throw new Exception("Not implemented"); }
public double getValueDoubleByKey(String key, double min, double max, double def) throws Exception { throw new Exception("Not implemented"); }
public int getValueIntByKey(String key, int min, int max, int def) throws Exception { throw new Exception("Not implemented"); }


//===============================================================================
// Getters and setters

	//Returns the UI component of this parameter
public abstract JComponent createComponent();
	
	//Updates the UI elements of the component; called when the value changes
public abstract void refresh();

//===============================================================================
// Constructors and Parameter variables

public ParameterBase(ParameterTree model0, String name0, String group0, int width0, int height0) {
	// A null name or group throws here, is logged, and leaves the later members unassigned.
	try{
		//Data members
		width = Math.max(width0, 0);
		height = Math.max(height0, 0);
		name = name0;
		if (name.isEmpty())
			name = "Error";
			
		group = group0;
		if (group.isEmpty())
			group = "Default";
			
		model = model0;
		// A null model is replaced by a new, empty tree.
		if (null == model)
			model = new ParameterTree();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

//===============================================================================
// Listeners and structures to trigger them
protected interface ParameterListener {
	void onChange(ParameterBase srcObj, Object sourceRef); 
}
protected ArrayList<WeakReference<ParameterListener>> listeners = new ArrayList<>();
	
	//Using an intermediary interface layer to convert ValueListener to ParameterListener
	@Override
	public void onChange(Object sourceRef) {
		try {
			// The UI is refreshed before listeners run. The sourceRef from the widget is not
			// forwarded; listeners receive null.
			refresh();
			fireChanged(null);
		}
		catch(Exception ex) {
			ExceptionLog.report(ex);
		}
	}

	//Listener adding and clearing
public void clearListeners() { 
	try {
		listeners.clear();
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}
public void addListener(ParameterListener listener) {
	try{
		if(null != listener) {
			// Held weakly; fireChanged removes entries whose listener was collected.
			listeners.add(new WeakReference<>(listener));
		}
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}

	//Fire a "changed" event.
protected void fireChanged(Object sourceRef) {
	try{
		//Iterate backwards for easy removal if a listener was deleted
		for(int pos = listeners.size()-1; pos>=0; pos--) {
			ParameterListener element = listeners.get(pos).get();
			if (null != element)
				element.onChange(this, sourceRef);
			else
				listeners.remove(pos);
		}
	}
	catch(Exception ex) {
		ExceptionLog.report(ex);
	}
}
}
