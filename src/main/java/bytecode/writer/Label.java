/*
 * Records a branch target while bytecode is being written. Once resolve has fixed the position,
 * put writes the jump offset directly. Before that, put writes a -1 placeholder and remembers
 * where it sits, and resolve later overwrites each remembered placeholder with the real offset.
 * Offsets are counted from the jump opcode, so callers pass that opcode's position as source, not
 * the current output length.
 */
package bytecode.writer;

import java.util.Arrays;

/**
 * A position in a method's code that jumps target. A jump written before the position is known
 * leaves a placeholder that resolve fills in.
 */
public class Label {
    /** Bit 2: the position is known. */
    int status;
    int position;
    /**
     * Filled in pairs: first the source, or -1 - source for a four-byte slot, then the index of
     * the placeholder in the output; the array doubles when a pair would not fit.
     */
    private int[] references = new int[8];
    private int referenceCount;

    /**
     * Writes the offset from the jump opcode at source, two bytes, or four when wide.
     */
    void put(MethodWriter owner, ByteVector out, int source, boolean wide) {
        if ((status & 2) == 0) {
            if (referenceCount + 2 > references.length) {
                references = Arrays.copyOf(references, 2 * references.length);
            }
            // Storing a wide source as -1 - source makes it negative, which is how resolve tells
            // the slot size; source 0 is stored as -1.
            references[referenceCount++] = wide ? -1 - source : source;
            references[referenceCount++] = out.length;
            if (wide) {
                out.putInt(-1);
            } else {
                out.putShort(-1);
            }
        } else if (wide) {
            out.putInt(position - source);
        } else {
            out.putShort(position - source);
        }
    }

    /**
     * Fixes this position and patches every placeholder written for it.
     */
    void resolve(MethodWriter owner, int position, byte[] data) {
        this.status |= 2;
        this.position = position;
        for (int i = 0; i < referenceCount; i += 2) {
            int source = references[i];
            int reference = references[i + 1];
            if (source >= 0) {
                int offset = position - source;
                // Written high byte first, keeping only the low 16 bits of the offset.
                data[reference] = (byte) (offset >>> 8);
                data[reference + 1] = (byte) offset;
            } else {
                // source holds -1 - real source here, so position + source + 1 equals position -
                // real source; e.g. real source 10 is stored as -11, and position 40 gives 40 - 11
                // + 1 = 30.
                int offset = position + source + 1;
                data[reference] = (byte) (offset >>> 24);
                data[reference + 1] = (byte) (offset >>> 16);
                data[reference + 2] = (byte) (offset >>> 8);
                data[reference + 3] = (byte) offset;
            }
        }
    }
}
