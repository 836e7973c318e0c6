package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.log.ExceptionLog;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one parameter, group or root; the value is kept as a string and converted by
 * valueType when read from or written to a ParameterTree.
 */
public
class
ParameterNode extends DefaultMutableTreeNode
{
	public ParameterKind kind;
	public final String label;
	public final String key;
	public final boolean mandatory;
	public final DataType valueType;
	public final List<String> options; // if this != null then it's a combobox
	
	////String output
	String helpText = "help message";
	String errorText = "error message";
	
	/////Data
	String value = "0";
	
	String defaultValue = "0";
	
	boolean activated;
	
	String defaultText = "NOT_USED";
	
	/** For parameter */
	public
	ParameterNode(ParameterTree tree, ParameterKind kind, String key, String label, DataType valueType, boolean mandatory, boolean activated, String value, String defaultText )
	{
		this.kind = kind;
		this.label = label;
		this.key = key;
		this.valueType = valueType;
		this.mandatory = mandatory;
		this.value = value;		
		// defaultValue keeps the constructor value even after loadValue replaces value from the
		// tree.
		this.defaultValue = this.value; //All other initial values
		this.options = null;
		this.activated = activated;
		this.defaultText = defaultText;
		
		// loadValue runs last, so a value already in the tree overrides the constructor value; a
		// missing value is written into the tree instead.
		loadValue(tree);
		
	}
	
	/** For parameter */
	public
	ParameterNode(ParameterTree tree, ParameterKind kind, String key, String label, DataType valueType, boolean mandatory, boolean activated, String value )
	{
		this.kind = kind;
		this.label = label;
		this.key = key;
		this.valueType = valueType;
		this.mandatory = mandatory;
		this.value = value;		
		this.defaultValue = this.value; //All other initial values
		this.options = null;
		this.activated = activated;
		
		loadValue(tree);
		
	}
	
	/** For a parameter with a list of options */
	public
	ParameterNode(ParameterTree tree, ParameterKind kind, String key, String label, DataType valueType, boolean mandatory, boolean activated, List<String> options, String value)
	{
		this.kind = kind;
		this.label = label;
		this.key = key;
		this.valueType = valueType;
		this.mandatory = mandatory;
		this.value = value;		
		this.defaultValue = this.value; //All other initial values
		this.options = options;
		this.activated = activated;
		
		loadValue(tree);
	}
	
	/** Reads the activated flag and the value from the tree, or stores the current ones if the tree has none */
	void
	loadValue(ParameterTree tree)	
	{
		
		try 
		{
			// The flag is stored beside the value, e.g. key "Rate" uses "Rate_Activated".
			String ACTIVATED = key + "_Activated";
			
			//=======first activated
			if (tree.hasKey2(ACTIVATED))
			{
				this.activated = tree.getBoolean(ACTIVATED);
			}
			else
			{
				tree.setBoolean(ACTIVATED, this.activated);
			}
			
			
			//=======then value
			if (valueType == DataType.Bool)
			{
				if (tree.hasKey2(key))
					value = Boolean.toString(tree.getBoolean(key));
				
					else
					{
						boolean bool = Boolean.parseBoolean(this.value);
						tree.setBoolean(key, bool);
					}
				
			}
			
			else if (valueType == DataType.Double)
			{
				if (tree.hasKey5(key))
					value = Double.toString(tree.getDouble(key));
				
					else
					{
						// A constructor value that does not parse as a number throws; the error is
						// reported and the key stays absent from the tree.
						double dbl = Double.parseDouble(this.value);
						tree.setDouble(key, dbl);
					}
				
			}
			else if (valueType == DataType.Int)
			{
				if (tree.hasKey3(key))
					value = Integer.toString(tree.getInt(key));
				
					else
					{
						int i = Integer.parseInt(this.value);
						tree.setInt(key, i);
					}
				
			}
			else if (valueType == DataType.Long)
			{
				if (tree.hasKey4(key))
					value = Long.toString(tree.getLong(key));
				
					else
					{
						long l = Long.parseLong(this.value);
						tree.setLong(key, l);
					}
				
			}
			else if (valueType == DataType.Text)
			{
				
				// Text checks for the key itself rather than for a typed value.
				if (tree.hasKey(key))
					value = tree.getString(key);
					
				else
				{
					tree.putString(key, value);
					
				}
				
			
			}
		}// END try
		catch (Exception e)
		{
			ExceptionLog.report(e);
		}
		
		
		
	}// END loadValue
	
	public static
	boolean
	isStoredActivated(String key, ParameterTree tree) throws Exception
	{
		try
		{	
			// A missing flag counts as activated.
			boolean activated = true;
			String ACTIVATED = key + "_Activated";
			
			if (tree.hasKey2(ACTIVATED))
			{
				activated = tree.getBoolean(ACTIVATED);
			}
			
			return activated;
		}// END try
		catch (Exception e)
		{
			ExceptionLog.report(e);
			
			throw e;
		}
		
	}// END isStoredActivated
	
	public
	boolean
	isActivatedIn(ParameterTree tree) throws Exception
	{
		try
		{	
			boolean activated = true;
			String ACTIVATED = key + "_Activated";
			
			if (tree.hasKey2(ACTIVATED))
			{
				activated = tree.getBoolean(ACTIVATED);
			}
			
			return activated;
		}// END try
		catch (Exception e)
		{
			ExceptionLog.report(e);
			
			throw e;
		}
		
	}// END isActivatedIn
	
	public
	void
	saveValue(ParameterTree tree)	
	{
		try 
		{
			String ACTIVATED = key + "_Activated";	
			// The flag is saved even when the value itself is skipped below.
			tree.setBoolean(ACTIVATED, this.activated);
			
			//A value showing the default text is not stored
			if (this.value.equals(this.getDefaultText()) )
			{
				// Skipping the save leaves the tree's previous value in place.
				return;
			}
			
			if (valueType == DataType.Bool)
			{
				boolean bool = Boolean.parseBoolean(this.value);
				tree.setBoolean(key, bool);
			}
			
			else if (valueType == DataType.Double)
			{
				double doubleValue = Double.parseDouble(this.value);
			
				tree.setDouble(key, doubleValue);
			}
			else if (valueType == DataType.Int)
			{
				double doubleValue = Double.parseDouble(this.value);
				
				// The cast truncates toward zero, so "3.7" is stored as 3 and "-3.7" as -3; values
				// beyond the int range become Integer.MAX_VALUE or MIN_VALUE.
				int intValue = (int)doubleValue;
				
				tree.setInt(key, intValue);
			}
			else if (valueType == DataType.Long)
			{
				double doubleValue = Double.parseDouble(this.value);
				
				long longValue = (long)doubleValue;
				
				tree.setLong(key, longValue);
			}
			else if (valueType == DataType.Text)
			{
				tree.putString(key, this.value);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
		}
		
		
		
	}





/**
 * @return the value
 */
public String getValue() {
	return value;
}

/**
 * @param value the value to set
 */
public void setValue(String value) {
	this.value = value;
}

/**
 * @return the defaultValue
 */
public String getDefaultValue() {
	return defaultValue;
}

/**
 * @param defaultValue the defaultValue to set
 */
public void setDefaultValue(String defaultValue) {
	this.defaultValue = defaultValue;
}

/**
 * @return the activated
 */
public boolean isActivated() {
	return activated;
}

/**
 * @param activated the activated to set
 */
public void setActivated(boolean activated) {
	this.activated = activated;
}



/**
 * @return the defaultText
 */
public String getDefaultText()
{
	return this.defaultText;
}

/**
 * @return the helpText
 */
public String getHelpText() {
	return helpText;
}

/**
 * @param helpText the helpText to set
 */
public void setHelpText(String helpText) {
	this.helpText = helpText;
}

/**
 * @return the errorText
 */
public String getErrorText() {
	return errorText;
}

/**
 * @param errorText the errorText to set
 */
public void setErrorText(String errorText) {
	this.errorText = errorText;
}

}
