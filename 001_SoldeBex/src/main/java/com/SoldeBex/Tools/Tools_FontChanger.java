package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

public class Tools_FontChanger{


/**
 *  Change the font size of the passed component by the passed amount.
 */
public static void changeSizeOfFont(Component component_in , int sizeChange_in , boolean traverseTree_in){
try{
	Tools_FontChanger.changeSizeOfFont(component_in,sizeChange_in,null,false,traverseTree_in);
}catch(Exception e){
	ExceptionMonitor.add(e);
}
}


/**
 *  Change the font size of the passed component by the passed amount.
 */
public static void changeSizeOfFont(Component component_in , int sizeChange_in){
try{
	Tools_FontChanger.changeSizeOfFont(component_in,sizeChange_in,null,false);
}catch(Exception e){
	ExceptionMonitor.add(e);
}
}




/**
 *  Change the font size of the passed component by the passed amount.
 *  If useSuppliedSize_in is false, the size change stored in the shared application data is used instead.
 */
public static void changeSizeOfFont(Component component_in , int sizeChange_in ,
Font fontToSet_in , boolean traverseTree_in , boolean useSuppliedSize_in){


String[]strings=Tools_Widget.getCachedStrings();

try{
	
	if(!useSuppliedSize_in){
	
		sizeChange_in=SharedApplicationData.singleton().storedValue;
	
	}
	
	if(component_in==null){
		return;
	}
	
	Font fontToUse=null;
	
	if(fontToSet_in==null){
		Font tmpFont=component_in.getFont();
		fontToUse=new Font
		(tmpFont.getName(),tmpFont.getStyle(),tmpFont.getSize()+sizeChange_in);
	}else{
		fontToUse=fontToSet_in;
	}


	try{
		
	component_in.setFont(fontToUse);
	
	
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
		// Recursive call.
		Tools_FontChanger.changeSizeOfFont(tmp,sizeChange_in,fontToUse,true);
		
		// Without cached strings only the first child is visited.
		if(strings!=null){
			continue;
		}
		return;
		}
		catch(Exception XXXe){throw identityException(XXXe);}
	
	}


}catch(Exception PVe){
	ExceptionMonitor.add(PVe);
}
}




/**
 *  Change the font of the passed component, using the size change stored in the shared application data.
 */
public static void changeSizeOfFont(Component component_in , int sizeChange_in ,
Font fontToSet_in , boolean traverseTree_in){
try{
	Tools_FontChanger.changeSizeOfFont(component_in,sizeChange_in,fontToSet_in,traverseTree_in,false);
}catch(Exception e){
	ExceptionMonitor.add(e);
}
}




private static Exception identityException(Exception e){return e;}





} // end class
