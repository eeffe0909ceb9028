package com.ti.dvt.symbolmanager;

/**
 * Keeps what is known of a symbol, and caches its end address and line information once they are
 * read. An end address of -1 means that the end is not known yet.
 */
public abstract class AbstractSymbol implements ISymbol {
	
	//---------------------------------------------------------------------------------------------------------
	// Private Data Members
	//---------------------------------------------------------------------------------------------------------
	private ISymbolFile m_symbolFile;
	private String m_sSymbolName;
	private String m_sFullSignature;
	private long m_nAbsoluteValue;
	/**
	 * -1 marks an end not known yet; getEndAddress, getNumLocationRanges and getLexicalScopes all
	 * test for it.
	 */
	private long m_nEndAddress = -1;
	private boolean m_bInlined;
	private boolean m_bTrampoline;
	private boolean m_bLibrary;
	private boolean m_bGlobal;
	private boolean m_bFunction;
	private ISymbol.FunctionLineInfo[] m_aFunctionLineInfo;
	
	//---------------------------------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------------------------------
	public AbstractSymbol(ISymbolFile symbolFile) {
		m_symbolFile = symbolFile;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Public Members
	//---------------------------------------------------------------------------------------------------------
	public ISymbolFile getSymbolFile() {
		return m_symbolFile;
	}
	
	public String getSymbolName() {
		return m_sSymbolName;
	}
	
	public String getFullSignature() {
		return m_sFullSignature;
	}
	
	public long getAbsoluteValue() {
		return m_nAbsoluteValue;
	}
	
	/**
	 * While no end is known, the lexical scopes are read, so that a subclass reading them from its
	 * file caches the end through setEndAddress.
	 */
	public long getEndAddress() {
		if (m_nEndAddress == -1) {
			// getNumLocationRanges gives -1 while the end is unknown, and new long[-1] would
			// throw, so the arrays hold at least one entry.
			int nRanges = Math.max(getNumLocationRanges(), 1);
			// The arrays are dropped. Only a setEndAddress call made while they are read changes
			// the result; in this class alone the end stays -1.
			getLexicalScopes(new long[nRanges], new long[nRanges]);
		}
		return m_nEndAddress;
	}
	
	public boolean isFunction() {
		return m_bFunction;
	}
	
	public boolean isGlobal() {
		return m_bGlobal;
	}
	
	public boolean isInlined() {
		return m_bInlined;
	}
	
	public boolean isTrampoline() {
		return m_bTrampoline;
	}
	
	public boolean isLibrary() {
		return m_bLibrary;
	}
	
	/**
	 * Returns -1 while no end address is known, else the one cached range.
	 */
	public int getNumLocationRanges() {
		return (m_nEndAddress == -1) ? -1 : 1;
	}
	
	/**
	 * Fills [0] with the absolute value and the end address when the end is known, else with -1 in
	 * both.
	 */
	public void getLexicalScopes(long[] anStartAddress, long[] anEndAddress) {
		// The start is hidden too, so the pair is either both known or both -1.
		anStartAddress[0] = (m_nEndAddress == -1) ? -1 : m_nAbsoluteValue;
		anEndAddress[0] = m_nEndAddress;
	}
	
	/**
	 * Returns the line information stored by cacheFunctionLineInfo, or null.
	 */
	public ISymbol.FunctionLineInfo[] getFunctionLineInfo() {
		return m_aFunctionLineInfo;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Members
	//---------------------------------------------------------------------------------------------------------
	protected void cacheFunctionLineInfo(ISymbol.FunctionLineInfo[] aFunctionLineInfo) {
		// The array is kept as given, so every caller of getFunctionLineInfo gets the same
		// instance.
		m_aFunctionLineInfo = aFunctionLineInfo;
	}
	
	protected void setSymbolName(String sSymbolName) {
		m_sSymbolName = sSymbolName;
	}
	
	protected void setFullSignature(String sFullSignature) {
		m_sFullSignature = sFullSignature;
	}
	
	protected void setAbsoluteValue(long nAbsoluteValue) {
		m_nAbsoluteValue = nAbsoluteValue;
	}
	
	protected void setEndAddress(long nEndAddress) {
		// Any value but -1 stops getEndAddress from reading the lexical scopes again.
		m_nEndAddress = nEndAddress;
	}
	
	protected void setInlined(boolean bInlined) {
		m_bInlined = bInlined;
	}
	
	protected void setTrampoline(boolean bTrampoline) {
		m_bTrampoline = bTrampoline;
	}
	
	protected void setLibrary(boolean bLibrary) {
		m_bLibrary = bLibrary;
	}
	
	protected void setGlobal(boolean bGlobal) {
		m_bGlobal = bGlobal;
	}
	
	protected void setFunction(boolean bFunction) {
		m_bFunction = bFunction;
	}
}
