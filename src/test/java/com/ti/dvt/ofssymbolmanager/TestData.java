package com.ti.dvt.ofssymbolmanager;

import com.ti.dvt.symbolmanager.ISymbolFile;

/**
 * The test data: sample, an AArch64 C++ program, and arm.o, a big-endian ARM object.
 */
class TestData {
	
	static String path(String sName) {
		// Resolves from the classpath root; a missing resource makes getResource return null, so
		// this throws.
		return TestData.class.getResource("/" + sName).getPath();
	}
	
	/**
	 * Opens the file in a package of a new manager, as a caller does.
	 */
	static ISymbolFile open(String sName) {
		return new OFSSymbolManager().getSymbolPackage(new String[] { path(sName) }, null).getSymbolFiles()[0];
	}
}
