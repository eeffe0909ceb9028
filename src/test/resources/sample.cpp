// Test data: built in this folder with
// g++ -g -O0 -nostdlib -static -Wl,-e,main -Wl,--build-id=none -fdebug-prefix-map=$PWD=. -o sample sample.cpp
// objcopy --change-section-lma .data+0x10000 sample (.data then loads 0x10000 above where it runs)

int g_nCounter = 5;
const char g_sMessage[] = "hello, symbols";

static int twice(int nValue)
{
	return nValue * 2;
}

int add(int nValue)
{
	return nValue + g_nCounter;
}

int add(int nLeft, int nRight)
{
	return nLeft + nRight;
}

// A code label without a size, as hand-written assembly leaves it.
asm(".text\n"
	".globl raw_label\n"
	".type raw_label, %function\n"
	"raw_label:\n"
	"\tnop\n"
	"\tnop\n"
	"\tnop\n"
	"\tret\n");

extern "C" int main()
{
	return add(twice(1)) + add(2, g_sMessage[0]);
}
