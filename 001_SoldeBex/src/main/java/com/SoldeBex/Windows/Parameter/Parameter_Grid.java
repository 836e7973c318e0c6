/*
 * Exposes a list of named text rows as one parameter. addRow registers each row and either seeds
 * it from the ParameterTree or stores its default there. editor() then builds a grid of label and
 * text-field pairs once, after which no more rows may be added. The getGrid* readers find a row by
 * name, ignoring case: once the grid exists they read the matching text field, otherwise the
 * stored row text, and write the result back to both the tree and the row. Every failure is
 * recorded with ExceptionMonitor; most methods rethrow it, while editor() returns null instead.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Parameter_Grid extends ParameterBase implements ActionListener
{
	/**
	 * One registered entry; value holds the row's current text and is rewritten by each getter
	 * that reads it.
	 */
	protected class Row
	{
		public String name;
		public String label;
		public String value;
	
		public Row()
		{
		}
	}
	
	protected class GridWidget extends GridLayoutWidget
	{
		public GridWidget()
		{
			super(0, null);
		}
	}
	
	/**
	 * rows and editors run in parallel: editor i is created for row i in editor(), so the getters
	 * find a row's field by that row's position.
	 */
	protected ArrayList<Row> rows = new ArrayList<Row>();
	protected ArrayList<JTextField> editors = new ArrayList<JTextField>();
	/**
	 * Stays null until editor() first runs; once set, it both blocks addRow and makes the getters
	 * read from the text fields.
	 */
	protected GridWidget widget = null;
	
	public Parameter_Grid(ParameterTree tree, String name, String menuPath, int menuOrder, int submenuOrder) throws Exception
	{
		super(tree, name, menuPath, menuOrder, submenuOrder);
	}
	
	public void addRow(String name, String label, String defaultValue) throws Exception
	{
		try
		{
			// Rows cannot be added once the grid exists, because no text field would be made for
			// them and the index pairing with editors would break.
			if(widget != null)
				throw new Exception(messages[5]);

			if(name.isEmpty())
				throw new Exception(messages[1]);
			
			// The duplicate check ignores case, matching the getter lookups; for example, "Width"
			// is rejected after "width".
			for(final Row row : rows)
			{
				if(name.equalsIgnoreCase(row.name))
					throw new Exception(messages[4]);
			}
			
			final Row row = new Row();
			row.name = name;
			row.label = label;
			row.value = defaultValue;
			
			// A value already stored in the tree wins over the default; otherwise the default is
			// stored, so the tree holds every registered key.
			if(tree.string_exists(name))
				row.value = tree.string_get(name);
			else
				tree.string_put(name, row.value);

			rows.add(row);
		}
		catch(final Exception ex)
		{ 
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Failures are logged rather than rethrown, since actionPerformed cannot declare
			// checked exceptions.
			updateParametersFromEditor();
			broadcast(null);
		}
		catch(final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getGridString(String name) throws Exception
	{
		try
		{
			if(name.isEmpty())
				throw new Exception(messages[0]);

			if(widget != null)
			{
				for(int i=0; i<rows.size(); i++)
				{
					final Row row = rows.get(i);
					if(name.equalsIgnoreCase(row.name))
					{
						final JTextField editor = editors.get(i);
						final String value = editor.getText();
						tree.string_put(name, value);
						row.value = value;
						return value;
					}
				}

				throw new Exception(messages[6] + name);
			}
			else
			{
				for(final Row row : rows)
				{
					if(name.equalsIgnoreCase(row.name))
						return row.value;
				}
				
				throw new Exception(messages[6] + name);
			}
		}
		catch(final Exception ex)
		{ 
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public double getGridDouble(String name, double min, double max, double defaultValue) throws Exception
	{
		try
		{
			if(name.isEmpty())
				throw new Exception(messages[2]);

			if(widget != null)
			{
				for(int i=0; i<rows.size(); i++)
				{
					final Row row = rows.get(i);
					if(name.equalsIgnoreCase(row.name))
					{
						final JTextField editor = editors.get(i);
						// The value from Tools_Widget goes to the tree and, as Double.toString
						// text, back into the row, so later reads see the same value.
						final double value = Tools_Widget.extractDouble(editor, min, max, defaultValue);
						tree.double_put(name, value);
						row.value = Double.toString(value);
						return value;
					}
				}

				throw new Exception(messages[3] + name);
			}
			else
			{
				for(final Row row : rows)
				{
					if(name.equalsIgnoreCase(row.name))
					{
						// Without the grid, the row's stored text is parsed instead and replaced
						// by the result; for example, "3", if parsed as 3, becomes "3.0".
						final double value = Tools_Widget.extractDouble(row.value, min, max, defaultValue);
						tree.double_put(name, value);
						row.value = Double.toString(value);
						return value;
					}
				}
				
				throw new Exception(messages[6] + name);
			}
		}
		catch(final Exception ex)
		{ 
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public int getGridInt(String name, int min, int max, int defaultValue) throws Exception
	{
		try
		{
			if(name.isEmpty())
				throw new Exception(messages[0]);

			if(widget != null)
			{
				for(int i=0; i<rows.size(); i++)
				{
					final Row row = rows.get(i);
					if(name.equalsIgnoreCase(row.name))
					{
						final JTextField editor = editors.get(i);
						final int value = Tools_Widget.extractInteger(editor, min, max, defaultValue);
						tree.int_put(name, value);
						row.value = Integer.toString(value);
						return value;
					}
				}

				throw new Exception(messages[6] + name);
			}
			else
			{
				for(final Row row : rows)
				{
					if(name.equalsIgnoreCase(row.name))
					{
						// As with doubles, the parsed result replaces the row's text, so a row
						// read without the grid keeps the value it returned.
						final int value = Tools_Widget.extractInteger(row.value, min, max, defaultValue);
						tree.int_put(name, value);
						row.value = Integer.toString(value);
						return value;
					}
				}
				
				throw new Exception(messages[6] + name);
			}
		}
		catch(final Exception ex)
		{ 
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public JComponent editor()
	{
		try
		{
			// The grid is built only once; every later call returns the same widget and leaves
			// rows and editors unchanged.
			if(widget != null)
				return widget;
			
			widget = new GridWidget();
			// Row i goes to grid position i with its label, and its field starts from row.value,
			// which may already come from the tree.
			for(int i=0; i<rows.size(); i++)
			{
				final Row row = rows.get(i);
				final JTextField editor = new JTextField(row.value);
				editors.add(editor);
				
				widget.addSimple(i, new JLabel(row.label), editor);
			}

			return widget;
		}
		catch(final Exception ex)
		{ 
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	@Override
	public void updateParametersFromEditor()
	{
		try
		{
			if(widget != null)
				return;
		}
		catch(final Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Built once when the class loads; the methods above pick their error texts from this array by
	 * index.
	 */
	private static final String messages[] = initializeMessages();

	// Decodes the two encoded blocks of length-prefixed message strings
	private static String[] initializeMessages()
	{
		final String[] decoded = new String[7];
		int count = 0;

		String blob = "";
		int length = "".length();
		char size = '\u0011';
		int pos = -1;
		while(true)
		{
			pos++;
			decoded[count++] = decodeMessage(blob.substring(pos, pos + size), 98);
			if((pos += size) >= length)
				break;
			size = blob.charAt(pos);
		}

		blob = "";
		length = "".length();
		size = '\u0010';
		pos = -1;
		while(true)
		{
			pos++;
			decoded[count++] = decodeMessage(blob.substring(pos, pos + size), 92);
			if((pos += size) >= length)
				break;
			size = blob.charAt(pos);
		}

		return decoded;
	}

	/**
	 * Each character is XORed with seed combined with one of seven masks, which is chosen by the
	 * character's position modulo 7.
	 */
	private static String decodeMessage(String encoded, int seed)
	{
		final char[] chars = encoded.toCharArray();
		for(int i=0; i<chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 62;
					break;
			}
			chars[i] = (char)(chars[i] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}
}
