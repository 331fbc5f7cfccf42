package bytecode.writer;

/**
 * Method writer for code visitor implementation.
 *
 */
public class MethodWriter implements CodeVisitor {

    /**
     * The method access flags.
     */
    private int access;

    /**
     * The index of the name of this method.
     */
    private final int nameIndex;

    /**
     * The index of the descriptor of this method.
     */
    private final int descIndex;

    /**
     * The number of exceptions that can be thrown by this method.
     */
    int exceptionCount;

    /**
     * The exceptions that can be thrown by this method.
     */
    int[] exceptionIndexes;

    /**
     * The actual bytecode stored in this code attribute.
     */
    private ByteVector code = new ByteVector();

    /**
     * The number of local variables and stack elements of this method.
     */
    private int maxStack;
    private int maxLocals;

    /**
     * {@link ClassWriter} to which this method must be added.
     */
    final ClassWriter classWriter;

    /**
     * <tt>next<tt> is used to chain the methods of one class writer, while {@link ClassWriter#firstMethod} stores the first
     * element of this chain.
     */
    MethodWriter next;

    /**
     * Constructs a new {@link MethodWriter}.
     *
     * @param classWriter the {@link ClassWriter} to which this method must be added.
     * @param access      the method's access flags.
     * @param name        the method's name.
     * @param desc        the method's descriptor (see {@link Type}).
     * @param signature   the method's signature. May be <tt>null</tt>.
     * @param exceptions  the internal names of the method's exceptions. May be <tt>null</tt>.
     */
    public MethodWriter(final ClassWriter classWriter, final int access, final String name, final String desc,
        final String signature, final String[] exceptions) {

        // Every new writer appends itself to the class writer's method chain. firstMethod is set
        // only for the first one, and later ones link from lastMethod.next.
        if (classWriter.firstMethod == null) {
            classWriter.firstMethod = this;
        } else {
            classWriter.lastMethod.next = this;
        }
        classWriter.lastMethod = this;

        this.classWriter = classWriter;
        this.access = access;
        nameIndex = classWriter.newUTF8(name);
        descIndex = classWriter.newUTF8(desc);
		// A null or empty exceptions array leaves exceptionCount at 0, so no Exceptions attribute
		// is sized or written.
		if (exceptions != null && exceptions.length > 0) {
			exceptionCount = exceptions.length;
			exceptionIndexes = new int[exceptionCount];
			for (int i = 0; i < exceptionCount; ++i) {
				exceptionIndexes[i] = classWriter.newClass(exceptions[i]).index;
			}
		}

        
    }

    @Override
    public void visitIincInsn(final int var, final int increment) {
        // 132: IINC; a slot above 255 or a step outside -128..127 takes 196: WIDE with two-byte
        // operands
        if (var > 255 || increment > 127 || increment < -128) {
            code.putByte(196).put12(132, var).putShort(increment);
        } else {
            code.putByte(132).put11(var, increment);
        }
    }

    @Override
    public void visitTypeInsn(final int opcode, final String type) {
        Item i = classWriter.newClass(type);
        code.put12(opcode, i.index);
    }

    @Override
    public void visitFieldInsn(final int opcode, final String owner, final String name, final String desc) {
        Item i = classWriter.newField(owner, name, desc);
        code.put12(opcode, i.index);
    }

    @Override
    public void visitIntInsn(final int opcode, final int arg) {
        // 17: SIPUSH takes a two-byte operand
        if (opcode == 17) {
            code.put12(opcode, arg);
        } else {
            code.put11(opcode, arg);
        }
    }

    @Override
    public void visitInsn(final int opcode) {
        code.putByte(opcode);
    }

    @Override
    public void visitMaxs(final int maxStack, final int maxLocals) {
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
    }

    @Override
    public void visitLabel(Label label) {
        label.resolve(this, code.length, code.data);
    }

    @Override
    public void visitVarInsn(final int opcode, final int var) {
        // 169: RET, 21: ILOAD, 54: ISTORE; short forms for slots 0..3
        if (var < 4 && opcode != 169) {
            int opt;
            if (opcode < 54) {
                // This maps a load or store with slot 0..3 to its one-byte short form. For
                // example, opcode 22 with var 2 gives 26 + 4 + 2 = 32, and opcode 55 with var 1
                // gives 59 + 4 + 1 = 64.
                opt = 26 + ((opcode - 21) << 2) + var;
            } else {
                opt = 59 + ((opcode - 54) << 2) + var;
            }
            code.putByte(opt);
        } else if (var >= 256) {
            // 196: WIDE
            code.putByte(196).put12(opcode, var);
        } else {
            // Slots 4..255 fit the one-byte operand. Slots 256 and up take the WIDE branch above.
            code.put11(opcode, var);
        }
    }

    @Override
    public void visitMethodInsn(final int opcode, final String owner, final String name, final String desc) {
        // 185: INVOKEINTERFACE
        boolean itf = opcode == 185;
        Item i = classWriter.newMethod(owner, name, desc, itf);
        int argSize = i.intVal;
        // The argument size is cached in i.intVal, where 0 means not yet computed. It is computed
        // from desc once and stored back on the shared item.
        if (itf) {
            if (argSize == 0) {
                argSize = Type.getArgumentsAndReturnSizes(desc);
                i.intVal = argSize;
            }
            // INVOKEINTERFACE carries a count byte (argSize >> 2) and a trailing zero byte after
            // its two-byte index.
            code.put12(185, i.index).put11(argSize >> 2, 0);
        } else {
            code.put12(opcode, i.index);
        }
    }

    @Override
    public void visitEnd() {
    }

    @Override
    public void visitLdcInsn(final Object cst) {
        Item i = classWriter.newConst(cst);
        int index = i.index;
        // Item types 5 and 6 always use LDC2_W, whatever the index.
        switch (i.type) {
            case 5:
            case 6:
                // 20: LDC2_W
                code.put12(20, index);
                break;
            default:
                // LDC holds only a one-byte index, so index 256 and above needs the two-byte
                // LDC_W.
                if (index >= 256) {
                    // 19: LDC_W
                    code.put12(19, index);
                } else {
                    // 18: LDC
                    code.put11(18, index);
                }
        }
    }

    @Override
    public void visitJumpInsn(final int opcode, Label label) {
        // When status bit 2 is set and the target lies more than Short.MIN_VALUE bytes behind the
        // current end, the offset cannot be a 16-bit value, so this throws.
        if ((label.status & 2) != 0 && label.position - code.length < Short.MIN_VALUE) {
            throw new UnsupportedOperationException();
        }
        code.putByte(opcode);
        // 200: GOTO_W
        label.put(this, code, code.length - 1, opcode == 200);
    }

    /**
     * This also registers the "Code" and "Exceptions" UTF8 constants that put writes. The method
     * header is 8 bytes and the Code attribute adds 18 + code length, so 10 code bytes give 36.
     * Exceptions add 8 + 2 per entry, so two entries add 12.
     */
    final int getSize() {
        int size;
		if (code.length > 0) {
			classWriter.newUTF8("Code");
			// 6 attributes (name index, length, max stack, max locals,
			// code_length, attributes_count) + code
			size = 8 + 18 + code.length;
		} else {
			size = 8;
		}
        if (exceptionCount > 0) {
            classWriter.newUTF8("Exceptions");
            size += 8 + 2 * exceptionCount;
        }
        return size;
    }

    final void put(final ByteVector out) {
        // Bits in 0x60000 are cleared from access before it is written as a 16-bit field.
        final int mask = 0x60000;
        out.putShort(access & ~mask).putShort(nameIndex).putShort(descIndex);
        int attributeCount = 0;
        if (code.length > 0) {
            ++attributeCount;
        }
        if (exceptionCount > 0) {
            ++attributeCount;
        }
        out.putShort(attributeCount);
        if (code.length > 0) {
			// The attribute length excludes its own 6-byte name and length header, so 10 code
			// bytes give 22.
			int size = 12 + code.length;
            out.putShort(classWriter.newUTF8("Code")).putInt(size);
            out.putShort(maxStack).putShort(maxLocals);
			out.putInt(code.length).putByteArray(code.data, 0, code.length);
			// Both the exception table and the nested attribute list are written empty.
			out.putShort(0).putShort(0);
        }
        if (exceptionCount > 0) {
            out.putShort(classWriter.newUTF8("Exceptions")).putInt(2 + 2 * exceptionCount);
            out.putShort(exceptionCount);
            for (int i = 0; i < exceptionCount; ++i) {
                out.putShort(exceptionIndexes[i]);
            }
        }
    }
}
