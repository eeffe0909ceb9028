/*
 * Builds a symbol package whose files are read through the native reader, with a separate reader
 * handle created for each file loaded. synchronizeWithIDE runs after construction and again after
 * every CPU change.
 */
package com.ti.dvt.ofssymbolmanager;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.AbstractSymbolPackage;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolManager;

public class OFSSymbolPackage extends AbstractSymbolPackage {
	
	//---------------------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------------------	
    public OFSSymbolPackage(ISymbolManager symbolManager,String[] aFileNames,IDECPU cpu){
    	super(symbolManager,aFileNames,cpu);
    	synchronizeWithIDE();
    }
    
    //---------------------------------------------------------------------------------------------------------
    // Protected Methods
    //---------------------------------------------------------------------------------------------------------
    protected void setIDECPU(IDECPU cpu) {
    	super.setIDECPU(cpu);
    	synchronizeWithIDE();
    }
    
    //---------------------------------------------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------------------------------------------
    public ISymbolFile loadSymbols(String sFileName,long nCodeOffset,long nDataOffset)
    {
    	// A non-null result from the superclass is returned directly, and no native reader is
    	// created.
    	ISymbolFile symbolFile = super.loadSymbols(sFileName,nCodeOffset,nDataOffset);
		if (symbolFile !=  null) 
			return symbolFile;
		
		String sErrorMessage;

        long pOFS = JOFS.createOFS();
        if (pOFS == 0) 
        	return null;
        // Reader options are applied before readObjectFile so they are in effect while the file is
        // read. Target endianness is set only when the CPU's IDE is connected.
        JOFS.doOptionalCodeComposerEnhancements( pOFS );
        
        if ( (m_cpu != null) && (m_cpu.getIDE() != null) && (m_cpu.getIDE().isConnected() == true) )
               JOFS.setTargetEndian(pOFS, m_cpu.isBigEndian() );
        
        long pSymbolFile = JOFS.readObjectFile(pOFS, sFileName);        
       
        if (pSymbolFile == 0)
			sErrorMessage = new StringBuffer("Unable to read File:").append(sFileName).toString();
        else
        	sErrorMessage = JOFS.getOFSErrorMessage(pOFS); 

        // the OFS reports "0" when the file was read without error
        if (sErrorMessage.equals("0") == false)
        {
			System.err.println( sErrorMessage );
			// On failure the reader handle is deleted here. On success it is not deleted but is
			// handed to the new OFSSymbolFile.
			JOFS.deleteOFS(pOFS);
			return null;
        }
        symbolFile = new OFSSymbolFile(pOFS,pSymbolFile,this,sFileName,nCodeOffset,nDataOffset);
		m_aSymbolFiles.add(symbolFile);
		// Listeners are notified only after the file has been added to m_aSymbolFiles.
		fireEvent(0);
		return symbolFile;
    }
}
