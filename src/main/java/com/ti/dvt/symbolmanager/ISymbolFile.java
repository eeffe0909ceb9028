package com.ti.dvt.symbolmanager;

/**
 * A program file loaded into a symbol package, and the lookups of its symbols and sections.
 * Addresses are given in target locations; a load address of -1 means that none is given.
 */
public interface ISymbolFile {
	
	public String getSymbolFileName();
	public boolean isBigEndian();
	
	//---------------------------------------------------------------------------------------------------------
	// Symbols
	//---------------------------------------------------------------------------------------------------------
	public int getNumberSymbols();
	/**
	 * Symbols are indexed in address order.
	 */
	public ISymbol getSymbolByIndex(int nIndex);
	public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch);
	public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority);
	public ISymbol getSymbolByName(String sName);
	public ISymbol getFunctionSymbolByName(String sName);
	/**
	 * With bExactMatch only the function's start matches; otherwise any address inside it does.
	 */
	public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch);
	
	//---------------------------------------------------------------------------------------------------------
	// Sections
	//---------------------------------------------------------------------------------------------------------
	public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch);
	/**
	 * Returns the number of bytes read into anSectionData.
	 */
	public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData);
	public String getSectionStringDataByAddress(long nAddress, long nLoadAddress);
	/**
	 * Section indexes run from 0 to one less than this count.
	 */
	public int getNumSections();
	public long getSectionAddress(int nSectionIndex);
	/**
	 * Where the section is loaded, which can differ from where it runs: .data runs at 0x41ffe8 and
	 * loads at 0x42ffe8.
	 */
	public long getSectionLoadAddress(int nSectionIndex);
	public long getSectionLength(int nSectionIndex);
	public String getSectionName(int nSectionIndex);
	public boolean isCodeSection(int nSectionIndex);
	/**
	 * A section that is not allocated is neither code nor data.
	 */
	public boolean isDataSection(int nSectionIndex);
	
	/**
	 * Returns 16 or 32 for the instruction-set state at the address, or 0 when no state range
	 * holds it.
	 */
	public int getDisassemblyStateSize(long nAddress);
}
