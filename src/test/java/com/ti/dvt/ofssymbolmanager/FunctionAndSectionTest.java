/*
 * Checks lookups on the test files "sample" and "arm.o" opened through TestData. The lookups
 * covered are functions by address (with and without an exact match, and with a load address),
 * functions named in a userFunctions XML element, functions made up when gen-function is on,
 * section names and bytes, the section table, symbol details and line rows, and the
 * instruction-set state sizes. Each test opens its own file or package, so a setting made in one
 * test does not carry into another.
 */
package com.ti.dvt.ofssymbolmanager;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;

/**
 * Functions by address, sections, a symbol's details and the instruction-set state.
 */
public class FunctionAndSectionTest {
	
	@Test
	public void functionByAddress() {
		ISymbolFile file = TestData.open("sample");
		// 0x400138 is where add(int) starts, so even an exact lookup finds it; 0x400140 lies
		// inside it and is found only without an exact match.
		assertEquals("add(int)", file.getFunctionSymbolByAddress(0x400138, -1, true).getFullSignature());
		assertEquals("add(int)", file.getFunctionSymbolByAddress(0x400140, -1, false).getFullSignature());
		// 0x400144 is not a function start, so the exact lookup gives null.
		assertNull(file.getFunctionSymbolByAddress(0x400144, -1, true));
		// a load address outside the function's section skips it
		assertNull(file.getFunctionSymbolByAddress(0x400148, 0x500000, false));
		// With a load address equal to the run address 0x400148, the same address finds add(int)
		// again.
		assertEquals("add(int)", file.getFunctionSymbolByAddress(0x400148, 0x400148, false).getFullSignature());
	}
	
	@Test
	public void userFunction() throws Exception {
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { TestData.path("sample") }, null);
		// The start is written in hex and the end in decimal: 5243136 equals 0x500100, which the
		// later assertion on the end address checks, so both notations are accepted.
		String sXml = "<userFunctions><function name='isr' startAddress='0x500000' endAddress='5243136'/></userFunctions>";
		symbolPackage.setUserFunctionsNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(sXml.getBytes())).getDocumentElement());
		ISymbolFile file = symbolPackage.getSymbolFiles()[0];
		// The user node is set after the package is opened, and the lookup still uses it; 0x500010
		// lies between 0x500000 and 0x500100.
		ISymbol function = file.getFunctionSymbolByAddress(0x500010, -1, false);
		assertEquals("isr", function.getSymbolName());
		assertEquals(0x500000, function.getAbsoluteValue());
		assertEquals(0x500100, function.getEndAddress());
		// 0x500100, the end address itself, finds nothing, so the range's end is exclusive.
		assertNull(file.getFunctionSymbolByAddress(0x500100, -1, false));
	}
	
	@Test
	public void generatedFunction() {
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { TestData.path("sample") }, null);
		ISymbolFile file = symbolPackage.getSymbolFiles()[0];
		// raw_label at 0x40017c has no size, and main follows at 0x40018c
		assertNull(file.getFunctionSymbolByAddress(0x400180, -1, false));
		symbolPackage.setGenFunction(true);
		// The name joins the start 0x40017c, the last byte before main, 0x40018c - 1 = 0x40018b,
		// and an empty suffix, because 0x400180 is not where a symbol starts.
		assertEquals("unknown_0x40017c_0x40018b_", file.getFunctionSymbolByAddress(0x400180, -1, false).getSymbolName());
		ISymbol function = file.getFunctionSymbolByAddress(0x40017c, -1, false);
		// Looked up at raw_label's own address, the suffix becomes that label's name.
		assertEquals("unknown_0x40017c_0x40018b_raw_label", function.getSymbolName());
		assertEquals(0x40017c, function.getAbsoluteValue());
	}
	
	@Test
	public void sectionsByAddress() {
		ISymbolFile file = TestData.open("sample");
		assertEquals(".rodata", file.getSectionNameByAddress(0x4001c8, -1, true));
		// 0x4001c9 is one byte past the start of .rodata, so the exact lookup misses and only the
		// inexact one below finds it.
		assertNull(file.getSectionNameByAddress(0x4001c9, -1, true));
		assertEquals(".rodata", file.getSectionNameByAddress(0x4001c9, -1, false));
		
		byte[] anData = new byte[5];
		// The read fills exactly the 5 bytes the buffer holds.
		assertEquals(5, file.getSectionDataByAddress(0x4001c8, -1, anData));
		assertEquals("hello", new String(anData));
		// The string read goes on past those 5 bytes up to the first NUL.
		assertEquals("hello, symbols", file.getSectionStringDataByAddress(0x4001c8, -1));
		// .data runs at 0x41ffe8 and loads at 0x42ffe8
		assertEquals(".data", file.getSectionNameByAddress(0x41ffe8, 0x42ffe8, true));
		// Only 4 bytes come back although the buffer holds 5, so callers must use the returned
		// count, not the buffer length.
		assertEquals(4, file.getSectionDataByAddress(0x41ffe8, 0x42ffe8, anData));
		assertEquals(5, anData[0]);
		
		// An address outside every section gives a null name, 0 bytes read and a null string,
		// because the string read returns null on a count of 0 or less.
		assertNull(file.getSectionNameByAddress(0x500000, -1, false));
		assertEquals(0, file.getSectionDataByAddress(0x500000, -1, anData));
		assertNull(file.getSectionStringDataByAddress(0x500000, -1));
	}
	
	@Test
	public void sectionTable() {
		ISymbolFile file = TestData.open("sample");
		assertEquals(14, file.getNumSections());
		assertEquals(".text", file.getSectionName(0));
		assertEquals(0x400120, file.getSectionAddress(0));
		assertEquals(0x400120, file.getSectionLoadAddress(0));
		// .text runs from 0x400120 for 0xa8 bytes and ends at 0x4001c8, exactly where .rodata
		// starts in sectionsByAddress.
		assertEquals(0xa8, file.getSectionLength(0));
		assertTrue(file.isCodeSection(0));
		assertFalse(file.isDataSection(0));
		assertEquals(".data", file.getSectionName(3));
		assertTrue(file.isDataSection(3));
		assertFalse(file.isCodeSection(3));
		// not allocated: neither code nor data
		assertEquals(".comment", file.getSectionName(4));
		assertFalse(file.isCodeSection(4) || file.isDataSection(4));
	}
	
	@Test
	public void symbolDetails() {
		ISymbolFile file = TestData.open("sample");
		// The lookup uses the linkage name "_Z3addii", while the signature and toString use the
		// readable name.
		ISymbol add = file.getSymbolByName("_Z3addii");
		assertEquals("add(int, int)", add.getFullSignature());
		// Adding the int 0x40015c to a string writes it in decimal, so the expected text is
		// "add@4194652".
		assertEquals("add@" + 0x40015c, add.toString());
		// The end, 0x40017c, is where raw_label starts.
		assertEquals(0x40017c, add.getEndAddress());
		assertTrue(add.isFunction());
		assertFalse(add.isGlobal());
		assertEquals(1, add.getSectionNumber());
		assertEquals(".text", add.getSectionName());
		assertEquals(1, add.getNumLocationRanges());
		// One range was reported, so arrays of length 1 are enough for getLexicalScopes.
		long[] anStart = new long[1], anEnd = new long[1];
		add.getLexicalScopes(anStart, anEnd);
		assertEquals(0x40015c, anStart[0]);
		assertEquals(0x40017c, anEnd[0]);
		
		ISymbol.FunctionLineInfo[] aLineInfo = add.getFunctionLineInfo();
		assertEquals(3, aLineInfo.length);
		assertEquals("./sample.cpp", aLineInfo[0].getFileName());
		assertEquals(18, aLineInfo[0].getLineNumber());
		assertEquals(0x40015c, aLineInfo[0].getAddress());
		assertEquals(19, aLineInfo[1].getLineNumber());
		assertEquals(17, aLineInfo[1].getColumnNumber());
		// A second call returns the very same array, so the line rows are kept rather than built
		// again.
		assertSame(aLineInfo, add.getFunctionLineInfo());
		
		assertEquals("main()", file.getSymbolByName("main").getFullSignature());
		ISymbol variable = file.getSymbolByName("g_nCounter");
		assertTrue(variable.isGlobal());
		assertFalse(variable.isFunction());
		assertEquals(".data", variable.getSectionName());
		// A variable gives null, not an empty array.
		assertNull(variable.getFunctionLineInfo());
	}
	
	@Test
	public void instructionSetState() {
		ISymbolFile armFile = TestData.open("arm.o");
		// Address 4 lies in a 32-bit state range and 8 in a 16-bit one.
		assertEquals(32, armFile.getDisassemblyStateSize(4));
		assertEquals(16, armFile.getDisassemblyStateSize(8));
		// 0 means that no range holds 12 or 16, or that the range's state is neither of the two
		// known values.
		assertEquals(0, armFile.getDisassemblyStateSize(12));
		assertEquals(0, armFile.getDisassemblyStateSize(16));
	}
}
