/*
 * Wraps one native symbol handle and fills the fields of AbstractSymbol from it through JOFS when
 * the object is constructed. Location ranges, lexical scopes and function line info are computed
 * lazily: the superclass value is used when it holds one, and the native reader is asked
 * otherwise. Each native call casts getSymbolFile() to OFSSymbolFile to get its reader handle, so
 * the symbol file must be an OFSSymbolFile. A handle of 0 skips all native queries in create.
 */
package com.ti.dvt.ofssymbolmanager;

import com.ti.dvt.symbolmanager.AbstractSymbol;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;

public class OFSSymbol extends AbstractSymbol {
	
    //---------------------------------------------------------------------------------------------------------
    // Private Data Members
    //---------------------------------------------------------------------------------------------------------
	private long m_ofsSymbolInfo;
    
	//---------------------------------------------------------------------------------------------------------
   // Constructors
   //---------------------------------------------------------------------------------------------------------
	public OFSSymbol(long ofsSymbolInfo,ISymbolFile symbolFile) {
		super(symbolFile);
		// A null name and -1 make create fetch the name, signature and absolute value from the
		// native handle.
		this.create(ofsSymbolInfo,symbolFile,null,-1);
	}
	
	public OFSSymbol(long ofsSymbolInfo,ISymbolFile symbolFile,String symbolName,long absoluteValue,long endAddress) {
		super(symbolFile);
		// The end address is set before create, and create never changes it.
		setEndAddress (endAddress);
		this.create(ofsSymbolInfo,symbolFile,symbolName,absoluteValue);
	}
	
	public OFSSymbol(long ofsSymbolInfo,ISymbolFile symbolFile,String symbolName,long absoluteValue) {
		super(symbolFile);
		this.create(ofsSymbolInfo,symbolFile,symbolName,absoluteValue);
	}
	
	/**
	 * A non-null symbolName skips the native name and signature lookups. With a nonzero handle,
	 * the absolute value passed in is set first and then replaced by the native value a few lines
	 * further down.
	 */
	protected void create(long ofsSymbolInfo,ISymbolFile symbolFile,String symbolName,long absoluteValue) {
		m_ofsSymbolInfo = ofsSymbolInfo;
		
		if (symbolName == null) {
			if (m_ofsSymbolInfo != 0) {	
				symbolName = JOFS.getSymbolName(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo);			
				String mangledName = JOFS.getMangledName(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo);
				setFullSignature(((OFSSymbolFile)getSymbolFile()).demangle_long(mangledName));
			}
		}

		setSymbolName(symbolName);
		setAbsoluteValue(absoluteValue);

		// When demangling gave nothing, the signature falls back to the plain name plus "()", so a
		// symbol named main gets "main()".
		if ((getFullSignature() == null) || (getFullSignature().equals("") == true)) {
			setFullSignature(getSymbolName()+"()");
		}
		
		if (m_ofsSymbolInfo != 0) {		
			setInlined(JOFS.getInlined(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo));
			setTrampoline(JOFS.getTrampoline(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo));
			// The library flag is true only when the native library string contains "Library".
			setLibrary(JOFS.getLibrary(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo).contains("Library"));
			setAbsoluteValue(JOFS.getAbsoluteValue(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo));
			int nSymbolType = JOFS.getSymbolType(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo);
			// These flags are only set to true here and are never cleared.
			if (nSymbolType == JOFS.eSymbolType.ofs_variable.ordinal())
				setGlobal(true);
			if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
				setFunction(true);
		}
	}

   //---------------------------------------------------------------------------------------------------------
	// Public Members
   //---------------------------------------------------------------------------------------------------------		 
	protected long getOFSSymbolInfo() 
	{
		return m_ofsSymbolInfo;
	}
				
	public String toString() 
	{
		StringBuffer sb = new StringBuffer(getSymbolName());
		sb.append('@');
		sb.append(getAbsoluteValue());
		return sb.toString();
	}
	
	protected void setAbsoluteValue(long absoluteValue) {
		super.setAbsoluteValue(absoluteValue);
	}
	
	public int getSectionNumber() {
		int nSectionNumber = JOFS.getSectionNumber(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(), m_ofsSymbolInfo);
		return nSectionNumber;
	}
	
	/**
	 * Returns null when the section number fails isValidSection. Otherwise, for example, section
	 * number 3 looks up section index 2.
	 */
	public String getSectionName() {
		String sSectionName = null;
		int nSectionNumber = JOFS.getSectionNumber(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(), m_ofsSymbolInfo);

		if (JOFS.isValidSection(nSectionNumber) == true) {
		
			long nSectionInfo = JOFS.getSection(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(), nSectionNumber-1);
			sSectionName = JOFS.getSectionName(nSectionInfo);
		}
		return sSectionName;
	}
	
	// ----------------------------------------------------------------------
	public int getNumLocationRanges() {
		// The superclass returns -1 when it holds no count, and only then is the native reader
		// asked.
		int result = super.getNumLocationRanges();
		if (result == -1)
			return JOFS.getNumLocationRanges(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(), m_ofsSymbolInfo);
		else
			return result;
	}
	
	/**
	 * Both arrays need at least one slot. The native lookup runs only when the superclass leaves
	 * -1 in slot 0 of both arrays, and the end address found is then stored on the symbol.
	 */
	public void getLexicalScopes(long[] anStartAddress, long[] anEndAddress) {
		super.getLexicalScopes(anStartAddress,anEndAddress);
		if (anStartAddress[0] == -1 && anEndAddress[0] == -1) {
			JOFS.getLexicalScope(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(), m_ofsSymbolInfo, anStartAddress, anEndAddress);
			setEndAddress(anEndAddress[0]);
		}
	}
	
	public void setEndAddress(long endAddress) {
		 super.setEndAddress(endAddress);
	}
	
	// ----------------------------------------------------------------------
	protected int getNumFunctionLineInfo() 
	{
		// Symbols that are not functions report 0 entries without asking for line info.
		int nSymbolType = JOFS.getSymbolType(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo);
		if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
			return JOFS.getNumFunctionLineInfo(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo); 
		else
			return 0;
	}
		
	public ISymbol.FunctionLineInfo[] getFunctionLineInfo() 
	{
		// A previously cached array is returned as is, so the native arrays are filled at most
		// once per symbol after a successful fetch.
		ISymbol.FunctionLineInfo[] aFunctionLineInfo = super.getFunctionLineInfo();
    	if (aFunctionLineInfo != null)
    		return aFunctionLineInfo;

    	int nSymbolType = JOFS.getSymbolType(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo);
    	if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
    	{
    		int nFunctionLineInfo = getNumFunctionLineInfo();
    		if (nFunctionLineInfo > 0)
    		{
    			aFunctionLineInfo = new ISymbol.FunctionLineInfo[nFunctionLineInfo];
    			String[] asFileName = new String[nFunctionLineInfo];
    			long[] anAddress = new long[nFunctionLineInfo];
    			long[] anLineNumber = new long[nFunctionLineInfo];
    			long[] anColumnNumber = new long[nFunctionLineInfo];
    			
    			// The native side fills the arrays in the order line, column, address, but the
    			// FunctionLineInfo constructor takes address before line and column, hence the
    			// reordering in the loop.
    			JOFS.getFunctionLineInfo(((OFSSymbolFile)getSymbolFile()).getOFSSymbolFile(),m_ofsSymbolInfo, asFileName, anLineNumber, anColumnNumber, anAddress);
    			for (int i=0; i<nFunctionLineInfo; i++)
    				aFunctionLineInfo[i] = new ISymbol.FunctionLineInfo(asFileName[i], anAddress[i], anLineNumber[i], anColumnNumber[i]);
    			cacheFunctionLineInfo(aFunctionLineInfo);
    			return aFunctionLineInfo;
    		}
    	}
    	// Also reached for functions with zero entries, in which case nothing is cached and a
    	// later call queries the native reader again.
    	return null;
	}
}
