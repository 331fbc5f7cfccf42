/*
 * Byte buffer that ClassWriter uses for the constant pool; each put appends at length and returns
 * this for chaining.
 */
package bytecode.writer;

/**
 * A growing byte array, written big-endian as class files are.
 */
public class ByteVector {
    byte[] data = new byte[64];
    int length;

    ByteVector putByte(int b) {
        enlarge(1);
        // The cast keeps the low eight bits, so putByte(0x1FF) stores 0xFF.
        data[length++] = (byte) b;
        return this;
    }

    ByteVector put11(int b1, int b2) {
        return putByte(b1).putByte(b2);
    }

    ByteVector put12(int b, int s) {
        return putByte(b).putShort(s);
    }

    ByteVector putShort(int s) {
        // High byte first: 0x1234 becomes 0x12 then 0x34, and putInt writes two such halves.
        return putByte(s >>> 8).putByte(s);
    }

    ByteVector putInt(int i) {
        return putShort(i >>> 16).putShort(i);
    }

    ByteVector putByteArray(byte[] b, int off, int len) {
        enlarge(len);
        System.arraycopy(b, off, data, length, len);
        length += len;
        return this;
    }

    private void enlarge(int size) {
        if (length + size > data.length) {
            // Grows to double the size or to the exact need, whichever is larger: length 60 of 64
            // plus 10 gives 128.
            byte[] bigger = new byte[Math.max(2 * data.length, length + size)];
            System.arraycopy(data, 0, bigger, 0, length);
            data = bigger;
        }
    }
}
