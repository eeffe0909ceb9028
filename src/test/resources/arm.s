@ Test data: built in this folder with
@ arm-none-eabi-as -EB -o arm.o arm.s

	.text
	.arm
arm_start:
	.globl	arm_entry
	.type	arm_entry, %function
arm_entry:
	mov	r0, #1
	bx	lr

	.thumb
$CODE_thumb:
	.globl	thumb_entry
thumb_entry:
	movs	r0, #2
	bx	lr

	.align	2
$SW_table:
	.globl	data_word
data_word:
	.word	0x12345678
