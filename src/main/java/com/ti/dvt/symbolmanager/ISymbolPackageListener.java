package com.ti.dvt.symbolmanager;

/**
 * Hears the changes of a symbol package. Event 0 means that a file was loaded.
 */
public interface ISymbolPackageListener {
	
	/**
	 * Called once for each file loaded while the listener is added.
	 */
	public void symbolPackageChanged(ISymbolPackage symbolPackage, int nEvent);
}
