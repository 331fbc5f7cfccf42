/*
 * Instruction-level sink: each visit method takes an opcode with the operand form its instruction
 * family needs, such as a local index, type name, member reference or Label.
 */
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

    void visitJumpInsn(int opcode, Label label);

    void visitLabel(Label label);

    void visitLdcInsn(Object cst);

    void visitIincInsn(int var, int increment);

    /**
     * Takes the method's maximum stack depth and its local-variable count.
     */
    void visitMaxs(int maxStack, int maxLocals);

    void visitEnd();
}
