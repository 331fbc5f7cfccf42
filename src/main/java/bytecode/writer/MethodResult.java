/*
 * Collects, for one matched method, the parameter names read for a range of local slots; complete
 * starts true only when there are no slots to name, since nothing is left to fill.
 */
package bytecode.writer;

/**
 * The parameter names found for a matched method: slotCount local slots from firstSlot on.
 * complete tells that every parameter has its name.
 */
public class MethodResult {
    final int firstSlot;
    final int slotCount;
    final StringBuilder names = new StringBuilder();
    boolean complete;

    MethodResult(int firstSlot, int slotCount) {
        this.firstSlot = firstSlot;
        this.slotCount = slotCount;
        this.complete = slotCount == 0;
    }

    /**
     * The names joined with commas.
     */
    String getValue() {
        return names.toString();
    }
}
