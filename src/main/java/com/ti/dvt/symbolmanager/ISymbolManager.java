package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Hands out the symbol packages of a debugger.
 */
public interface ISymbolManager {
	
	/**
	 * Returns the package of the files for the CPU; the same file names give the same package.
	 */
	public ISymbolPackage getSymbolPackage(String[] aFileNames, IDECPU ideCPU);
}
