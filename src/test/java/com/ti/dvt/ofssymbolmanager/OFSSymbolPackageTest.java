package com.ti.dvt.ofssymbolmanager;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.ISymbolPackageListener;

/**
 * Opening symbol packages and loading files into them.
 */
public class OFSSymbolPackageTest {
	
	private static final String SAMPLE = TestData.path("sample");
	
	/** A CPU that counts how often its byte order is asked for. */
	private static class CountingCPU implements IDECPU {
		private boolean m_bConnected;
		/**
		 * Package-private so the tests can read the count directly.
		 */
		int m_nByteOrderAsked;
		
		CountingCPU(boolean bConnected) {
			m_bConnected = bConnected;
		}
		
		public IDE getIDE() {
			// The lambda implements IDE's one method, isConnected, and returns the flag fixed at
			// construction.
			return () -> m_bConnected;
		}
		
		public boolean isBigEndian() {
			// The answer is always little-endian; only the count matters to the tests.
			m_nByteOrderAsked++;
			return false;
		}
	}
	
	@Test
	public void opensPackageOnce() {
		OFSSymbolManager manager = new OFSSymbolManager();
		ISymbolPackage symbolPackage = manager.getSymbolPackage(new String[] { SAMPLE }, null);
		assertEquals(1, symbolPackage.getSymbolFiles().length);
		assertEquals(SAMPLE, symbolPackage.getSymbolFiles()[0].getSymbolFileName());
		// The same file names return the cached package object.
		assertSame(symbolPackage, manager.getSymbolPackage(new String[] { SAMPLE }, null));
		assertEquals("OFS", manager.toString());
	}
	
	@Test
	public void anotherCpuSynchronizesAgain() {
		OFSSymbolManager manager = new OFSSymbolManager();
		// The second name does not exist, so only one of the two files loads.
		String[] aFileNames = { SAMPLE, SAMPLE + ".missing" };
		ISymbolPackage symbolPackage = manager.getSymbolPackage(aFileNames, null);
		assertEquals(1, symbolPackage.getSymbolFiles().length);
		
		// the new CPU is asked for its byte order when the missing file is tried again
		CountingCPU cpu = new CountingCPU(true);
		// The cached package is returned with the new CPU in place of null.
		assertSame(symbolPackage, manager.getSymbolPackage(aFileNames, cpu));
		assertEquals(1, cpu.m_nByteOrderAsked);
		// The missing file is still missing after the retry, so the count stays at 1.
		assertEquals(1, symbolPackage.getSymbolFiles().length);
	}
	
	@Test
	public void targetByteOrderOnlyWhileConnected() {
		CountingCPU connected = new CountingCPU(true);
		CountingCPU disconnected = new CountingCPU(false);
		// Separate managers keep the two packages from sharing a cache entry.
		assertEquals(1, new OFSSymbolManager().getSymbolPackage(new String[] { SAMPLE }, connected).getSymbolFiles().length);
		assertEquals(1, new OFSSymbolManager().getSymbolPackage(new String[] { SAMPLE }, disconnected).getSymbolFiles().length);
		assertEquals(1, connected.m_nByteOrderAsked);
		assertEquals(0, disconnected.m_nByteOrderAsked);
	}
	
	@Test
	public void listenerHearsLoad() {
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { SAMPLE }, null);
		ArrayList<Integer> aEvents = new ArrayList<Integer>();
		ISymbolPackageListener listener = (changedPackage, nEvent) -> {
			assertSame(symbolPackage, changedPackage);
			aEvents.add(nEvent);
		};
		symbolPackage.addListener(listener);
		// Loading arm.o fires exactly one event, 0, and appends the file after sample at index 1.
		ISymbolFile armFile = symbolPackage.loadSymbols(TestData.path("arm.o"), 0, 0);
		assertEquals(1, aEvents.size());
		assertEquals(0, (int) aEvents.get(0));
		assertSame(armFile, symbolPackage.getSymbolFiles()[1]);
		
		symbolPackage.removeListener(listener);
		// Offsets 4 and 4 make this a new load, yet the removed listener hears nothing.
		symbolPackage.loadSymbols(SAMPLE, 4, 4);
		assertEquals(1, aEvents.size());
	}
	
	@Test
	public void loadsOnceAndRelocates() {
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { SAMPLE }, null);
		ISymbolFile file = symbolPackage.getSymbolFiles()[0];
		// The same name at offsets 0 and 0 returns the file already loaded.
		assertSame(file, symbolPackage.loadSymbols(SAMPLE, 0, 0));
		
		ISymbolFile moved = symbolPackage.loadSymbols(SAMPLE, 0x100000, 0x20);
		assertNotSame(file, moved);
		assertSame(moved, symbolPackage.loadSymbols(SAMPLE, 0x100000, 0x20));
		// .text is code, moved above the data; .data and .rodata are data
		assertEquals(file.getSymbolByName("main").getAbsoluteValue() + 0x100000, moved.getSymbolByName("main").getAbsoluteValue());
		assertEquals(file.getSymbolByName("g_nCounter").getAbsoluteValue() + 0x20, moved.getSymbolByName("g_nCounter").getAbsoluteValue());
		assertEquals(file.getSectionAddress(1) + 0x20, moved.getSectionAddress(1));
		// main is now the highest symbol, and its line rows move with it
		assertEquals("main", moved.getSymbolByIndex(moved.getNumberSymbols() - 1).getSymbolName());
		// 0x40018c + 0x100000 = 0x50018c: the first line row moves by the code offset as well.
		assertEquals(0x50018c, moved.getSymbolByName("main").getFunctionLineInfo()[0].getAddress());
	}
	
	@Test
	public void unreadableFileGivesNull() {
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { SAMPLE }, null);
		PrintStream err = System.err;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// System.err is redirected to capture the messages and is restored in finally, so a failed
		// assertion cannot leave it redirected.
		System.setErr(new PrintStream(output, true));
		try {
			// A source file that is not a program and a path that does not exist both give null.
			assertNull(symbolPackage.loadSymbols(TestData.path("sample.cpp"), 0, 0));
			assertNull(symbolPackage.loadSymbols(SAMPLE + ".missing", 0, 0));
		} finally {
			System.setErr(err);
		}
		// Each failure writes one message in exactly this form, ended by the platform line
		// separator.
		assertEquals("Unable to read File:" + TestData.path("sample.cpp") + System.lineSeparator()
				+ "Unable to read File:" + SAMPLE + ".missing" + System.lineSeparator(), output.toString());
		// Failed loads add nothing to the file list.
		assertEquals(1, symbolPackage.getSymbolFiles().length);
	}
}
