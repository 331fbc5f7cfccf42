/*
 * Checks that MethodWriter turns visited instructions into the exact bytes of a class-file method
 * entry and links itself into its ClassWriter. Each test visits instructions in order, serializes
 * the writer with put and compares the result byte for byte.
 */
package bytecode.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class MethodWriterTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * The ByteVector's backing array can be longer than what was written, so only the first
     * out.length bytes are compared.
     */
    private static byte[] put(MethodWriter mw) {
        ByteVector out = new ByteVector();
        mw.put(out);
        return Arrays.copyOf(out.data, out.length);
    }

    @Test
    public void methodCodeWithJumpsIsWrittenIntoTheClass() {
        ClassWriter cw = new ClassWriter();
        MethodWriter mw = new MethodWriter(cw, 1, "max", "(II)I", null, null);
        Label top = new Label();
        Label done = new Label();
        mw.visitLabel(top);
        mw.visitVarInsn(21, 1);
        mw.visitVarInsn(21, 2);
        mw.visitJumpInsn(164, done);
        mw.visitVarInsn(21, 1);
        mw.visitInsn(172);
        mw.visitLabel(done);
        mw.visitIincInsn(2, 1);
        mw.visitJumpInsn(167, top);
        mw.visitMaxs(2, 3);
        // 39 is made of 8 bytes for access, name, descriptor and attribute count, 6 for the Code
        // attribute's name and length, and its 25-byte body. The body is 2+2 for the maxima, 4 for
        // the code length, 13 code bytes, and 2+2 for the empty exception and attribute tables.
        assertEquals(39, mw.getSize());
        assertSame(mw, cw.firstMethod);
        // The forward jump at code offset 2 carries 5, which lands on offset 7 where done was
        // visited. The backward jump at offset 10 carries 0xfff6, that is -10, which lands on
        // offset 0 at top.
        assertArrayEquals(bytes(0, 1, 0, 1, 0, 2, 0, 1, 0, 3, 0, 0, 0, 25, 0, 2, 0, 3, 0, 0, 0, 13,
                0x1b, 0x1c, 0xa4, 0, 5, 0x1b, 0xac, 0x84, 2, 1, 0xa7, 0xff, 0xf6, 0, 0, 0, 0), put(mw));
    }

    @Test
    public void constantsAndReferencesShareThePool() {
        ClassWriter cw = new ClassWriter();
        MethodWriter mw = new MethodWriter(cw, 9, "m", "()V", null, new String[] {"java/io/IOException"});
        mw.visitLdcInsn("hi");
        mw.visitLdcInsn(7L);
        mw.visitMethodInsn(185, "java/util/List", "size", "()I");
        mw.visitLdcInsn("hi");
        mw.visitTypeInsn(187, "java/util/List");
        mw.visitVarInsn(58, 300);
        mw.visitIntInsn(17, 1000);
        mw.visitIincInsn(300, 1);
        mw.visitIincInsn(5, 200);
        byte[] method = put(mw);
        // Offset 22 skips the 8-byte method header, the 6-byte Code header and 8 bytes of maxima
        // and code length. The repeated "hi" reuses index 6, and the type instruction reuses class
        // index 10 from the method reference. Local 300 and increment 200 do not fit in one byte,
        // so they take the 0xc4-prefixed form with two-byte operands (300 = 1, 44).
        assertArrayEquals(bytes(0x12, 6, 0x14, 0, 7, 0xb9, 0, 14, 1, 0, 0x12, 6, 0xbb, 0, 10, 0xc4, 58, 1, 44, 0x11, 3, 0xe8,
                0xc4, 0x84, 1, 44, 0, 1, 0xc4, 0x84, 0, 5, 0, 200), Arrays.copyOfRange(method, 22, 22 + 34));
        // Exceptions attribute: name, length 4, one entry naming java/io/IOException (index 4).
        assertArrayEquals(bytes(0, 16, 0, 0, 0, 4, 0, 1, 0, 4), Arrays.copyOfRange(method, method.length - 10, method.length));
    }
}
