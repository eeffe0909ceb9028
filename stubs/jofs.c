/*
 * A stand-in for the native object-file reader that JOFS reaches through JNI. It reads ELF files
 * only, 32 or 64 bit and of either byte order, through libelf; their DWARF line tables through
 * libdw; and it demangles C++ names with libiberty.
 *
 * An ELF symbol table records no inlining, trampolines or libraries, so getInlined and
 * getTrampoline answer false and getLibrary "". One location is one byte.
 *
 * The handles given to Java are pointers to a struct reader, file, section or symbol. A call given
 * 0, or an index out of range, answers 0, false, "" or -1.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <gelf.h>
#include <elfutils/libdw.h>
#include <libiberty/demangle.h>

/* ordinals of JOFS.eSymbolType */
enum { OFS_VARIABLE = 1, OFS_USER_LABEL = 2, OFS_FUNCTION = 4, OFS_OTHER = 6 };
/* ordinals of JOFS.ofs_Disassembly_State_Size; DATA marks a mapping symbol that starts no range */
enum { DATA = 0, E16BIT = 1, E32BIT = 2 };

struct section {
	Elf_Scn *scn;
	char *name;
	uint64_t addr, load, size, flags;
	int bytes;	/* whether the file holds the section's bytes */
};

struct symbol {
	char *name;	/* as the ELF file has it */
	char *shortname;	/* demangled without parameters, or the ELF name */
	uint64_t value, orig, size;	/* orig is the value before any relocation */
	int type, section;
};

struct line {
	char *file;
	uint64_t addr;
	int line, col;
};

struct file {
	int fd;
	Elf *elf;
	int big;
	size_t nsections, nsymbols, nlines;
	struct section *sections;
	struct symbol *symbols;	/* in table order */
	struct symbol **byaddr, **bylabel;
	struct line *lines;
};

struct reader {
	struct file *file;
	int target_big;	/* the byte order the debugger's target states */
	char error[512];
};

#define FN(type, name) JNIEXPORT type JNICALL Java_com_ti_dvt_ofssymbolmanager_JOFS_##name
#define H(handle) ((void *) (intptr_t) (handle))

static jstring str(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s ? s : "");
}

static void free_file(struct file *f)
{
	size_t i;

	if (!f)
		return;
	for (i = 0; i < f->nsections; i++)
		free(f->sections[i].name);
	for (i = 0; i < f->nsymbols; i++) {
		free(f->symbols[i].name);
		free(f->symbols[i].shortname);
	}
	for (i = 0; i < f->nlines; i++)
		free(f->lines[i].file);
	free(f->sections);
	free(f->symbols);
	free(f->byaddr);
	free(f->bylabel);
	free(f->lines);
	if (f->elf)
		elf_end(f->elf);
	close(f->fd);
	free(f);
}

/* Ties keep table order, which is the order of the symbols in memory. */
static int by_address(const void *a, const void *b)
{
	const struct symbol *x = *(struct symbol **) a, *y = *(struct symbol **) b;

	if (x->value != y->value)
		return x->value < y->value ? -1 : 1;
	return x < y ? -1 : x > y;
}

static int by_label(const void *a, const void *b)
{
	const struct symbol *x = *(struct symbol **) a, *y = *(struct symbol **) b;
	int n = strcmp(x->shortname, y->shortname);

	return n ? n : (x < y ? -1 : x > y);
}

static void read_sections(struct file *f)
{
	size_t nsections = 0, shstrndx = 0, nphdrs = 0, i, j;

	elf_getshdrnum(f->elf, &nsections);
	elf_getshdrstrndx(f->elf, &shstrndx);
	elf_getphdrnum(f->elf, &nphdrs);
	f->nsections = nsections ? nsections - 1 : 0;
	f->sections = calloc(f->nsections + 1, sizeof *f->sections);
	for (i = 0; i < f->nsections; i++) {
		struct section *s = &f->sections[i];
		const char *name;
		GElf_Shdr sh;
		GElf_Phdr ph;

		s->scn = elf_getscn(f->elf, i + 1);
		gelf_getshdr(s->scn, &sh);
		name = elf_strptr(f->elf, shstrndx, sh.sh_name);
		s->name = strdup(name ? name : "");
		s->addr = s->load = sh.sh_addr;
		s->size = sh.sh_size;
		s->flags = sh.sh_flags;
		s->bytes = sh.sh_type != SHT_NOBITS && sh.sh_size > 0;
		/* the load address follows from the segment that holds the section */
		for (j = 0; (sh.sh_flags & SHF_ALLOC) && j < nphdrs; j++) {
			if (gelf_getphdr(f->elf, j, &ph) && ph.p_type == PT_LOAD
					&& sh.sh_addr >= ph.p_vaddr && sh.sh_addr < ph.p_vaddr + ph.p_memsz) {
				s->load = sh.sh_addr - ph.p_vaddr + ph.p_paddr;
				break;
			}
		}
	}
}

static void read_symbols(struct file *f)
{
	size_t i, j, count;

	for (i = 0; i < f->nsections && !f->symbols; i++) {
		Elf_Data *data;
		GElf_Shdr sh;

		gelf_getshdr(f->sections[i].scn, &sh);
		if (sh.sh_type != SHT_SYMTAB || sh.sh_entsize == 0 || !(data = elf_getdata(f->sections[i].scn, NULL)))
			continue;
		count = sh.sh_size / sh.sh_entsize;
		f->symbols = calloc(count, sizeof *f->symbols);
		for (j = 1; j < count; j++) {
			const char *name;
			struct symbol *s;
			GElf_Sym st;
			int type;

			if (!gelf_getsym(data, j, &st))
				continue;
			name = elf_strptr(f->elf, sh.sh_link, st.st_name);
			type = GELF_ST_TYPE(st.st_info);
			if (!name || !*name || type == STT_SECTION || type == STT_FILE)
				continue;
			s = &f->symbols[f->nsymbols++];
			s->name = strdup(name);
			s->shortname = cplus_demangle(name, DMGL_ANSI);
			if (!s->shortname)
				s->shortname = strdup(name);
			s->value = s->orig = st.st_value;
			s->size = st.st_size;
			s->type = type == STT_FUNC ? OFS_FUNCTION
				: (type == STT_OBJECT || type == STT_COMMON) ? OFS_VARIABLE
				: type == STT_NOTYPE ? OFS_USER_LABEL : OFS_OTHER;
			s->section = st.st_shndx >= SHN_LORESERVE ? 0xFFFF : st.st_shndx;
		}
	}
	f->byaddr = calloc(f->nsymbols + 1, sizeof *f->byaddr);
	f->bylabel = calloc(f->nsymbols + 1, sizeof *f->bylabel);
	for (i = 0; i < f->nsymbols; i++)
		f->byaddr[i] = f->bylabel[i] = &f->symbols[i];
	qsort(f->byaddr, f->nsymbols, sizeof *f->byaddr, by_address);
	qsort(f->bylabel, f->nsymbols, sizeof *f->bylabel, by_label);
}

/* Every row of every line table but the ends of sequences, in table order. */
static void read_lines(struct file *f)
{
	Dwarf *dw = dwarf_begin_elf(f->elf, DWARF_C_READ, NULL);
	Dwarf_Off offset = 0, next;
	size_t header, capacity = 0, n, i;

	while (dw && dwarf_nextcu(dw, offset, &next, &header, NULL, NULL, NULL) == 0) {
		Dwarf_Lines *lines;
		Dwarf_Die die;

		if (dwarf_offdie(dw, offset + header, &die) && dwarf_getsrclines(&die, &lines, &n) == 0) {
			for (i = 0; i < n; i++) {
				Dwarf_Line *row = dwarf_onesrcline(lines, i);
				const char *source = dwarf_linesrc(row, NULL, NULL);
				struct line *l;
				Dwarf_Addr addr;
				bool end;

				if (dwarf_lineendsequence(row, &end) != 0 || end)
					continue;
				if (f->nlines == capacity)
					f->lines = realloc(f->lines, (capacity = 2 * capacity + 16) * sizeof *f->lines);
				l = &f->lines[f->nlines++];
				dwarf_lineaddr(row, &addr);
				dwarf_lineno(row, &l->line);
				dwarf_linecol(row, &l->col);
				l->addr = addr;
				l->file = strdup(source ? source : "");
			}
		}
		offset = next;
	}
	if (dw)
		dwarf_end(dw);
}

static struct file *read_file(const char *path, char *error, size_t size)
{
	struct file *f = calloc(1, sizeof *f);
	GElf_Ehdr ehdr;

	elf_version(EV_CURRENT);
	f->fd = open(path, O_RDONLY);
	if (f->fd < 0) {
		snprintf(error, size, "cannot open %s", path);
		free(f);
		return NULL;
	}
	f->elf = elf_begin(f->fd, ELF_C_READ_MMAP, NULL);
	if (!f->elf || elf_kind(f->elf) != ELF_K_ELF || !gelf_getehdr(f->elf, &ehdr)) {
		snprintf(error, size, "%s is not an ELF file", path);
		free_file(f);
		return NULL;
	}
	f->big = ehdr.e_ident[EI_DATA] == ELFDATA2MSB;
	read_sections(f);
	read_symbols(f);
	read_lines(f);
	return f;
}

/* The state that an ARM mapping symbol ($a, $x, $t, $d, optionally followed by '.') starts, or -1. */
static int mapping_state(const char *name)
{
	if (name[0] != '$' || (name[1] && name[2] != '\0' && name[2] != '.'))
		return -1;
	switch (name[1]) {
	case 'a':
	case 'x':
		return E32BIT;
	case 't':
		return E16BIT;
	case 'd':
		return DATA;
	}
	return -1;
}

/*
 * Counts the state ranges and, up to max, fills the arrays. A range runs from its mapping symbol
 * to the next one in its section, or to the section's end.
 */
static int state_ranges(struct file *f, jlong *start, jlong *end, jint *state, int max)
{
	size_t i, j;
	int n = 0;

	for (i = 0; i < f->nsymbols; i++) {
		struct symbol *m = f->byaddr[i];
		int nState = mapping_state(m->name);
		uint64_t stop = m->value;

		if (nState == -1 || nState == DATA)
			continue;
		if (m->section >= 1 && (size_t) m->section <= f->nsections)
			stop = f->sections[m->section - 1].addr + f->sections[m->section - 1].size;
		for (j = i + 1; j < f->nsymbols; j++) {
			if (f->byaddr[j]->section == m->section && mapping_state(f->byaddr[j]->name) != -1) {
				stop = f->byaddr[j]->value;
				break;
			}
		}
		if (stop <= m->value)
			continue;
		if (n < max) {
			start[n] = m->value;
			end[n] = stop;
			state[n] = nState;
		}
		n++;
	}
	return n;
}

static int in_scope(struct line *l, struct symbol *s)
{
	return l->addr >= s->orig && l->addr < s->orig + s->size;
}

/* ------------------------------------------------------------------------------------------ */
/* Reader */

FN(jlong, createOFS)(JNIEnv *env, jclass c)
{
	return (jlong) (intptr_t) calloc(1, sizeof(struct reader));
}

FN(void, deleteOFS)(JNIEnv *env, jclass c, jlong hReader)
{
	struct reader *r = H(hReader);

	if (r) {
		free_file(r->file);
		free(r);
	}
}

FN(void, setTargetEndian)(JNIEnv *env, jclass c, jlong hReader, jboolean bBigEndian)
{
	struct reader *r = H(hReader);

	if (r)
		r->target_big = bBigEndian;
}

/* The optional enhancements have nothing to do for ELF files. */
FN(void, doOptionalCodeComposerEnhancements)(JNIEnv *env, jclass c, jlong hReader)
{
}

FN(jlong, readObjectFile)(JNIEnv *env, jclass c, jlong hReader, jstring sPath)
{
	struct reader *r = H(hReader);
	struct file *f;
	const char *path;

	if (!r || !sPath)
		return 0;
	path = (*env)->GetStringUTFChars(env, sPath, NULL);
	f = read_file(path, r->error, sizeof r->error);
	(*env)->ReleaseStringUTFChars(env, sPath, path);
	if (f) {
		free_file(r->file);
		r->file = f;
		strcpy(r->error, "0");
	}
	return (jlong) (intptr_t) f;
}

FN(jstring, getOFSErrorMessage)(JNIEnv *env, jclass c, jlong hReader)
{
	struct reader *r = H(hReader);

	return str(env, r ? r->error : "");
}

FN(jint, byteToLoc)(JNIEnv *env, jclass c, jlong hReader, jint nBytes)
{
	return nBytes;
}

FN(jint, locToByte)(JNIEnv *env, jclass c, jlong hReader, jint nLocations)
{
	return nLocations;
}

/* ------------------------------------------------------------------------------------------ */
/* File */

FN(jboolean, isBigEndian)(JNIEnv *env, jclass c, jlong hFile)
{
	struct file *f = H(hFile);

	return f && f->big;
}

FN(jstring, demangle)(JNIEnv *env, jclass c, jlong hFile, jstring sName, jboolean bRaw)
{
	const char *name;
	char *demangled;
	jstring result;

	if (!sName)
		return str(env, "");
	name = (*env)->GetStringUTFChars(env, sName, NULL);
	demangled = cplus_demangle(name, bRaw ? DMGL_PARAMS | DMGL_ANSI : DMGL_ANSI);
	(*env)->ReleaseStringUTFChars(env, sName, name);
	result = str(env, demangled);
	free(demangled);
	return result;
}

FN(jint, get_1num_1state_1ranges)(JNIEnv *env, jclass c, jlong hFile)
{
	struct file *f = H(hFile);

	return f ? state_ranges(f, NULL, NULL, NULL, 0) : 0;
}

FN(void, get_1state_1range)(JNIEnv *env, jclass c, jlong hFile, jlongArray anStart, jlongArray anEnd, jintArray anState)
{
	struct file *f = H(hFile);
	int max, n;
	jlong *start, *end;
	jint *state;

	if (!f || !anStart || !anEnd || !anState)
		return;
	max = (*env)->GetArrayLength(env, anStart);
	start = calloc(max + 1, sizeof *start);
	end = calloc(max + 1, sizeof *end);
	state = calloc(max + 1, sizeof *state);
	n = state_ranges(f, start, end, state, max);
	n = n < max ? n : max;
	(*env)->SetLongArrayRegion(env, anStart, 0, n, start);
	(*env)->SetLongArrayRegion(env, anEnd, 0, n, end);
	(*env)->SetIntArrayRegion(env, anState, 0, n, state);
	free(start);
	free(end);
	free(state);
}

/* ------------------------------------------------------------------------------------------ */
/* Symbols */

FN(jint, getNumGlobalSymbols)(JNIEnv *env, jclass c, jlong hFile)
{
	struct file *f = H(hFile);

	return f ? (jint) f->nsymbols : 0;
}

FN(jlong, getSymbol)(JNIEnv *env, jclass c, jlong hFile, jint nIndex)
{
	struct file *f = H(hFile);

	return (f && nIndex >= 0 && (size_t) nIndex < f->nsymbols) ? (jlong) (intptr_t) &f->symbols[nIndex] : 0;
}

FN(jlong, getSymbolSortedByAddress)(JNIEnv *env, jclass c, jlong hFile, jint nIndex)
{
	struct file *f = H(hFile);

	return (f && nIndex >= 0 && (size_t) nIndex < f->nsymbols) ? (jlong) (intptr_t) f->byaddr[nIndex] : 0;
}

FN(jint, getNumLabelSymbols)(JNIEnv *env, jclass c, jlong hFile)
{
	struct file *f = H(hFile);

	return f ? (jint) f->nsymbols : 0;
}

FN(jlong, getLabelSymbol)(JNIEnv *env, jclass c, jlong hFile, jint nIndex)
{
	struct file *f = H(hFile);

	return (f && nIndex >= 0 && (size_t) nIndex < f->nsymbols) ? (jlong) (intptr_t) f->bylabel[nIndex] : 0;
}

/* The first index in address order whose value is at least the address, else the count. */
FN(jint, findClosestSymbol)(JNIEnv *env, jclass c, jlong hFile, jlong nAddress)
{
	struct file *f = H(hFile);
	size_t low = 0, high = f ? f->nsymbols : 0;

	while (low < high) {
		size_t mid = (low + high) / 2;

		if (f->byaddr[mid]->value < (uint64_t) nAddress)
			low = mid + 1;
		else
			high = mid;
	}
	return (jint) low;
}

/* The table index of the first symbol whose name (demangled without parameters) is sName, or -1. */
FN(jint, findSymbol__JLjava_lang_String_2)(JNIEnv *env, jclass c, jlong hFile, jstring sName)
{
	struct file *f = H(hFile);
	const char *name;
	jint nIndex = -1;
	size_t i;

	if (!f || !sName)
		return -1;
	name = (*env)->GetStringUTFChars(env, sName, NULL);
	for (i = 0; i < f->nsymbols && nIndex == -1; i++) {
		if (strcmp(f->symbols[i].shortname, name) == 0)
			nIndex = (jint) i;
	}
	(*env)->ReleaseStringUTFChars(env, sName, name);
	return nIndex;
}

FN(jstring, getSymbolName)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct symbol *s = H(hSymbol);

	return str(env, s ? s->shortname : "");
}

FN(jstring, getMangledName)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct symbol *s = H(hSymbol);

	return str(env, s ? s->name : "");
}

FN(jlong, getAbsoluteValue)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct symbol *s = H(hSymbol);

	return s ? (jlong) s->value : 0;
}

FN(jint, getSymbolType)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct symbol *s = H(hSymbol);

	return s ? s->type : 0;
}

FN(jint, getSectionNumber)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct symbol *s = H(hSymbol);

	return s ? s->section : 0;
}

FN(jint, getNumLocationRanges)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	return hSymbol ? 1 : 0;
}

/* The end is -1 when the symbol has no size. */
FN(void, getLexicalScope)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol, jlongArray anStart, jlongArray anEnd)
{
	struct symbol *s = H(hSymbol);
	jlong start = s ? (jlong) s->value : -1;
	jlong end = (s && s->size) ? (jlong) (s->value + s->size) : -1;

	if ((*env)->GetArrayLength(env, anStart) > 0 && (*env)->GetArrayLength(env, anEnd) > 0) {
		(*env)->SetLongArrayRegion(env, anStart, 0, 1, &start);
		(*env)->SetLongArrayRegion(env, anEnd, 0, 1, &end);
	}
}

FN(jstring, getLibrary)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	return str(env, "");
}

FN(jboolean, getInlined)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	return JNI_FALSE;
}

FN(jboolean, getTrampoline)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	return JNI_FALSE;
}

FN(jint, getNumFunctionLineInfo)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol)
{
	struct file *f = H(hFile);
	struct symbol *s = H(hSymbol);
	jint n = 0;
	size_t i;

	for (i = 0; f && s && i < f->nlines; i++)
		n += in_scope(&f->lines[i], s);
	return n;
}

/* The rows of the symbol's scope, their addresses moved as far as the symbol was relocated. */
FN(void, getFunctionLineInfo)(JNIEnv *env, jclass c, jlong hFile, jlong hSymbol, jobjectArray asFileName,
		jlongArray anLineNumber, jlongArray anColumnNumber, jlongArray anAddress)
{
	struct file *f = H(hFile);
	struct symbol *s = H(hSymbol);
	jsize n = 0, max;
	size_t i;

	if (!f || !s)
		return;
	max = (*env)->GetArrayLength(env, asFileName);
	for (i = 0; i < f->nlines && n < max; i++) {
		struct line *l = &f->lines[i];
		jlong line = l->line, col = l->col, addr = (jlong) (l->addr + s->value - s->orig);
		jstring file;

		if (!in_scope(l, s))
			continue;
		file = str(env, l->file);
		(*env)->SetObjectArrayElement(env, asFileName, n, file);
		(*env)->DeleteLocalRef(env, file);
		(*env)->SetLongArrayRegion(env, anLineNumber, n, 1, &line);
		(*env)->SetLongArrayRegion(env, anColumnNumber, n, 1, &col);
		(*env)->SetLongArrayRegion(env, anAddress, n, 1, &addr);
		n++;
	}
}

/* ------------------------------------------------------------------------------------------ */
/* Sections: index i is ELF section i + 1 */

/* Moves the section and its symbols by nOffset, and sorts the symbols by address again. */
FN(jboolean, relocateSection)(JNIEnv *env, jclass c, jlong hFile, jlong nOffset, jint nIndex)
{
	struct file *f = H(hFile);
	size_t i;

	if (!f || nIndex < 0 || (size_t) nIndex >= f->nsections)
		return JNI_FALSE;
	f->sections[nIndex].addr += nOffset;
	f->sections[nIndex].load += nOffset;
	for (i = 0; i < f->nsymbols; i++) {
		if (f->symbols[i].section == nIndex + 1)
			f->symbols[i].value += nOffset;
	}
	qsort(f->byaddr, f->nsymbols, sizeof *f->byaddr, by_address);
	return JNI_TRUE;
}

FN(jint, getNumSections)(JNIEnv *env, jclass c, jlong hFile)
{
	struct file *f = H(hFile);

	return f ? (jint) f->nsections : 0;
}

FN(jlong, getSection)(JNIEnv *env, jclass c, jlong hFile, jint nIndex)
{
	struct file *f = H(hFile);

	return (f && nIndex >= 0 && (size_t) nIndex < f->nsections) ? (jlong) (intptr_t) &f->sections[nIndex] : 0;
}

FN(jstring, getSectionName)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return str(env, s ? s->name : "");
}

FN(jlong, getSectionAddress)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s ? (jlong) s->addr : 0;
}

FN(jlong, getSectionLoadAddress)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s ? (jlong) s->load : 0;
}

FN(jlong, getSectionLength)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s ? (jlong) s->size : 0;
}

FN(jboolean, isCode)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s && (s->flags & SHF_EXECINSTR);
}

FN(jboolean, isAllocated)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s && (s->flags & SHF_ALLOC);
}

FN(jboolean, isData)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s && (s->flags & SHF_ALLOC) && !(s->flags & SHF_EXECINSTR);
}

FN(jlong, getDataPtr)(JNIEnv *env, jclass c, jlong hSection)
{
	struct section *s = H(hSection);

	return s && s->bytes;
}

/* Copies the bytes from (nAddress - the section's address) on, as many as the buffer holds. */
FN(jlong, getData)(JNIEnv *env, jclass c, jlong hSection, jlong nAddress, jbyteArray anData)
{
	struct section *s = H(hSection);
	uint64_t offset;
	Elf_Data *data;
	jsize n;

	if (!s || !s->bytes || !anData || (uint64_t) nAddress < s->addr)
		return 0;
	offset = (uint64_t) nAddress - s->addr;
	data = elf_rawdata(s->scn, NULL);
	if (!data || offset >= data->d_size)
		return 0;
	n = (*env)->GetArrayLength(env, anData);
	if ((uint64_t) n > data->d_size - offset)
		n = (jsize) (data->d_size - offset);
	(*env)->SetByteArrayRegion(env, anData, 0, n, (jbyte *) data->d_buf + offset);
	return n;
}
