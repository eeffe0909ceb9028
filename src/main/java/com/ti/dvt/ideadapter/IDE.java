package com.ti.dvt.ideadapter;

/**
 * The debugger that hosts the symbol manager. It is handed in by the library's caller.
 */
public interface IDE {
	
	/**
	 * Whether the debugger is connected to its target.
	 */
	public boolean isConnected();
}
