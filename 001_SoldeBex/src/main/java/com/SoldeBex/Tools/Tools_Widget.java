package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class Tools_Widget{


private static String[] cachedStrings=null;

static{
	if(Tools_Widget.getCachedStrings()==null)
	{
		final String[] strings = new String[5];
		Tools_Widget.setCachedStrings(strings);
	}
}



public static void setCursor(int type_in){
try {
	JFrame Frame_ = SharedApplicationData.singleton().appFrame();
	if (Frame_ == null) {
		return;
	}
	Frame_.setCursor(Cursor.getPredefinedCursor(type_in));
}catch(Exception e){
	ExceptionMonitor.add(e);}
}



/**
 *  A recursive function to set enabled on component and children.
 */
public static void setEnabled(java.awt.Component component_in,boolean enabled_in,boolean traverseTree_in){


String[]strings=Tools_Widget.getCachedStrings();


try{
	if(component_in==null){
		return;
	}


	try{
	component_in.setEnabled(enabled_in);
	if(!traverseTree_in){
		return;
	}
	if(!(component_in instanceof Container)){
		return;
	}
	}catch(Exception e){throw identityException(e);}
	
	
	Component[]children;
	
	
	try{
	children=((Container)component_in).getComponents();
	if(children==null){
		return;
	}
	}catch(Exception e){throw identityException(e);}

	
	
	for(Component tmp:children){
	
		try{
		Tools_Widget.setEnabled(tmp,enabled_in,true);
		// Without cached strings only the first child is visited.
		if(strings!=null){
			continue;
		}
		return;
		}catch(Exception XXXe){throw identityException(XXXe);}
	
	
	}


}catch(Exception PVe){
	ExceptionMonitor.add(PVe);
}
}







public static void changeBackground(java.awt.Component component_in,java.awt.Color color_in,boolean traverseTree_in){

String[]strings=Tools_Widget.getCachedStrings();
try{
	if(component_in==null){
		return;
	}


	try{
	component_in.setBackground(color_in);
	
	
	if(!traverseTree_in){
		return;
	}
	if(!(component_in instanceof Container)){
		return;
	}
	
	}catch(Exception e){throw identityException(e);}
	
	
	
	
	
	Component[]children;
	
	try{
		children=((Container)component_in).getComponents();
		if(children==null){
			return;
		}
	}catch(Exception e){throw identityException(e);}
	
	
	

	
	for(Component tmp:children){
	
		try{
		Tools_Widget.changeBackground(tmp,color_in,true);
		// Without cached strings only the first child is visited.
		if(strings!=null){
			continue;
		}
		return;
		}catch(Exception XXXe){throw identityException(XXXe);}
	
	}


}catch(Exception PVe){
	ExceptionMonitor.add(PVe);
}
}






/**
 *  Convert a String to an int if possible. Otherwise return def_in.
 * 
 *  @param def_in  Default value.
 *  @param maxAllowed_in  Max value to return.
 *  @param minAllowed_in  Min value.
 */
public static int extractInteger(String str_in
,int def_in,int minAllowed_in,int maxAllowed_in){

try{
	int temp=Integer.parseInt(str_in);
	if(temp>maxAllowed_in){
		return maxAllowed_in;
	}else if(temp<minAllowed_in){
		return minAllowed_in;
	}else{
		return temp;
	}
	
}catch(Exception e){
	return def_in;
}
}










/**
 *  Attempt to extract an integer from the supplied text field. Return def_in if failed.
 *  If the value is not between minAllowed_in and maxAllowed_in set the field and return the min or max.
 */
public static int extractInteger(JTextField fld_in,int def_in,int minAllowed_in,int maxAllowed_in){
	try{
		String numStr=fld_in.getText();
		int temp=Integer.parseInt(numStr);
		if(temp>maxAllowed_in){
			fld_in.setText(Integer.toString(maxAllowed_in));
			return maxAllowed_in;
		}else if(temp<minAllowed_in){
			fld_in.setText(Integer.toString(minAllowed_in));
			return minAllowed_in;
		}else{
			return temp;
		}

	}catch(Exception e){
		e.printStackTrace();
		
		try{
		// Replace error with default value.
		fld_in.setText(Integer.toString(def_in));
		}catch(Exception XXXe){}
		return def_in;
	}
}








/**
 *  Attempt to extract a double from the supplied text field. Return def_in if failed.
 *  If the value is not between minAllowed_in and maxAllowed_in set the field and return the min or max.
 */
public static double extractDouble(JTextField fld_in,double def_in,double minAllowed_in,double maxAllowed_in){
	try{
		String numStr=fld_in.getText();
		double temp=Double.parseDouble(numStr);
		
		if(temp>maxAllowed_in){
			fld_in.setText(Double.toString(maxAllowed_in));
			return maxAllowed_in;
		}else if(temp<minAllowed_in){
			fld_in.setText(Double.toString(minAllowed_in));
			return minAllowed_in;
		}else{
			return temp;
		}

	}catch(Exception e){
		
		try{
			// Replace error with default value.
			fld_in.setText(Double.toString(def_in));
			}catch(Exception XXXe){}
		return def_in;
	}
}





/**
 *  Convert a String to an double if possible. Otherwise return def_in.
 * 
 *  @param def_in  Default value.
 *  @param maxAllowed_in  Max value to return.
 *  @param minAllowed_in  Min value.
 */
public static double extractDouble(String str_in
,double def_in,double minAllowed_in,double maxAllowed_in){

try{
	double temp=Double.parseDouble(str_in);
	if(temp>maxAllowed_in){
		return maxAllowed_in;
	}else if(temp<minAllowed_in){
		return minAllowed_in;
	}else{
		return temp;
	}
	
}catch(Exception e){
	return def_in;
}
}






public static void setCachedStrings(String[] cachedStrings){
	Tools_Widget.cachedStrings = cachedStrings;
}


public static String[] getCachedStrings(){
	return cachedStrings;
}
private static Exception identityException(Exception e){return e;}




}// end class
