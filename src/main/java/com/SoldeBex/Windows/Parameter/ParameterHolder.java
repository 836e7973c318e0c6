/*
 * Wraps a single ParameterNode so it can be passed around and retrieved later.
 */
package com.SoldeBex.Windows.Parameter;

public class ParameterHolder 
{
	ParameterNode parameter;

	public
	ParameterHolder(ParameterNode parameter)
	{
		this.parameter = parameter;	
	}
	
	public
	ParameterNode
	getParameter()
	{
		return this.parameter;
	}
}
