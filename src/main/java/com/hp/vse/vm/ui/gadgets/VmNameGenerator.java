package com.hp.vse.vm.ui.gadgets;

/**
 * Class implementing VmName generator where every
 * new generated name has monotonically increasing
 * unique number appended at the end of base string.
 *
 */
public class VmNameGenerator {
    // counter used for generating new unique numbers
    private int count;
    private String baseName;

    /**
     * Directs generator to start counting from 0.
     * @param newBaseName  Base name that every generated name starts with;
     * must be non-null and non-empty.
     */
    public VmNameGenerator(String newBaseName) {
        // This check runs only with assertions enabled.
        assert ((newBaseName != null) && (newBaseName.length() > 0))
        : "name generator base name must be non-null and non-empty";
        baseName = newBaseName;
        count = 0;
    }

    /**
     * Generates new unique VM name
     * @return new unique VM name
     */
    public String newName() {
        // The name is the base plus the current count, then the count advances: base "vm" yields
        // vm0, vm1, vm2, and so on.
        StringBuffer result = new StringBuffer(baseName);
        // append key numerical component and increase its value
        // to ensure uniqueness
        result.append(Integer.toString(count));
        // The count wraps to 0 at Integer.MAX_VALUE rather than overflowing to a negative number.
        // Names therefore repeat after 2^31 calls.
        if (count == Integer.MAX_VALUE) {
            count = 0;
        } else {
            count += 1;
        }
        return result.toString();
    }
}
