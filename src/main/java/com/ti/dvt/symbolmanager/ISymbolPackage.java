package com.ti.dvt.symbolmanager;

import org.w3c.dom.Element;

/**
 * The program files that a debugger loaded together, for one CPU.
 */
public interface ISymbolPackage {
	
	/**
	 * Loads a file with its code and data sections moved by the offsets, or returns the file
	 * loaded earlier with that name and those offsets. Returns null when the file can't be read.
	 */
	public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset);
	
	/**
	 * Returns the loaded files, in load order.
	 */
	public ISymbolFile[] getSymbolFiles();
	
	/**
	 * Whether a function lookup by address may make up a function for code that no function
	 * symbol covers.
	 */
	public boolean isGenFunction();
	/**
	 * Generated functions are named from their first and last byte, as in
	 * unknown_0x40017c_0x40018b_.
	 */
	public void setGenFunction(boolean bGenFunction);
	
	/**
	 * The <userFunctions> element whose children name function ranges that the files lack.
	 */
	public Element getUserFunctionsNode();
	/**
	 * Each function's endAddress is one past its last byte, and it may be written in decimal.
	 */
	public void setUserFunctionsNode(Element userFunctionsNode);
	
	public void addListener(ISymbolPackageListener listener);
	public void removeListener(ISymbolPackageListener listener);
}
