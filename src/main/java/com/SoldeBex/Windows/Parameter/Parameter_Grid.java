/*
 * Edits a set of keyed rows, each shown as a label and a text field, and keeps each row's value in
 * the shared model from ParameterBase. Rows are added first with addRow, which seeds them from the
 * model or writes their defaults into it. createComponent then builds the widget once. From then
 * on the typed getters read the text fields instead of the stored row values, and write the result
 * back to both model and row.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Parameter editor showing keyed rows, each with a label and a text field.
 */
public class Parameter_Grid  extends ParameterBase implements ActionListener
{
	protected class GridRow
	{
		public String key;
		public String label;
		public String value;
	}
	/**
	 * rows and fields are parallel: once createComponent has run, fields.get(j) edits rows.get(j).
	 */
	protected ArrayList<GridRow>       rows   = 
			new ArrayList<GridRow>(); 
	protected ArrayList<JTextField>       fields      = new ArrayList<JTextField> ();
	protected class GridWidget extends GridLayoutWidget
	{
		public GridWidget() {
			super(0, null);
		}
	};
	
	protected GridWidget                  widget = null;

	public Parameter_Grid(ParameterTree tree, String key1, String group, int columns, int rows1)  throws Exception
	{
		super( tree, key1, group,columns,rows1);
	}
	/**
	 * Rows are rejected once the widget exists, which keeps rows and fields aligned. Keys are
	 * compared ignoring case, so "Depth" and "depth" clash. A value already in the model wins over
	 * the third argument; otherwise that argument becomes both the row value and the model entry.
	 */
	public void addRow(String rowString, String rowLabel, String label) throws Exception
	{
		try
		{
			if(widget != null) 
				throw new Exception("m_editor != null");
			if(rowString.isEmpty())
				throw new Exception("key.isEmpty()");			
			for(GridRow  row : rows) 
			{
				if(rowString.equalsIgnoreCase(row.key))
					throw new Exception("Key already exists");					
			}				
			GridRow row = new GridRow();
			
			row.key     = rowString;
			row.label   = rowLabel;
			row.value   = label;
			
			if(model.hasKey(rowString)) {
				
				row.value = model.getString(rowString);

			} else  {
				
				model.putString(rowString, row.value);
			}
					
			rows.add(row);			
		}catch (Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	@Override
	public void actionPerformed(ActionEvent arg0) 			    
	{ 
		try {
			refresh();
			// Listeners are notified with a null argument.
			fireChanged(null);
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * Before the widget exists, the stored row value is returned and the model is left alone;
	 * afterwards, the field text is copied into model and row first. An unknown key is reported
	 * and then thrown.
	 */
	@Override
	public String getValueStringByKey(String rowString) throws Exception
	{
		try 
		{
			if(rowString.isEmpty())
				throw new Exception("gridKey.isEmpty()");

			if(widget != null) 
			{
				int  boundCount=rows.size();
				
			    for(int j=0; j<boundCount; j++)
			    {
				    GridRow row = rows.get(j);
				    if(rowString.equalsIgnoreCase(row.key))
				    {
				    	String txt = fields.get(j).getText();
				    	
				    	model.putString(rowString, txt);
				    	
				    	row.value = txt;
						return  txt;
				    }
				}
				throw new Exception("key not found: " + rowString );
			} else {
				for(GridRow  row : rows) 
				{
					if(rowString.equalsIgnoreCase(row.key))
					   return row.value;
				}
				throw new Exception("key not found: " + rowString );
			}
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	
	@Override
	public double getValueDoubleByKey(String rowString, double min, double max, double _default) throws Exception  
	{
		try 
		{
			if(rowString.isEmpty())
				throw new Exception("gridKey.isEmpty()");

			if(widget != null) 
			{
				int  boundCount=rows.size();
				
			    for(int j=0; j<boundCount; j++)
			    {
				    GridRow row = rows.get(j);
				    if(rowString.equalsIgnoreCase(row.key))
				    {				    	
				    	// The helper's result is stored back, so the row text takes
				    	// Double.toString form: a result of 3 leaves the row value "3.0".
				    	double  value = UiUtils.clampFieldDouble(fields.get(j), min, max, _default);
				    	
				    	model.setDouble(rowString,  value);
				    	
				    	row.value  = Double.toString(value);
				    	return value;
				    }
				}
				throw new Exception("key not found: " + rowString );
			} else {
				for(GridRow  row : rows) 
				{
					if(rowString.equalsIgnoreCase(row.key))
					{
				    	// Without a widget, the stored text is parsed against the same limits, and
				    	// unlike the string getter, the model is still updated.
				    	double  value = UiUtils.parseDoubleInRange(row.value,  min, max, _default);

				    	model.setDouble(rowString,  value);	
				    	
				    	row.value  = Double.toString(value);
						return value;
					}
				}
				throw new Exception("key not found: " + rowString );
			}
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	@Override
	public int  getValueIntByKey(String rowString, int min, int max, int _default) throws Exception  {
		try 
		{
			if(rowString.isEmpty())
				throw new Exception("gridKey.isEmpty()");

			if(widget != null) 
			{
				int  boundCount=rows.size();
				
			    for(int j=0; j<boundCount; j++)
			    {
				    GridRow row = rows.get(j);
				    if(rowString.equalsIgnoreCase(row.key))
				    {
				    	// Same flow as the double getter, with Integer.toString form for the row
				    	// text.
				    	int    value = UiUtils.clampFieldInt(fields.get(j), min, max, _default);		
				    	
				    	model.setInt(rowString,  value);
				    	
				    	row.value = Integer.toString(value);
				    	return value;
				    }					
				}
				throw new Exception("key not found: " + rowString );
			} else {
				for(GridRow  row : rows ) 
				{
					if(rowString.equalsIgnoreCase(row.key))
					{
				    	int    value = UiUtils.parseIntInRange(row.value, min, max, _default);		
				    	
				    	model.setInt(rowString,  value);	
				    	
				    	row.value = Integer.toString(value);
						return value;
					}
				}
				throw new Exception("key not found: " + rowString );
			}
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	/**
	 * Built once, and later calls return the same widget. It adds one text field per row, in row
	 * order, with j as the grid row, each filled from that row's current value.
	 */
	@Override
	public JComponent createComponent()
	{
		try
		{
			if(widget != null) 
				return widget;
			else {
				widget = new GridWidget();
				JTextField    textField;
				GridRow       row;
				
				int rowCount=rows.size();
				
			    for(int j=0;j<rowCount; j++)
			    {
					    row = rows.get(j);
					    textField   = new JTextField(row.value);
					    fields.add(textField);
					    widget.addRow(j, new JLabel(row.label), textField );
		    	}				
				return widget;
			}
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
		return null;
	}
	@Override
	public void refresh() 
	{
		try {
			if(widget != null) 
				return;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			return;
		}
	}
}
