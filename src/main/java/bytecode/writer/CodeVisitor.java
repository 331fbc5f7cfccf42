package bytecode.writer;

/**
 * Receives the instructions of one method's code, in order.
 */
public interface CodeVisitor {
    void visitInsn(int opcode);

    void visitIntInsn(int opcode, int operand);

    void visitVarInsn(int opcode, int var);

    void visitTypeInsn(int opcode, String type);

    void visitFieldInsn(int opcode, String owner, String name, String desc);

    void visitMethodInsn(int opcode, String owner, String name, String desc);

    void visitJumpInsn(int opcode, Frame frame);

    void visitLabel(Frame frame);

    void visitLdcInsn(Object cst);

    void visitIincInsn(int var, int increment);

    void visitMaxs(int maxStack, int maxLocals);

    void visitEnd();
}
