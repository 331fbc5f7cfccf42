/*
 * Round-trips Moneta Money values through MoneyTypeAdapter's write and deserialize. The written
 * form is an object holding numberStripped and a currency code string. When reading, the currency
 * may also be an object that carries currencyCode, fields may come in any order with surrounding
 * whitespace, and extra fields are ignored. A string amount is rejected with
 * UnsupportedOperationException.
 */
package money.json;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import javax.money.Monetary;

import org.javamoney.moneta.Money;
import org.junit.Test;

import app.parser.JsonParser;
import app.serial.SerializeContext;
import app.serial.SerializeWriter;

public class MoneyTypeAdapterTest {

    /**
     * Writes into a fresh SerializeContext and returns the text its out writer collected.
     */
    private static String write(Object value) {
        SerializeContext serializer = new SerializeContext(new SerializeWriter());
        MoneyTypeAdapter.instance.write(serializer, value, null, Money.class, 0);
        return serializer.out.toString();
    }

    private static Money read(String json) {
        return MoneyTypeAdapter.instance.deserialize(new JsonParser(json), Money.class, null);
    }

    @Test
    public void moneyWrittenToJsonReadsBackEqual() {
        Money price = Money.of(new BigDecimal("12.50"), Monetary.getCurrency("EUR"));
        String json = write(price);
        // The amount is written with trailing zeros stripped, so 12.50 becomes 12.5, yet the value
        // read back must still equal the original.
        assertEquals("{\"numberStripped\":12.5,\"currency\":\"EUR\"}", json);
        assertEquals(price, read(json));

        // BigDecimal 100 strips to 1E+2, so this checks that a whole amount with trailing zeros
        // also survives the round trip.
        Money hundred = Money.of(new BigDecimal("100"), Monetary.getCurrency("CHF"));
        assertEquals(hundred, read(write(hundred)));
        // A null value writes the JSON literal null.
        assertEquals("null", write(null));
    }

    @Test
    public void currencyObjectIsReadAndTextAmountRejected() {
        assertEquals(Money.of(new BigDecimal("-3.2"), Monetary.getCurrency("USD")),
                read(" { \"currency\" : {\"currencyCode\":\"USD\"}, \"numberStripped\": -3.2 } "));
        // The extra currency fields and the top-level "negative" field have to be skipped without
        // affecting the result.
        assertEquals(Money.of(new BigDecimal("2.5"), Monetary.getCurrency("GBP")),
                read("{\"currency\":{\"currencyCode\":\"GBP\",\"context\":{\"fixedScale\":false,"
                        + "\"provider\":null},\"codes\":[826,\"GBP\"]},\"numberStripped\":2.5,\"negative\":false}"));
        // Only UnsupportedOperationException counts as a pass; a normal return throws the
        // AssertionError instead.
        try {
            read("{\"numberStripped\":\"3\",\"currency\":\"USD\"}");
            throw new AssertionError("a text amount was accepted");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
