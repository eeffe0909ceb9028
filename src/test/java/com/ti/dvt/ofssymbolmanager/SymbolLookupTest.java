/*
 * Checks symbol lookup on the two test files that TestData opens: listing symbols by index,
 * finding symbols at or below an address, picking one best symbol, and resolving plain, mangled,
 * prefixed and demangled names. Each test opens its own files through a fresh manager, so the
 * tests share no state and can run in any order.
 */
package com.ti.dvt.ofssymbolmanager;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;

/**
 * Listing a file's symbols and looking them up by address and by name.
 */
public class SymbolLookupTest {
	
	/**
	 * Joins the names with single spaces in the order the lookup returned them; trim drops the
	 * trailing space, and an empty array gives the empty string.
	 */
	private static String names(ISymbol[] aSymbols) {
		StringBuilder sb = new StringBuilder();
		for (ISymbol symbol : aSymbols)
			sb.append(symbol.getSymbolName()).append(' ');
		return sb.toString().trim();
	}
	
	@Test
	public void listsSymbolsInAddressOrder() {
		ISymbolFile file = TestData.open("sample");
		int nSymbols = file.getNumberSymbols();
		assertEquals(18, nSymbols);
		assertEquals("$x", file.getSymbolByIndex(0).getSymbolName());
		assertEquals("twice", file.getSymbolByIndex(1).getSymbolName());
		// Uses <= because several symbols may share one address, so only a decrease in address
		// fails.
		for (int i = 1; i < nSymbols; i++)
			assertTrue(file.getSymbolByIndex(i - 1).getAbsoluteValue() <= file.getSymbolByIndex(i).getAbsoluteValue());
		// Indices out of range on either side must give null rather than throw.
		assertNull(file.getSymbolByIndex(-1));
		assertNull(file.getSymbolByIndex(nSymbols));
	}
	
	@Test
	public void symbolsAtAddress() {
		ISymbolFile file = TestData.open("sample");
		assertEquals("$d g_sMessage", names(file.getSymbolByAddress(0x4001c8, true)));
		assertEquals(0, file.getSymbolByAddress(0x400140, true).length);
		// inside add(int): the nearest symbol below
		assertEquals("add", names(file.getSymbolByAddress(0x400140, false)));
		// The nearest symbol starts at 0x400138, eight bytes below the queried 0x400140.
		assertEquals(0x400138, file.getSymbolByAddress(0x400140, false)[0].getAbsoluteValue());
		
		// $CODE_thumb and $SW_table share these addresses and are left out
		ISymbolFile armFile = TestData.open("arm.o");
		assertEquals("$t thumb_entry", names(armFile.getSymbolByAddress(8, true)));
		assertEquals("$d data_word", names(armFile.getSymbolByAddress(12, true)));
	}
	
	@Test
	public void bestSymbolAtAddress() {
		ISymbolFile armFile = TestData.open("arm.o");
		// arm_start, $a and arm_entry share address 0: the function in the code section wins
		ISymbol best = armFile.getBestSymbolByAddress(0, true, false);
		assertEquals("arm_entry", best.getSymbolName());
		// assertSame requires the repeated lookup to return the identical object, not merely an
		// equal one.
		assertSame(best, armFile.getBestSymbolByAddress(0, true, false));
		// no name fits the code section: the last one not starting with '$'
		assertEquals("data_word", armFile.getBestSymbolByAddress(12, true, false).getSymbolName());
	}
	
	@Test
	public void symbolByName() {
		ISymbolFile file = TestData.open("sample");
		assertEquals(0x40018c, file.getSymbolByName("main").getAbsoluteValue());
		assertEquals(0x400138, file.getSymbolByName("_Z3addi").getAbsoluteValue());
		// The two overloads resolve by mangled name to distinct addresses, 0x24 bytes apart.
		assertEquals(0x40015c, file.getSymbolByName("_Z3addii").getAbsoluteValue());
		assertEquals(0x4001c8, file.getSymbolByName("g_sMessage").getAbsoluteValue());
		for (String sName : new String[] { "::main", "_main", "$main" })
			assertEquals(sName, 0x40018c, file.getSymbolByName(sName).getAbsoluteValue());
		assertNull(file.getSymbolByName("nothing"));
	}
	
	@Test
	public void functionByName() {
		ISymbolFile file = TestData.open("sample");
		ISymbol function = file.getFunctionSymbolByName("twice(int)");
		assertEquals(0x400120, function.getAbsoluteValue());
		assertTrue(function.isFunction());
		// A non-function name, the empty string and null all yield null rather than a symbol or an
		// exception.
		assertNull(file.getFunctionSymbolByName("g_nCounter"));
		assertNull(file.getFunctionSymbolByName(""));
		assertNull(file.getFunctionSymbolByName(null));
	}
	
	@Test
	public void byteOrder() {
		assertFalse(TestData.open("sample").isBigEndian());
		assertTrue(TestData.open("arm.o").isBigEndian());
	}
}
