package com.ti.dvt.symbolmanager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps a loaded file's name and offsets, and caches the symbols and functions found by address.
 */
public abstract class AbstractSymbolFile implements ISymbolFile {
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Data Members
	//---------------------------------------------------------------------------------------------------------
	protected ISymbolPackage m_symbolPackage;
	protected String m_sFileName;
	protected long m_nCodeOffset;
	protected long m_nDataOffset;
	
	/** The state values that mean 16-bit and 32-bit instructions, set by the subclass. */
	protected int m_nDisassembly_State_Size_e16Bit;
	/**
	 * getDisassemblyStateSize compares the entries of m_anState with these two values to answer 16
	 * or 32.
	 */
	protected int m_nDisassembly_State_Size_e32Bit;
	
	/** The instruction-set state ranges; -1 until cacheStateRange fills them. */
	protected int m_nStateRange = -1;
	protected long[] m_anStateStart;
	protected long[] m_anStateEnd;
	protected int[] m_anState;
	
	//---------------------------------------------------------------------------------------------------------
	// Private Data Members
	//---------------------------------------------------------------------------------------------------------
	private HashMap<Long, ISymbol> m_mapSymbolCache = new HashMap<Long, ISymbol>();
	/**
	 * Keyed by the list of address and load address. List equality is by content, so a lookup with
	 * a new list finds the stored entry.
	 */
	private HashMap<List<Long>, ISymbol> m_mapFunctionCache = new HashMap<List<Long>, ISymbol>();
	
	//---------------------------------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------------------------------
	public AbstractSymbolFile(ISymbolPackage symbolPackage, String sFileName, long nCodeOffset, long nDataOffset) {
		m_symbolPackage = symbolPackage;
		m_sFileName = sFileName;
		m_nCodeOffset = nCodeOffset;
		m_nDataOffset = nDataOffset;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Public Members
	//---------------------------------------------------------------------------------------------------------
	public String getSymbolFileName() {
		return m_sFileName;
	}
	
	/**
	 * Returns the symbol that cacheSymbol stored for the address, or null.
	 */
	public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority) {
		return m_mapSymbolCache.get(nAddress);
	}
	
	/**
	 * Returns the function that cacheFunction stored for the address and load address, or null.
	 */
	public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch) {
		// A load address of -1 is a key of its own and does not match a function cached under a
		// real one.
		return m_mapFunctionCache.get(Arrays.asList(nAddress, nLoadAddress));
	}
	
	/**
	 * Reads up to 256 bytes at the address and returns the text up to the first NUL byte, or null
	 * when nothing could be read.
	 */
	public String getSectionStringDataByAddress(long nAddress, long nLoadAddress) {
		byte[] anData = new byte[256];
		int nDataRead = (int) getSectionDataByAddress(nAddress, nLoadAddress, anData);
		if (nDataRead <= 0)
			return null;
		// The bytes are decoded in the platform's default charset.
		String sData = new String(anData, 0, nDataRead);
		int nTerminator = sData.indexOf(0);
		// A string that fills all 256 bytes without a NUL comes back whole, cut at 256 bytes.
		return (nTerminator >= 0) ? sData.substring(0, nTerminator) : sData;
	}
	
	public int getDisassemblyStateSize(long nAddress) {
		// Must run before the loop: m_nStateRange is -1 until filled, and a loop bound of -1 finds
		// nothing.
		cacheStateRange();
		for (int i = 0; i < m_nStateRange; i++) {
			// The start is inclusive and the end exclusive. A matching range whose state is
			// neither value is passed over, and the search goes on.
			if (nAddress >= m_anStateStart[i] && nAddress < m_anStateEnd[i]) {
				if (m_anState[i] == m_nDisassembly_State_Size_e16Bit)
					return 16;
				if (m_anState[i] == m_nDisassembly_State_Size_e32Bit)
					return 32;
			}
		}
		return 0;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Protected Members
	//---------------------------------------------------------------------------------------------------------
	
	/**
	 * Reads the instruction-set state ranges into m_anStateStart, m_anStateEnd and m_anState, and
	 * their count into m_nStateRange, once.
	 */
	protected abstract void cacheStateRange();
	
	/**
	 * An address is undefined when it is -1, or all ones in 32 bits.
	 */
	protected boolean isAddressUndefined(long nAddress) {
		// The cast keeps the low 32 bits, so 0xFFFFFFFF and any value whose low 32 bits are all
		// ones count too.
		return (nAddress == -1) || ((int) nAddress == -1);
	}
	
	protected void cacheSymbol(long nAddress, ISymbol symbol) {
		// A later symbol at the same address replaces the earlier one.
		m_mapSymbolCache.put(nAddress, symbol);
	}
	
	protected void cacheFunction(long nAddress, long nLoadAddress, ISymbol function) {
		m_mapFunctionCache.put(Arrays.asList(nAddress, nLoadAddress), function);
	}
}
