package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** ParameterSet is a collection of parameters, grouped by name, that can build
 * GUI controls for them and notifies its listeners when any of them changes.
 * */
public class ParameterSet implements ParameterBase.ParameterListener
{
	//Stores the current parameters from the UI
	protected ParameterTree dataStore;
	public ParameterTree getDataStore(){return dataStore;}
	
	/////Construction
	protected ArrayList<ParameterBase> parameters = new ArrayList<ParameterBase>();
	
	/**
	 * Listeners are held weakly, so registering here does not keep a listener alive; entries whose
	 * listener has been collected are dropped in notifyListeners.
	 */
	protected ArrayList<WeakReference<ParameterSetListener>> listeners = new ArrayList<WeakReference<ParameterSetListener>>();
	
	/** Uses the given tree as the actual storage tree, not a copy.
	 * A new empty tree is created if none is given */
	public ParameterSet(ParameterTree dataTree)
	{
		try
		{
			// The caller's tree is kept as the storage itself, so parameter subnodes created later
			// are visible through the caller's reference.
			dataStore = dataTree;
			if(dataStore == null)
				dataStore=new ParameterTree();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	///Retrieval
	/** Find a param by name, ignoring case */
	public ParameterBase findParameter(String parameterName) throws Exception
	{
		try
		{
			// Names are unique ignoring case (see validateUniqueName), so the first
			// case-insensitive match is the only one.
			for(ParameterBase p : parameters)
				if(parameterName.equalsIgnoreCase( p.getName() ) )
					return p;
			// A missing name is an exception, not null; it is reported here and reported again by
			// whichever getter rethrows it.
			throw new Exception("Parameter not found: " + parameterName);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	public String getString(String paramName) throws Exception
	{
		try
		{
			return findParameter(paramName).getValueString();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	/**
	 * The default and the min/max range are passed through unchanged; how they are applied is up
	 * to the parameter.
	 */
	public double getDouble(String param, double defaultD, double min, double max) throws Exception
	{
		try
		{
			return findParameter(param).getValueDouble(defaultD, min, max);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	public int getInt(String param, int defaultI, int min, int max) throws Exception
	{
		try
		{
			return findParameter(param).getValueInt(defaultI, min, max);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	public ArrayList<String> getList(String paramName) throws Exception
	{
		try
		{
			return findParameter(paramName).getValueList();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	/**Don't try to overuse this function; could it be done more efficiently another way?*/
	public String getSubString(String param, String subParam) throws Exception
	{
		try
		{
			return findParameter(param).getValueStringByKey(subParam);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	/**Don't try to overuse this function; could it be done more efficiently another way?*/
	public double getSubDouble(String param, String subParam, double defaultD, double min, double max) throws Exception
	{
		try
		{
			return findParameter(param).getValueDoubleByKey(subParam,  defaultD, min, max);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	/**Don't try to overuse this function; could it be done more efficiently another way?*/
	public int getSubInt(String param, String subParam, int defaultI, int min, int max) throws Exception
	{
		try
		{
			return findParameter(param).getValueIntByKey(subParam, defaultI, min, max);
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	///Creation
	protected String nonEmptyGroupName(String inName)
	{
		try
		{
			// Null and empty group names both become "Default", so ungrouped parameters share one
			// tab.
			if (inName == null) return "Default";
			if (inName.isEmpty() == false) return inName;
			else return "Default";
		}
		catch(Exception ex)
		{
			return "Default";
		}
	}	
	protected void validateUniqueName(String parameterName) throws Exception
	{
		try
		{
			if (parameterName == null) throw new Exception("parameterName == null");
			if (parameterName.isEmpty()) throw new Exception("parameterName.isEmpty()");
			// The comparison ignores case, so "Gain" and "gain" count as the same name.
			for (ParameterBase p : parameters)	//Double-add
				if (parameterName.equalsIgnoreCase(p.getName()))
					throw new Exception("Param already exists");
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	//PARAMETER CREATION
		
	public Parameter_Grid addGrid(String parameterName, String group)  throws Exception
	{
		try
		{
			String paramGroup = nonEmptyGroupName(group);
			// The name is validated before the data tree is touched, so a rejected name throws
			// without looking up a subnode.
			validateUniqueName(parameterName);

			//Find or create a subnode named the same as this sub-param
			ParameterTree subNode = dataStore.getTree(parameterName);
	
			Parameter_Grid pGrid = new Parameter_Grid(subNode, parameterName, paramGroup, 0, 1);
			
			addParameter(pGrid);
			return pGrid;
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	protected void addParameter(ParameterBase param)
	{
		try
		{
			if (param != null)
			{
				// The set subscribes to each parameter before storing it, so every stored
				// parameter forwards its changes through onChange.
				param.addListener(this);
				parameters.add(param);
			}
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	/** returns a panel with all the GUI controls for these parameters, tabbed by group if there is more than one group */
	public JComponent createPanel()
	{
		try
		{
			// An empty set gives an empty panel; null is returned only when an exception is
			// caught.
			if (parameters.size() < 1) return new JPanel();
			ArrayList<String> groupNames = new ArrayList<String>();
	
			//Organize groups
			for (ParameterBase b : parameters)
			{
				// Groups are collected in order of first appearance and compared ignoring case;
				// the first spelling seen becomes the tab title.
				String paramGroup = b.getGroup();
				boolean found = false;
				for (String s : groupNames)
					found = found || paramGroup.equalsIgnoreCase(s);
				if (found == false)
					groupNames.add(paramGroup);
			}
	
			// A single group is returned as a plain panel, with no tabs.
			if (groupNames.size() == 1) return buildGroupPanel(groupNames.get(0));
	
			JTabbedPane tabPane = new JTabbedPane();
	
			for (String group : groupNames)
				tabPane.addTab(group, buildGroupPanel(group));
	
			return tabPane;
	
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			return null;
		}
	}

	/** returns a panel with all the GUI controls for the specified parameters */
	protected JComponent buildGroupPanel(String group)
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.newVertical(0, null);
	
			for (ParameterBase param : parameters)
			{
				// Matching ignores case here too, so groups that differ only in case share one
				// panel.
				if (param.getGroup().equalsIgnoreCase(group))
				{
					JComponent comp = param.createComponent();
					panel.addComponent(comp, param.getWidth());
				}
			}
			panel.addPanel(10);
			return panel;
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
			return null;
		}
	}
	
	/** The callback for listeners to be notified when any Parameter in this set changes */
	@Override
	public void onChange(ParameterBase sender, Object newValue)
	{
		try
		{
			// The parameter's name field is forwarded to listeners as the changed parameter's
			// name.
			notifyListeners(sender.name, newValue);
	
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	///These are listeners so the main code knows the paramaters have changed
	/** removes all listeners */
	public void clearListeners()
	{
		try
		{
			listeners.clear();
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	public void addListener(ParameterSetListener l)
	{
		try
		{
			if (l != null)
			listeners.add(new WeakReference<ParameterSetListener>(l));
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	/** Notifies live listeners and drops those that have been collected */
	public void notifyListeners(String paramName, Object newValue)
	{
		try
		{
			// The loop runs backwards so that remove(i) does not skip the entry after a collected
			// one.
			for (int i = listeners.size() - 1; i >= 0; i--)
			{
				ParameterSetListener l = listeners.get(i).get();
				
				if (l != null)
					l.onValueChanged(paramName, newValue);
				else listeners.remove(i);
			}
		}
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
		
	}
	
	protected interface ParameterSetListener
	{
		/** Listen for a value changes, fire with .addListener */
		public void onValueChanged(String paramName, Object newValue);
	}
	
}
