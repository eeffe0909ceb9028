package com.ti.dvt.symbolmanager;

/**
 * A symbol of a loaded program file.
 */
public interface ISymbol {
	
	/**
	 * One row of a function's line information: the source file and the line and column that the
	 * code at an address comes from.
	 */
	public static class FunctionLineInfo {
		
		private String m_sFileName;
		private long m_nAddress;
		private long m_nLineNumber;
		private long m_nColumnNumber;
		
		public FunctionLineInfo(String sFileName, long nAddress, long nLineNumber, long nColumnNumber) {
			m_sFileName = sFileName;
			m_nAddress = nAddress;
			m_nLineNumber = nLineNumber;
			m_nColumnNumber = nColumnNumber;
		}
		
		public String getFileName() {
			return m_sFileName;
		}
		
		public long getAddress() {
			return m_nAddress;
		}
		
		public long getLineNumber() {
			return m_nLineNumber;
		}
		
		public long getColumnNumber() {
			return m_nColumnNumber;
		}
	}
	
	public ISymbolFile getSymbolFile();
	public String getSymbolName();
	public String getFullSignature();
	public long getAbsoluteValue();
	/**
	 * The end is one past the last byte: a user function ending at 0x500100 does not hold
	 * 0x500100.
	 */
	public long getEndAddress();
	
	public boolean isFunction();
	public boolean isGlobal();
	public boolean isInlined();
	public boolean isTrampoline();
	public boolean isLibrary();
	
	/**
	 * Not an index for ISymbolFile.getSectionName(int): add's section number is 1, while .text is
	 * at index 0.
	 */
	public int getSectionNumber();
	public String getSectionName();
	
	/**
	 * AbstractSymbol returns -1 until the end is known.
	 */
	public int getNumLocationRanges();
	/**
	 * The arrays are filled with the start and end address of each location range, so the caller
	 * must size them from getNumLocationRanges.
	 */
	public void getLexicalScopes(long[] anStartAddress, long[] anEndAddress);
	
	/**
	 * Returns the line information of a function, or null when it has none.
	 */
	public FunctionLineInfo[] getFunctionLineInfo();
}
