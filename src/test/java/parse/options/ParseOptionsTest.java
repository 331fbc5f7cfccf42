/*
 * Checks ParseOptions.Builder. A build with nothing set gives flags 1, mode 1, limit 0 and null
 * rules. Each ParseOptions keeps the values the builder held when build was called, and later
 * setter calls on the same builder change neither it nor an earlier build.
 */
package parse.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import parse.rules.Rules;

public class ParseOptionsTest {

    @Test
    public void builtOptionsKeepTheBuilderValuesOfTheirBuild() {
        ParseOptions.Builder builder = new ParseOptions.Builder();
        ParseOptions defaults = builder.build();
        assertEquals(1, defaults.getFlags());
        assertEquals(1, defaults.getMode());
        assertNull(defaults.getRules());

        Rules rules = new Rules();
        // Strict is set while lenient is not, so isLenient has to stay false and is not tied to
        // isStrict.
        ParseOptions options = builder.setDepthAndQuoted(3, true).setLimit(10).setStrict(true)
                .setRules(rules).setMode(2).build();
        // Changed only after build, so the options built above must still report 10.
        builder.setLimit(99);
        assertEquals(3, options.getDepth());
        assertTrue(options.isQuoted());
        assertEquals(10, options.getLimit());
        assertTrue(options.isStrict());
        assertFalse(options.isLenient());
        assertSame(rules, options.getRules());
        assertEquals(2, options.getMode());
        // The defaults were built before any setter was called, so they keep limit 0.
        assertEquals(0, defaults.getLimit());
    }
}
