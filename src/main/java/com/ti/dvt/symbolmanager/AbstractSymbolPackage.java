/*
 * Keeps a package's file names, its CPU and an ordered list of loaded files that subclasses fill.
 * The base loadSymbols only finds a file already in the list. synchronizeWithIDE calls loadSymbols
 * through the object, so a subclass override can read the files that are missing. fireEvent passes
 * an event to each registered listener, and the manager calls setIDECPU when the package is asked
 * for with another CPU.
 */
package com.ti.dvt.symbolmanager;

import java.util.ArrayList;

import org.w3c.dom.Element;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Keeps a package's file names, CPU, loaded files, settings and listeners.
 */
public abstract class AbstractSymbolPackage implements ISymbolPackage {
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Data Members
	//---------------------------------------------------------------------------------------------------------
	protected IDECPU m_cpu;
	/**
	 * Kept in load order, so getSymbolFiles()[0] is the first file loaded.
	 */
	protected ArrayList<ISymbolFile> m_aSymbolFiles = new ArrayList<ISymbolFile>();
	
	//---------------------------------------------------------------------------------------------------------
	// Private Data Members
	//---------------------------------------------------------------------------------------------------------
	private String[] m_aFileNames;
	/**
	 * Stays false until setGenFunction is called.
	 */
	private boolean m_bGenFunction;
	/**
	 * Stays null until setUserFunctionsNode is called.
	 */
	private Element m_userFunctionsNode;
	private ArrayList<ISymbolPackageListener> m_aListeners = new ArrayList<ISymbolPackageListener>();
	
	//---------------------------------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------------------------------
	public AbstractSymbolPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu) {
		m_aFileNames = aFileNames;
		m_cpu = cpu;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the file already loaded with that name and those offsets, else null, so that the
	 * subclass reads it.
	 */
	public ISymbolFile loadSymbols(String sFileName, long nCodeOffset, long nDataOffset) {
		// The search is linear, and every stored file must be an AbstractSymbolFile because the
		// cast reads its protected name and offset fields.
		for (ISymbolFile symbolFile : m_aSymbolFiles) {
			AbstractSymbolFile file = (AbstractSymbolFile) symbolFile;
			// The name must match exactly, case included, and both offsets must match, so one file
			// at offsets 0,0 and at 0x100000,0x20 is two entries.
			if (file.m_sFileName.equals(sFileName) && file.m_nCodeOffset == nCodeOffset && file.m_nDataOffset == nDataOffset)
				return symbolFile;
		}
		return null;
	}
	
	public ISymbolFile[] getSymbolFiles() {
		// Each call builds a new array, so changing it leaves the list as it is; with nothing
		// loaded the array is empty.
		return m_aSymbolFiles.toArray(new ISymbolFile[0]);
	}
	
	public boolean isGenFunction() {
		return m_bGenFunction;
	}
	
	public void setGenFunction(boolean bGenFunction) {
		m_bGenFunction = bGenFunction;
	}
	
	public Element getUserFunctionsNode() {
		return m_userFunctionsNode;
	}
	
	public void setUserFunctionsNode(Element userFunctionsNode) {
		m_userFunctionsNode = userFunctionsNode;
	}
	
	public void addListener(ISymbolPackageListener listener) {
		// The same listener can be added twice and then hears each event twice; remove takes out
		// only the first occurrence.
		m_aListeners.add(listener);
	}
	
	public void removeListener(ISymbolPackageListener listener) {
		m_aListeners.remove(listener);
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Methods
	//---------------------------------------------------------------------------------------------------------
	protected void setIDECPU(IDECPU cpu) {
		m_cpu = cpu;
	}
	
	/**
	 * Loads each of the package's files that is not loaded yet, without offsets.
	 */
	protected void synchronizeWithIDE() {
		// Each name is tried at offsets 0 and 0, so only a file loaded earlier at zero offsets
		// counts as loaded.
		for (String sFileName : m_aFileNames)
			loadSymbols(sFileName, 0, 0);
	}
	
	protected void fireEvent(int nEvent) {
		// Listeners are called in the order they were added. A listener that adds or removes
		// listeners during the callback makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (ISymbolPackageListener listener : m_aListeners)
			listener.symbolPackageChanged(this, nEvent);
	}
}
