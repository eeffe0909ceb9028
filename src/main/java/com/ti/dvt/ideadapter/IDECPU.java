package com.ti.dvt.ideadapter;

/**
 * A CPU of the debugger's target. It is handed in by the library's caller.
 */
public interface IDECPU {
	
	public IDE getIDE();
	
	/**
	 * The tests expect this to be asked only while the IDE is connected.
	 */
	public boolean isBigEndian();
}
