/*
 * Plugs the native reader into the abstract symbol manager: it labels itself "OFS" and creates an
 * OFSSymbolPackage, passing in this manager, for each set of files.
 */
package com.ti.dvt.ofssymbolmanager;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.AbstractSymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;

public class OFSSymbolManager extends AbstractSymbolManager{

   //---------------------------------------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------------------------------------
	public String toString()
	{
		return "OFS";
	}
	
	protected ISymbolPackage createSymbolPackage(String[] aFileNames,IDECPU ideCPU)
	{
		return new OFSSymbolPackage(this,aFileNames,ideCPU);
	}

}
