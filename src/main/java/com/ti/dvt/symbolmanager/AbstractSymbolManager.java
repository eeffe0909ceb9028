/*
 * Caches one package per list of file names and builds missing ones through the subclass's
 * createSymbolPackage. A later request with the same names in the same order gets the cached
 * package and hands it the CPU of that request when it differs.
 */
package com.ti.dvt.symbolmanager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Keeps one symbol package for each list of file names.
 */
public abstract class AbstractSymbolManager implements ISymbolManager {
	
	//---------------------------------------------------------------------------------------------------------
	// Private Data Members
	//---------------------------------------------------------------------------------------------------------
	private HashMap<List<String>, ISymbolPackage> m_mapSymbolPackages = new HashMap<List<String>, ISymbolPackage>();
	
	//---------------------------------------------------------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------------------------------------------------------
	public ISymbolPackage getSymbolPackage(String[] aFileNames, IDECPU ideCPU) {
		// The clone keeps later changes to the caller's array out of the key, since Arrays.asList
		// is only a view of the array; the keys compare element by element, so the same names in
		// another order give another package.
		List<String> aKey = Arrays.asList(aFileNames.clone());
		// Every package that createSymbolPackage returns must be an AbstractSymbolPackage, or this
		// cast throws ClassCastException before m_cpu can be read.
		AbstractSymbolPackage symbolPackage = (AbstractSymbolPackage) m_mapSymbolPackages.get(aKey);
		if (symbolPackage == null) {
			// A new package skips the CPU check because it was just built with this CPU.
			ISymbolPackage newPackage = createSymbolPackage(aFileNames, ideCPU);
			m_mapSymbolPackages.put(aKey, newPackage);
			return newPackage;
		}
		// A package asked for with another CPU is handed that CPU.
		if (symbolPackage.m_cpu != ideCPU)
			symbolPackage.setIDECPU(ideCPU);
		return symbolPackage;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Methods
	//---------------------------------------------------------------------------------------------------------
	protected abstract ISymbolPackage createSymbolPackage(String[] aFileNames, IDECPU ideCPU);
}
