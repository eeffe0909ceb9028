/*
 * Answers symbol, function, label and section queries for one symbol file by calling static JOFS
 * methods on two native handles: m_ofs, which finalize deletes, and m_ofsSymbolFile, which the
 * lookups pass to JOFS. The constructor can relocate code and data sections before any lookup
 * runs. Address lookups walk the address-sorted global symbol table from the index
 * JOFS.findClosestSymbol returns. They scan forward over symbols at the same address, then
 * backward for a lower symbol or an enclosing function scope, and hand results to cacheSymbol or
 * cacheFunction after asking the superclass first. Name lookups try hashed global symbols, then a
 * binary search over name-sorted labels, each with long and short demangling.
 */
package com.ti.dvt.ofssymbolmanager;

import com.ti.dvt.symbolmanager.AbstractSymbolFile;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides an implementation of
 * SymbolFile using JOFS as backend to provide the symbol lookup
 * functionality.
 */
public class OFSSymbolFile extends AbstractSymbolFile {
    /** The <code>ofs</code> handle owning the data of this
     * <code>SymbolFile</code>. It is released when this object is finalized. */
    private long m_ofs;

    /** the data value representing the OFS <code>SymbolFile</code>
     * data.  this value may be relocated depending on the constructor call. */
    private long m_ofsSymbolFile;

    /** Creates a new OFSSymbolFile object.
     *
     * @param ofs  The OFS <code>ofs</code> handle that will be used as a key
     * to any OFS data for this SymbolFile.
     * @param ofsSymbolFile The OFS data for this SymbolFile corresponding
     * to the <code>ofs</code> key.  This data may be relocated if requested.
     * @param nCodeOffset The amount to relocate the code sections of
     * this <code>symbolFile</code>.
     * @param nDataOffset The amount to relocate the data sections of
     * this <code>symbolFile</code>.
     */
    public OFSSymbolFile(long ofs, long ofsSymbolFile, ISymbolPackage symbolPackage, String sFileName, long nCodeOffset, long nDataOffset) {
        super(symbolPackage, sFileName, nCodeOffset, nDataOffset);

        // Stores the ordinals of the two disassembly state sizes in inherited fields, so later
        // code can compare state values as plain ints without the JOFS enum.
        m_nDisassembly_State_Size_e16Bit = JOFS.ofs_Disassembly_State_Size.e16Bit.ordinal();
        m_nDisassembly_State_Size_e32Bit = JOFS.ofs_Disassembly_State_Size.e32Bit.ordinal();

        // m_ofs is used by finalize and by the byte/location conversions; m_ofsSymbolFile is the
        // handle that the symbol and section queries pass to JOFS.
        m_ofs = ofs;
        m_ofsSymbolFile = ofsSymbolFile;

        //if we have an offset to apply, apply it to the OFS
        if (nCodeOffset != 0 || nDataOffset != 0) {
            // Each section is classified through a Section wrapper. A code section moves by
            // nCodeOffset and a data section by nDataOffset, and a zero offset leaves that kind in
            // place. For example, nCodeOffset 0 and nDataOffset 0x100 shift only the data
            // sections, each by 0x100. A section that is neither code nor data is not relocated.
            Section[] section;
            int numSections;
            numSections = JOFS.getNumSections(ofsSymbolFile);
            section = new Section[numSections];
            for (int i = 0; i < numSections; i++) {
                section[i] = new Section(JOFS.getSection(ofsSymbolFile, i));
                if (nCodeOffset != 0 && section[i].isCode()) {
                    JOFS.relocateSection(ofsSymbolFile, nCodeOffset, i);
                } else if (nDataOffset != 0 && section[i].isData()) {
                    JOFS.relocateSection(ofsSymbolFile, nDataOffset, i);
                }
            }
        }
        // Runs after relocation and after both handles are stored, because it counts symbols
        // through m_ofsSymbolFile.
        checkSymbolFile();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only m_ofs is passed to deleteOFS; m_ofsSymbolFile gets no separate release call here.
        JOFS.deleteOFS(m_ofs);
        super.finalize();
    }

    /**
     * Prints a notice to standard output when there are no global symbols. It neither throws nor
     * rejects the file, so a file without symbols still constructs.
     */
    protected void checkSymbolFile() {
        int numSymbols = getNumberSymbols();

        if (numSymbols == 0) {
            System.out.println(new StringBuffer(this.getSymbolFileName()).append(" does not contain any symbols").toString());
            return;
        }
    }

    /** A simple getter method to retrieve the value used by clients to look up information in the OFS file
     *
     * @return the OFS key for this object */
    protected long getOFS() {
        return m_ofs;
    }

    /** A simple getter method to retrieve the OFS data for this object
     *
     * @return the OFS data for this object */
    protected long getOFSSymbolFile() {
        return m_ofsSymbolFile;
    }

    /**
     * Endianness is read from the native file data on every call; nothing is cached here.
     */
    public boolean isBigEndian() {
        return JOFS.isBigEndian(m_ofsSymbolFile);
    }

    /**
     * Loads the state-range table once. The inherited m_nStateRange counts as not yet loaded while
     * it is negative. After the first call it holds the range count, which may be zero, so later
     * calls return at once. The three parallel arrays are sized from get_num_state_ranges and
     * filled by a single native call, and entry i of each array belongs to the same range.
     */
    protected void cacheStateRange() {
        if (m_nStateRange >= 0) {
            return;
        }

        int nStateRange = JOFS.get_num_state_ranges(m_ofsSymbolFile);
        long[] anStart = new long[nStateRange];
        long[] anEnd = new long[nStateRange];
        int[] anState = new int[nStateRange];

        JOFS.get_state_range(m_ofsSymbolFile, anStart, anEnd, anState);

        m_anStateStart = anStart;
        m_anStateEnd = anEnd;
        m_anState = anState;

        // The count is assigned last, so the early-return guard passes only once all three arrays
        // are in place.
        m_nStateRange = nStateRange;
    }

    /**
     * Counts only global symbols. Labels are in a separate table that the name lookups search.
     */
    public int getNumberSymbols() {
        return JOFS.getNumGlobalSymbols(m_ofsSymbolFile);
    }

    /**
     * The index runs over the address-sorted global table, so index 0 is the lowest address. An
     * out-of-range index or a zero native handle gives null, and every hit is wrapped in a new
     * OFSSymbol.
     */
    public ISymbol getSymbolByIndex(int index) {
        int nTotalSymbols = getNumberSymbols();
        if (index < 0 || index >= nTotalSymbols) {
            return null;
        }

        long ofsSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, index);
        if (ofsSymbolInfo == 0L) {
            return null;
        }
        OFSSymbol symbol = new OFSSymbol(ofsSymbolInfo, this);
        return symbol;
    }

    /**
     * Picks one symbol at an address, and a superclass answer wins if there is one. Otherwise the
     * candidates come from getSymbolByAddress. Names starting with $ or 0$, and the names text,
     * ___text__ and .text, are used only as a fallback when no other candidate appears. The loop
     * stops at the first other candidate whose kind fits: a global variable when bGlobalPriority
     * is set, a variable, parameter or function symbol in a code section, or any other symbol in a
     * data section. If none fits, the last acceptable candidate is kept.
     */
    @Override
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority) {
        ISymbol symbol = super.getBestSymbolByAddress(nAddress, bExactMatch, bGlobalPriority);
        if (symbol != null) return symbol;

        ISymbol aSymbol[] = getSymbolByAddress(nAddress, bExactMatch);
        ISymbol best= null;

        // With no candidates, null is still passed to cacheSymbol for this address.
        if (aSymbol == null) {
            cacheSymbol(nAddress, best);
            return best;
        }

        for (int i = 0; i < aSymbol.length; i++) {
            String sSymbolName = aSymbol[i].getSymbolName();
            // The substring bounds are clamped to the name length, so a name shorter than the
            // prefix is compared whole instead of throwing. An empty name passes this filter.
            if ((sSymbolName.substring(0, (sSymbolName.length() >= 1 ? 1 : sSymbolName.length())).compareTo("$") != 0) 
                    && (sSymbolName.substring(0, (sSymbolName.length() >= 2 ? 2 : sSymbolName.length())).compareTo("0$") != 0)
                    && (sSymbolName.compareTo("text") != 0)
                    && (sSymbolName.compareTo("___text__") != 0)
                    && (sSymbolName.compareTo(".text") != 0))
            {
                best = aSymbol[i];
                int nSymbolType = JOFS.getSymbolType(m_ofsSymbolFile, ((OFSSymbol)best).getOFSSymbolInfo());
                boolean bIsCodeSymbol = (nSymbolType == JOFS.eSymbolType.ofs_variable.ordinal()) || (nSymbolType == JOFS.eSymbolType.ofs_func_param.ordinal()) || (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal());
                boolean bIsGlobalSymbol = (nSymbolType == JOFS.eSymbolType.ofs_variable.ordinal());
                // Section numbers from JOFS are one-based, so one is subtracted to get the index
                // that getSection takes.
                int nSectionIndex = JOFS.getSectionNumber(m_ofsSymbolFile, ((OFSSymbol)best).getOFSSymbolInfo()) - 1;
                long ofsSectionInfo = JOFS.getSection(m_ofsSymbolFile, nSectionIndex);
                Section section = new Section(ofsSectionInfo);
                if ((bGlobalPriority && bIsGlobalSymbol) || (section.isCode() && bIsCodeSymbol) || (section.isData() && !bIsCodeSymbol)) break;
            }
            else if (best == null) {
                best = aSymbol[i];
            }
        }

        cacheSymbol(nAddress, best);
        return best;
    }

    /**
     * Returns every usable symbol at exactly nAddress. When none is named and bExactMatch is
     * false, it falls back to the nearest usable symbol below. Symbols in invalid sections are
     * skipped, as are names starting with $CODE or $SW or equal to $ASM$. An empty table gives
     * null, and an exact-match miss gives an empty array.
     */
    public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {

        long ofsSymbolInfo;
        int nTotalSymbols = getNumberSymbols();
        if (nTotalSymbols == 0) return null;

        ArrayList<ISymbol> aSymbol = new ArrayList<ISymbol>();
        // See if there are any symbols that match
        int nIndex;
        // The forward scan starts at findClosestSymbol's index and stops at the first symbol with
        // a different absolute value. If that index is nTotalSymbols or more, the loop body never
        // runs, and nIndex keeps the value for the backward walk below.
        for (nIndex = JOFS.findClosestSymbol(m_ofsSymbolFile, nAddress); nIndex < nTotalSymbols; nIndex++) {
            ofsSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, nIndex);
            if (JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsSymbolInfo) != nAddress) { // we passed the symbol we need to find

                break;
            }
            // isValidSection is given the raw one-based section number, not a table index.
            if (JOFS.isValidSection(JOFS.getSectionNumber(m_ofsSymbolFile, ofsSymbolInfo)) == true) {
                String sSymbolName = JOFS.getSymbolName(m_ofsSymbolFile, ofsSymbolInfo);
                if (!((sSymbolName.substring(0, (sSymbolName.length() >= 5 ? 5 : sSymbolName.length()))).compareTo("$CODE") == 0) && !((sSymbolName.substring(0, (sSymbolName.length() >= 3 ? 3 : sSymbolName.length()))).compareTo("$SW") == 0)&& !(sSymbolName.compareTo("$ASM$") == 0))
                {

                    aSymbol.add(new OFSSymbol(ofsSymbolInfo, this));
                }
            }
        }

        // The list is returned as is when its first entry has a name, when only exact hits are
        // wanted, or when no lower index exists. For example, with no hit at 0x1004, bExactMatch
        // false and the scan stopping at index 7, the walk below starts at index 6. If the first
        // match has an empty name, the lower symbol is appended after the matches.
        if (((aSymbol.size() > 0) && (aSymbol.get(0).getSymbolName().length() != 0)) || bExactMatch || nIndex == 0) {

            return aSymbol.toArray(new ISymbol[0]);
        } else {

            // Walks toward lower addresses and returns at the first symbol that has a section
            // number above zero and passes the same name filter. Symbols with a section number of
            // zero or less are passed over.
            for (nIndex--; nIndex >= 0; nIndex--) {
                ofsSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, nIndex);

                if (JOFS.getSectionNumber(m_ofsSymbolFile, ofsSymbolInfo) <= 0) {
                    continue;
                } else {
                    String sSymbolName = JOFS.getSymbolName(m_ofsSymbolFile, ofsSymbolInfo);
                    if (!((sSymbolName.substring(0, (sSymbolName.length() >= 5 ? 5 : sSymbolName.length()))).compareTo("$CODE") == 0) && !((sSymbolName.substring(0, (sSymbolName.length() >= 3 ? 3 : sSymbolName.length()))).compareTo("$SW") == 0) && !(sSymbolName.compareTo("$ASM$") == 0))
                    {
                        aSymbol.add(new OFSSymbol(ofsSymbolInfo, this));

                        if (aSymbol.size() == 0) {
                            return null;
                        }

                        return aSymbol.toArray(new ISymbol[0]);
                    }
                }
            }
        }

        // Reached only when the backward walk finds no acceptable symbol.
        return null;
    }

    /**
     * The boolean true selects long demangling; getSymbolByName tries this form before the short
     * one.
     */
    protected String demangle_long(String sName) {
        String sDemangledName = JOFS.demangle(m_ofsSymbolFile, sName, true);
        return sDemangledName;
    }

    protected String demangle_short(String sName) {
        String sDemangledName = JOFS.demangle(m_ofsSymbolFile, sName, false);
        return sDemangledName;
    }

    /**
     * Finds the first label named sLabelName in the name-sorted label table. It returns the
     * label's handle and writes its index to index[0]. With no labels at all it returns 0 and
     * leaves index[0] untouched. The binary search can land anywhere inside a run of equal names,
     * so the loop steps back while the previous label has the same name. For example, labels foo
     * at indexes 4, 5 and 6 with the search landing on 5 give index 4.
     */
    protected long lookup_label_internal(String sLabelName, int[] index) {
        long ofs_label;
        int nIndex = -1;
        int nLabels = JOFS.getNumLabelSymbols(m_ofsSymbolFile);
        if (nLabels == 0) {
            return 0;
        }

        // Seeds index[0] with -1. The helper leaves that value in place on a miss, so the
        // step-back loop does not run and the caller sees -1.
        index[0] = nIndex;
        ofs_label = lookup_label_helper(sLabelName, 0, nLabels - 1, index);
        nIndex = index[0];

        // There can be multiple labels with the same name.  Move back
        // until we get the first of the bunch.
        String sFoundLabelName = JOFS.getSymbolName(m_ofsSymbolFile, ofs_label);
        while (nIndex > 0) {
            long ofs_prev_label = JOFS.getLabelSymbol(m_ofsSymbolFile, nIndex - 1);

            String sPrevLabel = JOFS.getSymbolName(m_ofsSymbolFile, ofs_prev_label);
            if (!sPrevLabel.equals(sFoundLabelName)) {
                break;
            }
            ofs_label = ofs_prev_label;
            nIndex--;
        }
        index[0] = nIndex;

        return ofs_label;
    }

    /**
     * Recursive binary search over the label table between nStartIndex and nEndIndex inclusive.
     * Names are compared with String.compareTo, so the table must be sorted in that order. On a
     * hit it stores the index in index[0] and returns the label handle. On a miss it returns 0 and
     * leaves index[0] as it was passed in.
     */
    protected long lookup_label_helper(String sLabel, int nStartIndex, int nEndIndex, int[] index) {
        long ofs_label;
        int nIndex = index[0];
        // The midpoint rounds down. For the range 3..4 it is 3, which is the two-entry case
        // handled inline below.
        int nNewIndex = (nStartIndex + nEndIndex) / 2;

        // The assertion runs only when assertions are enabled; the if below checks the start index
        // at run time regardless.
        assert ((nStartIndex >= 0) && (nEndIndex < JOFS.getNumLabelSymbols(m_ofsSymbolFile)));

        if ((nStartIndex < 0) || (nStartIndex >= JOFS.getNumLabelSymbols(m_ofsSymbolFile))) {
            //
            // Label not present
            //
            index[0] = nIndex;
            return 0;
        }

        ofs_label = JOFS.getLabelSymbol(m_ofsSymbolFile, nNewIndex);
        String sCurLabel = JOFS.getSymbolName(m_ofsSymbolFile, ofs_label);
        if (sCurLabel.equals(sLabel)) {
            nIndex = nNewIndex;
            index[0] = nIndex;
            return ofs_label;
        }

        //
        // Label not present
        //
        if (nStartIndex == nEndIndex) {
            // A one-entry range whose only label did not match means the name is absent.
            assert (nStartIndex == nNewIndex);
            index[0] = nIndex;
            return 0;
        }

        //
        // Perform the most common case inline for efficiency
        //
        if (nStartIndex == nNewIndex) {
            // The midpoint equals the start only in a two-entry range such as 3..4. The start
            // entry was already compared above, so only the end entry is left. Checking it here
            // keeps the recursion from calling itself again with the same range 3..4 forever.
            assert (nNewIndex + 1 == nEndIndex);

            nNewIndex++;

            ofs_label = JOFS.getLabelSymbol(m_ofsSymbolFile, nNewIndex);
            sCurLabel = JOFS.getSymbolName(m_ofsSymbolFile, ofs_label);

            if (sCurLabel.equals(sLabel)) {
                nIndex = nNewIndex;
                index[0] = nIndex;
                return ofs_label;
            }

            index[0] = nIndex;

            //
            // Label not present
            //
            return 0;
        }

        index[0] = nIndex;

        // Both halves keep nNewIndex as an endpoint because the ranges are inclusive. At this
        // point nStartIndex < nNewIndex < nEndIndex, so either half is strictly smaller and the
        // recursion ends.
        return (sLabel.compareTo(sCurLabel) < 0) ? lookup_label_helper(sLabel, nStartIndex, nNewIndex, index) : lookup_label_helper(sLabel, nNewIndex, nEndIndex, index);
    }

    /**
     * Resolves a possibly mangled name in stages, and each stage returns on its first hit. First
     * come global symbols found by the long and then the short demangled name, accepted only when
     * their stored mangled name equals sName. Next come labels found the same way, where labels
     * around the found one that share the demangled name are checked for an exact mangled match.
     * Then the raw name is tried after dropping a leading ::, first without a leading _ or $. Last
     * come the demangled forms of that trimmed name. Returns null if every stage misses.
     */
    public ISymbol getSymbolByName(String sName)
    {
        long ofsSymbolInfo;
        int nIndex;
        String sSymbolName = demangle_long(sName);

        //
        //  Get the full name of the symbol from the hash table.
        //
        nIndex = JOFS.findSymbol(m_ofsSymbolFile, sSymbolName);
        // The index from findSymbol is turned into a handle by getSymbol, and a zero handle is
        // treated as not found.
        ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
        if (ofsSymbolInfo == 0) {
            //
            //  Try demangling less.
            //
            sSymbolName = demangle_short(sName);
            nIndex = JOFS.findSymbol(m_ofsSymbolFile, sSymbolName);
            ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
        }

        if (ofsSymbolInfo != 0) {
            String sTmpMangledName = JOFS.getMangledName(m_ofsSymbolFile, ofsSymbolInfo);
            // A hit counts only if its stored mangled name is exactly sName. A symbol that merely
            // shares the demangled name therefore falls through to the label search.
            if ((sTmpMangledName != null) && sTmpMangledName.equals(sName)) {
                return new OFSSymbol(ofsSymbolInfo, this);
            }
        }


        // One-element array through which lookup_label_internal reports the found label index.
        int index[] = new int[1];
        sSymbolName = demangle_long(sName);
        ofsSymbolInfo = lookup_label_internal(sSymbolName, index);
        nIndex = index[0];

        //
        // Checking for a label that is fully demangled using C++ semantics.
        //
        if (ofsSymbolInfo == 0) {
            sSymbolName = demangle_short(sName);
            ofsSymbolInfo = lookup_label_internal(sSymbolName, index);
            nIndex = index[0];
        }

        if (ofsSymbolInfo != 0) {
            String sTmpMangledName = JOFS.getMangledName(m_ofsSymbolFile, ofsSymbolInfo);
            if ((sTmpMangledName != null) && (sTmpMangledName.equals(sName))) {
                return new OFSSymbol(ofsSymbolInfo, this);
            }

            // Here the mangled name differs from sName. Labels are scanned downward and then
            // upward from nIndex, each scan stopping at the first label whose short-demangled
            // mangled name differs from sSymbolName. The label whose mangled name equals sName is
            // returned.
            if ((sTmpMangledName != null) && (!sName.equals(sTmpMangledName))) {
                //
                // There are multiple symbols with the same name.  Thus we will
                // now look at all symbols with that name.
                //
                for (int j = nIndex - 1; j >= 0; j--) {
                    ofsSymbolInfo = JOFS.getLabelSymbol(m_ofsSymbolFile, j);

                    sTmpMangledName = JOFS.getMangledName(m_ofsSymbolFile, ofsSymbolInfo);

                    String sTmpDemangledName = demangle_short(sTmpMangledName);
                    if (!sTmpDemangledName.equals(sSymbolName))
                    {
                        break;
                    }

                    if (sTmpMangledName.equals(sName))
                    {
                        return new OFSSymbol(ofsSymbolInfo, this);
                    }
                }

                for (int j = nIndex + 1; j < JOFS.getNumLabelSymbols(m_ofsSymbolFile); j++) {
                    ofsSymbolInfo = JOFS.getLabelSymbol(m_ofsSymbolFile, j);

                    sTmpMangledName = JOFS.getMangledName(m_ofsSymbolFile, ofsSymbolInfo);

                    String sTmpDemangledName = demangle_short(sTmpMangledName);
                    if (!sTmpDemangledName.equals(sSymbolName))
                    {
                        break;
                    }

                    if (sTmpMangledName.equals(sName))
                    {
                        return new OFSSymbol(ofsSymbolInfo, this);
                    }
                }
            }
        }


    //--BEGIN: NON-MANGLED-NAMES
    String gName = sName;
    // A leading :: is removed, so ::foo is looked up as foo.
    if ((gName.length() >= 2) && (gName.charAt(0) == ':') && (gName.charAt(1) == ':'))
        gName = sName.substring(2);

    // Requires a non-empty name after any :: is removed, since charAt(0) throws
    // StringIndexOutOfBoundsException on an empty string.
    if ((gName.charAt(0) == '_') || (gName.charAt(0) == '$'))
    {
        // For _foo or $foo the bare foo is tried first and returned without any mangled-name
        // check. For example, _main gives the symbol main if one exists, and otherwise is looked
        // up as _main just below.
        nIndex = JOFS.findSymbol(m_ofsSymbolFile, gName.substring(1)); //remove leading _ or $
        ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
        if (ofsSymbolInfo != 0)
            return new OFSSymbol(ofsSymbolInfo, this);
    }

    nIndex = JOFS.findSymbol(m_ofsSymbolFile, gName);
    ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
    if (ofsSymbolInfo != 0)
        return new OFSSymbol(ofsSymbolInfo, this);

    //--END: NON-MANGLED-NAMES

        sSymbolName = demangle_long(gName);
        // The final stage repeats the long-then-short demangled lookup on the trimmed name,
        // accepting a hit only when its mangled name equals gName.
        nIndex = JOFS.findSymbol(m_ofsSymbolFile, sSymbolName);
        ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
        if (ofsSymbolInfo == 0) {
            // try short demangling
            sSymbolName = demangle_short(gName);
            nIndex = JOFS.findSymbol(m_ofsSymbolFile, sSymbolName);
            ofsSymbolInfo = JOFS.getSymbol(m_ofsSymbolFile, nIndex);
        }

        if (ofsSymbolInfo != 0) {
            String sTmpMangledName = JOFS.getMangledName(m_ofsSymbolFile, ofsSymbolInfo);
            if ((sTmpMangledName != null) && (sTmpMangledName.equals(gName))) {
                return new OFSSymbol(ofsSymbolInfo, this);
            }
        }

        return null;
    }

    /** whether functions with partial debugging info are supported, which is the case
     * when the symbol package generates functions.
     * @return true if functions with partial debugging info are supported
    */
    boolean _supportFunctionWithPartialDebugInfo(){
        // Mirrors the package's isGenFunction flag; the partial-function path in the function
        // lookup depends on it.
        boolean isSupport = false;
        if (this.m_symbolPackage.isGenFunction()){
          isSupport = true;
        }
        return isSupport;
    }


    /**
     * Lexical scope of a symbol, made of its start address and end address.
     */
    class LexicalScope{
        /**
         * -1 marks a bound that has not been set; _getLexicalScope sets both bounds through the
         * setters.
         */
        private long start = -1;
        private long end = -1;

        public LexicalScope() {
        }

        public LexicalScope(long start, long end) {
        }

        public long getStart() {
            return start;
        }
        public void setStart(long start) {
            this.start = start;
        }
        public long getEnd() {
            return end;
        }
        public void setEnd(long end) {
            this.end = end;
        }

        /**
         *
         * @return true if start or end of the scope is undefined
         */
        public boolean isPartial(){
            // isAddressUndefined belongs to the enclosing symbol file, reached through
            // OFSSymbolFile.this because this is an inner, non-static class.
            if (OFSSymbolFile.this.isAddressUndefined(end)) return true;
            if (OFSSymbolFile.this.isAddressUndefined(start)) return true;

            return false;
        }
    }


    /**
     * Get lexical scope for a symbol<br>
     * @param ofsSymbolFile
     * @param ofsSymbolInfo
     * @return
     */
    LexicalScope _getLexicalScope (long ofsSymbolFile, long ofsSymbolInfo){
         // One-element arrays are passed, so only the first start/end pair of the scope is kept.
         long[] anStartAddress = new long[1];
            long[] anEndAddress = new long[1];
            JOFS.getLexicalScope(
                    ofsSymbolFile, ofsSymbolInfo,
                    anStartAddress, anEndAddress);


            LexicalScope result = new LexicalScope();
            result.setStart(anStartAddress[0]);
            result.setEnd(anEndAddress[0]);

            return result;
    }

    /**
     * Whether the function debugging info is only partially available.<br>
     * The function is partial when the start or the end of its lexical scope is undefined.<br>
     * @param ofsSymbolFile
     * @param ofsSymbolInfo
     * @return
     */
    boolean _isPartialFunction(long ofsSymbolFile, long ofsSymbolInfo){
            LexicalScope scope = _getLexicalScope(ofsSymbolFile, ofsSymbolInfo);
            return scope.isPartial();
    }

    /**
     * Finds the function containing nAddress. When nLoadAddress is not -1, nLoadAddress must also
     * fall inside the load range of that function's section. The order is a superclass answer, a
     * function symbol sitting exactly at nAddress, and then, unless bExactMatch is set, a lower
     * function whose first lexical range covers nAddress. After that come a user function from the
     * package's userFunctions element and, if the package generates functions, a synthetic
     * unknown_ symbol spanning the gap. Every result, null included, is passed to cacheFunction.
     */
    @Override
    public ISymbol getFunctionSymbolByAddress(
            long nAddress,
            long nLoadAddress,
            boolean bExactMatch)
    {
        ISymbol function = super.getFunctionSymbolByAddress(nAddress, nLoadAddress, bExactMatch);
        if (function != null) return function;

        long ofsSymbolInfo;
        // State for the generated-function fallback: the symbol that names or starts the synthetic
        // function, the address just past its end (0 while unknown), and its index in the sorted
        // table.
        long ofsGenSymbolInfo = 0;
        long ofsGenEndAddress = 0;
        int genSymbolIndex = -1;

        int nTotalSymbols = getNumberSymbols();
        if (nTotalSymbols == 0)
        {
            cacheFunction(nAddress, nLoadAddress, function);
            return function;
        }

        int nIndex = JOFS.findClosestSymbol(m_ofsSymbolFile, nAddress);
        int t_nIndex = nIndex;

        // An index beyond the table gives an immediate null. An index equal to the count skips the
        // forward scan but still allows the backward search.
        if (t_nIndex > nTotalSymbols)
        {
            cacheFunction(nAddress, nLoadAddress, function);
            return function;
        }

        if (t_nIndex != nTotalSymbols)
        {
            while (true)
            {
                ofsSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, t_nIndex);
                long nAbsValue = JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsSymbolInfo);

                // With generated functions on, the first symbol after the run at nAddress either
                // closes a candidate already held, by supplying its end address, or becomes the
                // candidate itself. For example, a partial function at 0x100 followed by a symbol
                // at 0x140 sets ofsGenEndAddress to 0x140.
                if (nAbsValue != nAddress)
                { // we passed the symbol we need to find
                    // check if we still owe one as generated function is temporarily being returned.
                    if (this.m_symbolPackage.isGenFunction())
                    {
                        if (ofsGenSymbolInfo != 0)
                        {
                            ofsGenEndAddress = nAbsValue;
                            break;
                        }
                        else
                        {
                            ofsGenSymbolInfo = ofsSymbolInfo;
                            genSymbolIndex = t_nIndex;
                        }
                    }
                    break;
                }

                // With a load address, a symbol counts only if nLoadAddress lies in the half-open
                // range from the section's load address to load address plus length. The length is
                // converted from bytes to locations. A symbol whose section is invalid is skipped.
                if (nLoadAddress != -1 )
                {
                    int nSectionNumber = JOFS.getSectionNumber(m_ofsSymbolFile, ofsSymbolInfo);
                    long nSectionAddress = -1;
                    long nSectionLength = -1;
                    if (JOFS.isValidSection(nSectionNumber))
                    {
                        long ofsSectionInfo = JOFS.getSection(m_ofsSymbolFile, nSectionNumber - 1);
                        nSectionAddress = JOFS.getSectionLoadAddress(ofsSectionInfo);
                        nSectionLength = JOFS.getSectionLength(ofsSectionInfo);
                        nSectionLength = JOFS.byteToLoc(m_ofs, (int) nSectionLength);
                    }

                    if (nSectionAddress == -1 || nSectionLength == -1 ||
                        nLoadAddress < nSectionAddress || nLoadAddress >= nSectionAddress + nSectionLength)
                    {
                        if (++t_nIndex >= nTotalSymbols)
                        {
                            break;
                        }

                        continue;
                    }
                }

                int nSymbolType = JOFS.getSymbolType(m_ofsSymbolFile, ofsSymbolInfo);


                // When partial debug info is supported, a function whose scope start or end is
                // undefined is not returned directly. The first such function becomes the
                // generated-function candidate, and the scan moves on.
                if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
                {

                    // a function with partial debugging info is kept as a candidate for a generated function
                    if (_supportFunctionWithPartialDebugInfo() && _isPartialFunction(m_ofsSymbolFile, ofsSymbolInfo)){
                       if ( ofsGenSymbolInfo == 0){
                           ofsGenSymbolInfo = ofsSymbolInfo;
                           genSymbolIndex = t_nIndex;
                       }
                       if (++t_nIndex >= nTotalSymbols)
                           break;

                        continue;
                    }

                    // A complete function at exactly nAddress ends the search.
                    function = new OFSSymbol(ofsSymbolInfo, this);
                    cacheFunction(nAddress, nLoadAddress, function);
                    return function;
                }
                else
                {
                    // A non-function symbol at nAddress can also seed the generated-function
                    // candidate.
                    if (this.m_symbolPackage.isGenFunction())
                    {
                        if (ofsGenSymbolInfo == 0)
                        {
                            ofsGenSymbolInfo = ofsSymbolInfo;
                            genSymbolIndex = t_nIndex;
                        }
                    }
                }

                if (++t_nIndex >= nTotalSymbols)
                {
                    break;
                }
            }
        }

        // An exact-match search never looks below nAddress, so a miss here is cached as null even
        // when generated functions are enabled.
        if (bExactMatch)
        {
            cacheFunction(nAddress, nLoadAddress, function);
            return function;
        }


        // Walks toward lower addresses and tests only function symbols, using the first location
        // range of each lexical scope. A function whose end is -1, either as a long or in its low
        // 32 bits, is skipped.
        for (t_nIndex = nIndex - 1; t_nIndex >= 0; t_nIndex--)
        {
            ofsSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, t_nIndex);
            JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsSymbolInfo);

            int nSymbolType = JOFS.getSymbolType(m_ofsSymbolFile, ofsSymbolInfo);
            if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
            {
                int nNumLocationRanges = JOFS.getNumLocationRanges(m_ofsSymbolFile, ofsSymbolInfo);
                assert(nNumLocationRanges > 0);

                long[] anPhysicalStartAddress = new long[nNumLocationRanges];
                long[] anPhysicalEndAddress = new long[nNumLocationRanges];
                JOFS.getLexicalScope(
                        m_ofsSymbolFile,
                        ofsSymbolInfo,
                        anPhysicalStartAddress,
                        anPhysicalEndAddress);

                assert(anPhysicalStartAddress.length > 0);
                assert(anPhysicalEndAddress.length > 0);

                if ((anPhysicalEndAddress[0] == -1) || ((int)anPhysicalEndAddress[0] == -1))
                {
                    continue;
                }

                // Half-open test: a scope 0x100..0x140 matches 0x13F but not 0x140. A function
                // with a known end that does not cover nAddress sets t_nIndex to 0, so the walk
                // stops after this iteration. A load-address mismatch only skips that function.
                if ((nAddress >= anPhysicalStartAddress[0]) &&
                    (nAddress < anPhysicalEndAddress[0]))
                {
                    // Matched the address
                    if (nLoadAddress != -1)
                    {
                        int nSectionNumber = JOFS.getSectionNumber(m_ofsSymbolFile, ofsSymbolInfo);
                        long nSectionAddress = -1;
                        long nSectionLength = -1;
                        if (JOFS.isValidSection(nSectionNumber))
                        {
                            long ofsSectionInfo = JOFS.getSection(m_ofsSymbolFile, nSectionNumber - 1);
                            nSectionAddress = JOFS.getSectionLoadAddress(ofsSectionInfo);
                            nSectionLength = JOFS.getSectionLength(ofsSectionInfo);
                            nSectionLength = JOFS.byteToLoc(m_ofs, (int) nSectionLength);
                        }

                        if (nSectionAddress == -1 ||
                            nSectionLength == -1 ||
                            nLoadAddress < nSectionAddress ||
                            nLoadAddress >= nSectionAddress + nSectionLength)
                        {
                            continue;
                        }
                    }
                    function = new OFSSymbol(ofsSymbolInfo, this);
                    cacheFunction(nAddress, nLoadAddress, function);
                    return function;
                }
                else
                {
                    //  OPTIMIZATION: If function does not contain this PC, there can be no more function scopes that contain this PC.
                    t_nIndex = 0;
                }
            }

            // Also runs on the iteration that ends the walk, but not after a continue. If the
            // forward scan found no end, the candidate's address becomes the end and this lower
            // symbol the new start, provided it lies strictly below. After that, ofsGenEndAddress
            // is non-zero and later iterations leave it alone.
            if (this.m_symbolPackage.isGenFunction())
            {
                if (ofsGenSymbolInfo != 0)
                {
                    if (ofsGenEndAddress == 0)
                    {
                        long nEndAddress = JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsGenSymbolInfo);
                        long nStartAddress = JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsSymbolInfo);
                        if ((nStartAddress < nEndAddress))
                        {
                            ofsGenEndAddress = nEndAddress;
                            ofsGenSymbolInfo = ofsSymbolInfo;
                            genSymbolIndex = t_nIndex;
                        }
                    }
                }
            }
        }

        //HANDLE USER functions
        if (m_symbolPackage.getUserFunctionsNode() != null)
        {
            // User functions are child elements of a userFunctions element, each with name,
            // startAddress and endAddress attributes. Addresses are decimal or 0x-prefixed hex,
            // and a missing or malformed value makes Long.parseLong throw NumberFormatException.
            // The range is half-open, and the first matching element wins.
            if (m_symbolPackage.getUserFunctionsNode().getTagName().equals("userFunctions"))
            {
                Node userFunctionNode = m_symbolPackage.getUserFunctionsNode().getFirstChild();
                while (userFunctionNode != null)
                {
                    // Text and comment nodes between the elements are skipped.
                    if (userFunctionNode instanceof Element) {
                        Element userFunction = (Element)userFunctionNode;
                        String symbolName = userFunction.getAttribute("name");

                        String value = userFunction.getAttribute("startAddress");
                        long startAddress;
                        if (value.startsWith("0x")) {
                            value = value.substring(2);
                            startAddress = Long.parseLong(value, 16);
                        }
                        else
                            startAddress = Long.parseLong(value);

                        value = userFunction.getAttribute("endAddress");
                        long endAddress;
                        if (value.startsWith("0x")) {
                            value = value.substring(2);
                            endAddress = Long.parseLong(value, 16);
                        }
                        else
                            endAddress = Long.parseLong(value);

                        if (nAddress >= startAddress && nAddress < endAddress)
                        {
                            // The native handle argument is 0; the name and range come from the
                            // element.
                            function = new OFSSymbol(0, this, symbolName, startAddress, endAddress);
                            cacheFunction(nAddress, nLoadAddress, function);
                            return function;
                        }
                    }
                    userFunctionNode = userFunctionNode.getNextSibling();
                }
            }
        }

        if (this.m_symbolPackage.isGenFunction())
        {
            // A synthetic function is built only when both a candidate and an end address were
            // found.
            if (ofsGenSymbolInfo != 0 && ofsGenEndAddress != 0)
            {
                String functionName = JOFS.getSymbolName(m_ofsSymbolFile, ofsGenSymbolInfo);
                long functionStart = JOFS.getAbsoluteValue(m_ofsSymbolFile, ofsGenSymbolInfo);
                // The range ends one location before the recorded end, so an end of 0x140 becomes
                // 0x13F.
                long functionEnd = ofsGenEndAddress - 1;

                int nSymbolType = JOFS.getSymbolType(m_ofsSymbolFile, ofsGenSymbolInfo);
                // If the candidate is itself a function with a known first-range end and starts
                // exactly at functionStart, the synthetic range begins at that end and the name is
                // dropped.
                if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
                {
                    int nNumLocationRanges = JOFS.getNumLocationRanges(m_ofsSymbolFile, ofsGenSymbolInfo);
                    assert(nNumLocationRanges > 0);

                    long[] anPhysicalStartAddress = new long[nNumLocationRanges];
                    long[] anPhysicalEndAddress = new long[nNumLocationRanges];
                    JOFS.getLexicalScope(
                            m_ofsSymbolFile,
                            ofsGenSymbolInfo,
                            anPhysicalStartAddress,
                            anPhysicalEndAddress);

                    assert(anPhysicalStartAddress.length > 0);
                    assert(anPhysicalEndAddress.length > 0);

                    if (anPhysicalEndAddress[0] != -1 && (int)anPhysicalEndAddress[0] != -1)
                    {
                        OFSSymbol func = new OFSSymbol(ofsGenSymbolInfo, this);
                        if (func.getAbsoluteValue() == functionStart)
                        {
                            functionStart = func.getEndAddress();
                            functionName = "";
                        }
                    }
                }
                else
                {
                    // Look back for the closest function with a known end; start after it if it overlaps.
                    while (--genSymbolIndex >= 0)
                    {
                        // Otherwise the nearest lower function with a known end is examined. If it
                        // strictly contains functionStart, the synthetic function starts at its
                        // end with an empty name. The walk stops at that first such function
                        // whether or not it overlaps.
                        long ofsPrevSymbolInfo = JOFS.getSymbolSortedByAddress(m_ofsSymbolFile, genSymbolIndex);
                        nSymbolType = JOFS.getSymbolType(m_ofsSymbolFile, ofsPrevSymbolInfo);
                        if (nSymbolType == JOFS.eSymbolType.ofs_function.ordinal())
                        {
                            int nNumLocationRanges = JOFS.getNumLocationRanges(m_ofsSymbolFile, ofsPrevSymbolInfo);
                            assert(nNumLocationRanges > 0);

                            long[] anPhysicalStartAddress = new long[nNumLocationRanges];
                            long[] anPhysicalEndAddress = new long[nNumLocationRanges];
                            JOFS.getLexicalScope(
                                    m_ofsSymbolFile,
                                    ofsPrevSymbolInfo,
                                    anPhysicalStartAddress,
                                    anPhysicalEndAddress);

                            assert(anPhysicalStartAddress.length > 0);
                            assert(anPhysicalEndAddress.length > 0);

                            if (anPhysicalEndAddress[0] != -1 && (int)anPhysicalEndAddress[0] != -1)
                            {
                                OFSSymbol func = new OFSSymbol(ofsPrevSymbolInfo, this);
                                if (func.getAbsoluteValue() < functionStart &&
                                    functionStart < func.getEndAddress())
                                {
                                    functionStart = func.getEndAddress();
                                    functionName = "";
                                }
                                break;
                            }
                        }
                    }
                }

                // The name has the form unknown_0x<start>_0x<end>_<name> in unpadded lower-case
                // hex. For example, start 0x100, end 0x13F and name foo give
                // unknown_0x100_0x13f_foo. setAbsoluteValue then places the symbol at
                // functionStart.
                function = new OFSSymbol(ofsGenSymbolInfo, this, new StringBuilder("unknown_0x").append(Long.toHexString(functionStart)).append("_").append("0x").append(Long.toHexString(functionEnd)).append("_").append(functionName).toString(), -1L);
                ((OFSSymbol)function).setAbsoluteValue(functionStart);

                cacheFunction(nAddress, nLoadAddress, function);
                return function;
            }
        }

        cacheFunction(nAddress, nLoadAddress, function);
        return function;
    }

    /**
     * Anything from the first ( onward is cut when the ( is not the first character, so foo(int)
     * is looked up as foo. A result that is not a function becomes null, as does a null or empty
     * name.
     */
    public ISymbol getFunctionSymbolByName(String name)
    {
        if ((name == null) || (name.length() == 0)) return  null;
        int index = name.indexOf('(');
        if (index > 0) name = name.substring(0, index);
        ISymbol function = getSymbolByName(name);
        if (function == null || !function.isFunction()) function = null;
        return function;
    }

    /**
     * A class representing an object handle to an OFS Section structure. This class is loosely modeled after a C struct.
     */
    public static class Section {

        /** the data value representing the OFS section data. */
        private long sectionInfo;

        /**
         * A constructor that initializes a OFSSymbolFile Section handle
         *
         * @param sectionInfo the data value representing the OFS section data.
         */
        Section(long sectionInfo) {
            this.sectionInfo = sectionInfo;
        }

        /**
         * A getter method to return a read-only value
         * @return whether this section is a code section
         */
        public boolean isCode() {
            // A zero handle counts as neither code nor data, so JOFS is not called with it.
            if (sectionInfo == 0) {
                return false;
            }

            return JOFS.isCode(sectionInfo);
        }

        /**
         * A getter method to return a read-only value
         * @return whether this section is a data section
         */
        public boolean isData() {
            if (sectionInfo == 0) {
                return false;
            }

            return JOFS.isData(sectionInfo);
        }
    }

    /**
     * Returns the native handle of the first section that holds the address and is either a data
     * section or an allocated section with a data pointer, or -1 when none does. Run addresses are
     * used when nLoadAddress is -1 or equals nAddress, and load addresses otherwise. Lengths are
     * converted from bytes to locations before the half-open range test.
     */
    protected long getSectionByAddress( long nAddress, long nLoadAddress )
    {
        int numSections = JOFS.getNumSections(m_ofsSymbolFile);
        long section = -1;

        /*
            Find the section that matches this address.  We are looking 
            for in raw-data sections.
        */
        for (int i = 0; i < numSections; i++)
        {
            section = JOFS.getSection(m_ofsSymbolFile, i);
            if (JOFS.isData(section) || ( JOFS.isAllocated(section) && JOFS.getDataPtr(section) != 0 ))
            {
                long address;
                long sectionAddress;
                if (nAddress == nLoadAddress || nLoadAddress == -1)
                {
                    address = nAddress;
                    sectionAddress = JOFS.getSectionAddress(section);
                }
                else
                {
                    address = nLoadAddress;
                    sectionAddress = JOFS.getSectionLoadAddress(section);
                }
                long nSectionLength = JOFS.getSectionLength(section);
                nSectionLength = JOFS.byteToLoc( m_ofs, (int) nSectionLength);
    
                // If we match, store the info and break out of the loop.
                if ((address >= sectionAddress) && (address < (sectionAddress + nSectionLength)))
                    return section;
            }
            // Reset on each non-matching section, so that the result after the loop is -1 rather
            // than the last section's handle.
            section = -1L;
        }

        return section;
    }

    /** implemented as defined in ISymbolFile */
    public String getSectionNameByAddress( long nAddress, long nLoadAddress, boolean bExactMatch )
    {
        long nSection = getSectionByAddress(nAddress, nLoadAddress);
        if (nSection < 0)
            return null;
        long address;
        if (nAddress == nLoadAddress || nLoadAddress == -1)
        {
            address = nAddress;
        }
        else
        {
            // Translates the load address into a run address through its offset in the section.
            // For example, load base 0x8000, run base 0x2000 and load address 0x8010 give 0x2010.
            address = nLoadAddress - JOFS.getSectionLoadAddress(nSection) + JOFS.getSectionAddress(nSection);
        }

        // If we match, store the name of the section.
        if (bExactMatch && JOFS.getSectionAddress(nSection) != address)
        {
            return null;
        }
        else
        {
            // Without bExactMatch, any address inside the section gives its name; with it, only
            // the section's start address does.
            String sSectionName = JOFS.getSectionName(nSection);
            return sSectionName;
        }
    }

    /**
     * 
     * @param nAddress
     * @param nLoadAddress
     * @param anSectionData
     * @return the amount of data read into <code>anSectionData</code>
     */
    public long getSectionDataByAddress( long nAddress, long nLoadAddress, byte anSectionData[] )
    {
        long nSection = getSectionByAddress(nAddress, nLoadAddress);
        if (nSection < 0)
            return 0L;
        long address;
        if (nAddress == nLoadAddress || nLoadAddress == -1)
            address = nAddress;
        else
            address = nLoadAddress - JOFS.getSectionLoadAddress(nSection) + JOFS.getSectionAddress(nSection);
        // The location offset inside the section is converted to a byte offset and added back to
        // the section address before reading. For example, with two bytes per location, a section
        // at 0x1000 and an address of 0x1004, the offset 4 becomes 8 and getData reads from
        // 0x1008.
        address = JOFS.locToByte(m_ofs, (int) (address - JOFS.getSectionAddress(nSection)));
        address += JOFS.getSectionAddress(nSection);

        long nDataRead = JOFS.getData(nSection, address, anSectionData);

        return nDataRead;
    }

    @Override
    public String getSectionStringDataByAddress(long nAddress, long nLoadAddress)
    {
        // When 256 locations equal 256 bytes, each location is one byte and the superclass version
        // is used.
        if (JOFS.locToByte(m_ofs, 256) == 256)
            return super.getSectionStringDataByAddress(nAddress, nLoadAddress);

        // Support systems whose addressable unit is larger than one byte
        byte[] anData = new byte[JOFS.locToByte(m_ofs,256)];
        getSectionDataByAddress(nAddress, nLoadAddress, anData);
        // Keeps the first byte of each location by copying every locToByte(1)-th byte to the
        // front. For example, with two bytes per location, bytes 0, 2 and 4 move to positions 0, 1
        // and 2. The string then ends at the first zero byte, if there is one.
        int i = 1, j = JOFS.locToByte(m_ofs, 1);
        while (j < anData.length)
        {
            anData[i++] = anData[j];
            j += JOFS.locToByte(m_ofs, 1);
        }
        String sData = new String(anData);
        int idxTerminator = sData.indexOf(0);
        if (idxTerminator >= 0)
            sData = sData.substring(0, idxTerminator);
        return sData;
    }

    /**
     * @return the number of Sections represented by the OFS data
     */
    public int getNumSections() {
        int numSections = JOFS.getNumSections(m_ofsSymbolFile);
        return numSections;
    }

    /**
     * @param sectionIndex the section index representing the section to return
     * @return the section address for the section index in the OFS file
     */
    public long getSectionAddress(int sectionIndex) {
        // A negative symbol-file handle gives 0 without a native call, and the other index getters
        // below follow the same pattern.
        if (m_ofsSymbolFile >= 0) {
            long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
            return JOFS.getSectionAddress(sectionInfo);
        }
        return 0;
    }

    /**
     * @param sectionIndex the index of the section to return
     * @return the section load address for the section index in the OFS file
     */
    public long getSectionLoadAddress(int sectionIndex) {
        if (m_ofsSymbolFile >= 0) {
            long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
            return JOFS.getSectionLoadAddress(sectionInfo);
        }
        return 0;
    }

    /**
     * @param sectionIndex the section index representing the requested section
     * @return the section length for the section index in the OFS file
     */
    public long getSectionLength(int sectionIndex) {
        // Returns the length as JOFS stores it, without the byteToLoc conversion that the address
        // lookups apply.
        if (m_ofsSymbolFile >= 0) {
            long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
            return JOFS.getSectionLength(sectionInfo);
        }
        return 0;
    }

    /**
     * @param sectionIndex the index of the section to return
     * @return the section name for the section index in the OFS file
     */
    public String getSectionName(int sectionIndex) {
        if (m_ofsSymbolFile >= 0) {
            long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
            return JOFS.getSectionName(sectionInfo);
        }
        return null;
    }

    /**
     * @param sectionIndex the section index
     * @return whether the OFS section at the specified section index is a code section
     */
    public boolean isCodeSection(int sectionIndex) {
        // A zero section handle gives false through the Section wrapper.
        long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
        Section section = new Section(sectionInfo);
        return section.isCode();
    }

   /**
    * @param sectionIndex the section index
    * @return a boolean indicating whether the OFS section at the specified section index is a data section
    */
    public boolean isDataSection(int sectionIndex) {
        long sectionInfo = JOFS.getSection( m_ofsSymbolFile, sectionIndex);
        Section section = new Section(sectionInfo);
        return section.isData();
    }
}
