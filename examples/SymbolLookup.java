/*
 * Opens a symbol package for the file named by the first argument, with no CPU, and stops without
 * output when no file was loaded. It then works only on the first loaded file and handles each
 * later argument on its own line. An argument starting with 0x is read as a hex address and
 * reports the function and section that hold it. Any other argument is looked up as a symbol name,
 * printing its address, signature and section, and then one row per line-information entry.
 */
import com.ti.dvt.ofssymbolmanager.OFSSymbolManager;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;

/**
 * Looks names and 0x addresses up in a program file:
 * SymbolLookup <file> <name or 0xaddress>...
 */
public class SymbolLookup {
	
	public static void main(String[] asArgs) {
		// Only asArgs[0] becomes the package's file list; with no arguments this index throws
		// ArrayIndexOutOfBoundsException.
		ISymbolPackage symbolPackage = new OFSSymbolManager().getSymbolPackage(new String[] { asArgs[0] }, null);
		if (symbolPackage.getSymbolFiles().length == 0)
			return;
		ISymbolFile symbolFile = symbolPackage.getSymbolFiles()[0];
		
		for (int i = 1; i < asArgs.length; i++) {
			String sArg = asArgs[i];
			if (sArg.startsWith("0x")) {
				// Long.parseLong with radix 16 throws NumberFormatException on non-hex digits, so
				// "0x400138" gives 4194616 but "0xzz" stops the program.
				long nAddress = Long.parseLong(sArg.substring(2), 16);
				// The load address is -1 and the match is inexact, so an address inside a
				// function, not only at its start, can find it.
				ISymbol function = symbolFile.getFunctionSymbolByAddress(nAddress, -1, false);
				System.out.println(sArg + ": in " + (function == null ? "no function" : function.getFullSignature())
						+ ", section " + symbolFile.getSectionNameByAddress(nAddress, -1, false));
				continue;
			}
			ISymbol symbol = symbolFile.getSymbolByName(sArg);
			if (symbol == null) {
				System.out.println(sArg + ": not found");
				continue;
			}
			System.out.println(sArg + ": 0x" + Long.toHexString(symbol.getAbsoluteValue()) + " " + symbol.getFullSignature()
					+ ", section " + symbol.getSectionName());
			ISymbol.FunctionLineInfo[] aLineInfo = symbol.getFunctionLineInfo();
			// Symbols without line information, such as variables, return null, and the null check
			// ends the loop before any row is printed.
			for (int j = 0; aLineInfo != null && j < aLineInfo.length; j++)
				System.out.println("  0x" + Long.toHexString(aLineInfo[j].getAddress()) + " " + aLineInfo[j].getFileName()
						+ ":" + aLineInfo[j].getLineNumber() + ":" + aLineInfo[j].getColumnNumber());
		}
	}
}
