/*
 * Loads the native symbol-reader libraries once, when the class is first used, and exposes them as
 * static native methods. A caller first gets a reader handle from createOFS and then reads an
 * object file into it. Symbol and section handles obtained from that reader are passed back to the
 * other methods. Every native method is static synchronized, so they all lock on JOFS.class and at
 * most one native call runs at a time across all threads and handles. isValidSection is the one
 * pure-Java check, used before a one-based section number is turned into a section lookup.
 */
package com.ti.dvt.ofssymbolmanager;

import java.net.MalformedURLException;
import java.net.URL;

public class JOFS {
	
	/**
	 * Accepts section numbers from 1 up to 0xFFFE inclusive; 0, negatives and 0xFFFF give false.
	 * For example, 3 passes, and 0xFFFF fails because the upper bound is strict.
	 */
	public static boolean isValidSection(int nSectionNumber){
		if (nSectionNumber >= 1 && nSectionNumber <  0xFFFF)
			return true;
		return false;
	}
	
   //---------------------------------------------------------------------------------------------------------
   // Native Library Loading
   //---------------------------------------------------------------------------------------------------------
	
    static {
  		/* look for libraries in a relative path from wherever we are */
    	String sLib = JOFS.class.getResource("").getPath();
    	// The resource path of this package contains '!' when the class is loaded from a jar URL
    	// such as file:/dir/x.jar!/com/...; the text before '!' is then parsed as a URL to get the
    	// jar file's path.
    	if ( -1 != sLib.indexOf("!") ) {
    		try {
    			sLib = new URL(sLib.substring(0, sLib.indexOf("!"))).getPath(); 
    		}  catch (MalformedURLException e) {
    			// If parsing fails, sLib keeps the whole resource path, and the directory trimming
    			// further down runs on that string.
    			e.printStackTrace();
    		}
    	} else if ( -1 != sLib.lastIndexOf("bin") ) {
    		// For a class-folder layout, the path is cut just before the last "bin", so
    		// /work/proj/bin/com/... becomes /work/proj/, and the libraries are looked for beside
    		// bin.
    		sLib = sLib.substring(0, sLib.lastIndexOf("bin"));
    	}
    	else {
    		// Neither layout matched, so the libraries are loaded by name through
    		// java.library.path below.
    		sLib=null;
    	}
    	
    	if (sLib == null) {
    		// reverting to classic... 
    		System.loadLibrary("dvt_logger");
    		
            // Two of the libraries are loaded only when the os.name property contains "Windows";
            // this check is the same in both branches.
            if (System.getProperty("os.name").contains("Windows")) {
            	System.loadLibrary("dvt_fsutil");
            	System.loadLibrary("dvt_MiniDump");
            }

            System.loadLibrary("dvt_tiofr11");
            System.loadLibrary("dvt_tiofr_gnu");
            System.loadLibrary("dvt_tiofr_tial");
            // In this branch a load failure is not caught, so it escapes the static initializer
            // and the class fails to initialize.
            System.loadLibrary("JOFS");
    	} else {
    		
    		/* keep only the directory part of sLib, up to and including the last '/' */
    		sLib = sLib.substring(0, sLib.lastIndexOf("/")+1);

    		try {
            	// System.load needs an absolute file name, so mapLibraryName adds the platform
            	// prefix and suffix for each library name. The libraries load in the same order as
            	// in the other branch, with JOFS last.
            	System.load(sLib+System.mapLibraryName("dvt_logger"));
            	
            	if (System.getProperty("os.name").contains("Windows")) {
            		System.load(sLib+System.mapLibraryName("dvt_fsutil"));
            		System.load(sLib+System.mapLibraryName("dvt_MiniDump"));
            	}
            	
                System.load(sLib+System.mapLibraryName("dvt_tiofr11"));
        		System.load(sLib+System.mapLibraryName("dvt_tiofr_gnu"));
        		System.load(sLib+System.mapLibraryName("dvt_tiofr_tial"));
        		System.load(sLib+System.mapLibraryName("JOFS"));
    		}
    		catch (Throwable t) {
    			// Any Throwable is printed rather than rethrown, so the remaining loads are
    			// skipped but the class still initializes; native calls whose library never loaded
    			// then fail when they are invoked.
    			t.printStackTrace();
    		}
    	}
    }
	
   //---------------------------------------------------------------------------------------------------------
   // Constants 
   //---------------------------------------------------------------------------------------------------------
	
	static enum eSymbolType {
		/**
		 * OFSSymbol compares the integer from getSymbolType with ordinal() values, so these
		 * constants must keep their declaration order.
		 */
		ofs_sym_error,      // 0 - uninitialized value
		ofs_variable,       // 1 - file scope variable
		ofs_user_label,     // 2 - goto label or some asm file label
		ofs_func_param,     // 3 - function param
		ofs_function,       // 4 - function name
		ofs_abs_symbol,     // 5 - re-ordered variable symbol found in
		// some coff files.  addr is known but not name.
		// name is something like .reftab
		ofs_other           // 6 - any other symbol table entry
	};

	static enum eType {                   
		tpk_error,             // illegal parameter
		tpk_void,              // void, also used for stuff like sizeof operator, etc 
		tpk_integral,          // integral type - char, etc.
		tpk_fltpt,             // float or double
		tpk_pointer,           // pointer to some other type
		tpk_reference,         // C++ reference
		tpk_qualifier,         // qualifier ( const or volatile )
		tpk_typedef,           // typedef or name the same as a language keyword
		tpk_array,             // array type
		tpk_ptm,               // pointer to member (C++ only)
		tpk_func,              // function
		tpk_enum,              // enum
		tpk_class,             // class
		tpk_struct,            // struct
		tpk_union,             // union
		tpk_fwdref             // forward reference
	};


	public static enum ofs_Disassembly_State_Size {
		eUnknownState,
		e16Bit,
		e32Bit,
		eByteMode,
		eWordMode
	}

   //---------------------------------------------------------------------------------------------------------
   // Native Function Definitions 
   //---------------------------------------------------------------------------------------------------------
	public native static final synchronized long createOFS();
	/**
	 * Releases a handle from createOFS; OFSSymbolPackage calls it when reading a file fails.
	 */
	public native static final synchronized void deleteOFS(long pOFS);

	public native static final synchronized void setTargetEndian(long pOFS, boolean bBigEndian);
	public native static final synchronized void doOptionalCodeComposerEnhancements(long pOFS);
	public native static final synchronized void do_pass_1_enhancements(long pOFS);
	public native static final synchronized boolean specifyOFSEnhancementsVersion(long pOFS, int nVersion);
	
	public native static final synchronized long readObjectFile(long pOFS, String sFileName);
	public native static final synchronized String getOFSErrorMessage(long pOFS);
	
	public native static final synchronized int byteToLoc(long pOFS, int nBytes);
	public native static final synchronized int locToByte(long pOFS, int nLoc);
	public native static final synchronized boolean isBigEndian(long pOFS);
	
	public native static final synchronized String demangle(long pOFS, String sMangledName, boolean bRaw);
	
	public native static final synchronized int get_num_state_ranges(long pOFS);
	/**
	 * The caller allocates the three output arrays, and the native side fills them in place.
	 */
	public native static final synchronized void get_state_range(long pOFS, long[] anStartAddress,
			long[] anEndAddress, int[] anState);


	public native static final synchronized int getNumGlobalSymbols(long pOFS);
	public native static final synchronized long getSymbol(long pOFS, int nSymbolNumber);
	public native static final synchronized long getSymbolSortedByAddress(long pOFS, int nSymbolNumber);
	public native static final synchronized int getNumFunctionSymbols(long pOFS);
	public native static final synchronized long getFunctionSymbol(long pOFS, int nSymbolNumber);
	public native static final synchronized int getNumNonVoidVariableSymbols(long pOFS);
	public native static final synchronized long getNonVoidVariableSymbol(long pOFS, int nSymbolNumber);
	public native static final synchronized int getNumLabelSymbols(long pOFS);
	public native static final synchronized long getLabelSymbol(long pOFS, int nSymbolNumber);
	/**
	 * findSymbol is overloaded, so a lookup can be made either by address or by name.
	 */
	public native static final synchronized int findSymbol(long pOFS, long nAddress);
	public native static final synchronized int findSymbol(long pOFS, String sSymbolName);
	public native static final synchronized int findClosestSymbol(long pOFS, long nAddress);
	public native static final synchronized String getSymbolName(long pOFS, long pSymbolInfo);
	public native static final synchronized String getMangledName(long pOFS, long pSymbolInfo);
	public native static final synchronized long getAbsoluteValue(long pOFS, long pSymbolInfo);
	public native static final synchronized int getType(long pOFS, long pSymbolInfo, long pTypeInfo);
	public native static final synchronized int getSymbolType(long pOFS, long pSymbolInfo);
	/**
	 * The returned section number is one-based and is checked with isValidSection before
	 * getSection is called with it minus one.
	 */
	public native static final synchronized int getSectionNumber(long pOFS, long pSymbolInfo);
	
	// ------------------------------------------------------------------------------
	//  Location / Lexical Scope
	// ------------------------------------------------------------------------------

 	public native static final synchronized int getNumLocationRanges(long pOFS, long pSymbolInfo);
 	/**
 	 * OFSSymbol passes arrays that already hold -1 in slot 0 and then reads slot 0 of the end
 	 * array as the symbol's end address.
 	 */
 	public native static final synchronized void getLexicalScope(long pOFS, long pSymbolInfo, long[] anStartAddress, long[] anEndAddress);

	public native static final synchronized String getLibrary(long pOFS, long pSymbolInfo);

	public native static final synchronized boolean getInlined(long pOFS, long pSymbolInfo);
	public native static final synchronized boolean getTrampoline(long pOFS, long pSymbolInfo);
	
	
	// ----------------------------------------------------------------------
	//  FunctionLineInfo
	public native static final synchronized int getNumFunctionLineInfo(long pOFS, long pSymbolInfo);
	/**
	 * Fills four parallel caller-allocated arrays in the order file, line, column, address.
	 * OFSSymbol sizes them with getNumFunctionLineInfo.
	 */
	public native static final synchronized void getFunctionLineInfo(long pOFS, long pSymbolInfo, String[] asFileName, long[] anLineNumber, long[] anColumnNumber, long[] anAddress);

	
	// ----------------------------------------------------------------------
	public native static final synchronized boolean relocateSection(long pOFS, long nOffset, int nSectionIndex);
	public native static final synchronized int getNumSections(long pOFS);
	/**
	 * Takes a zero-based index, unlike the one-based number from getSectionNumber.
	 */
	public native static final synchronized long getSection(long pOFS, int nSectionIndex);

	/**
	 * These section queries take only the section handle from getSection, with no reader handle.
	 */
	public native static final synchronized String getSectionName(long pSectionInfo);
	public native static final synchronized long getSectionAddress(long pSectionInfo);
	public native static final synchronized long getSectionLoadAddress(long pSectionInfo);
	public native static final synchronized long getSectionLength(long pSectionInfo);

	public native static final synchronized boolean isCode(long pSectionInfo);
	public native static final synchronized boolean isAllocated(long pSectionInfo);
	public native static final synchronized boolean isData(long pSectionInfo);
	public native static final synchronized long getDataPtr(long pSectionInfo);
	/**
	 * The data at the byte address nAddress within the section is written into anData.
	 */
	public native static final synchronized long getData(long pSectionInfo, long nAddress, byte[] anData);
}
