/*
 * Converts Money to and from a JSON object with two fields, numberStripped holding the amount and
 * currency holding the currency code. write produces a form that deserialize reads back, and the
 * shared instance serves both directions.
 */
package money.json;

import app.deserializer.ObjectDeserializer;
import app.parser.JsonParser;
import app.serial.ObjectSerializer;
import app.serial.SerializeContext;
import app.serial.SerializeWriter;

import json.JsonObject;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import javax.money.Monetary;

import org.javamoney.moneta.Money;

/**
 * Adapter for serializing and deserializing {@link org.javamoney.moneta.Money}
 * instances.
 */
public class MoneyTypeAdapter implements ObjectSerializer, ObjectDeserializer {

	public static final MoneyTypeAdapter instance = new MoneyTypeAdapter();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T deserialize(JsonParser parser, Type type, Object fieldName) {
		JsonObject jsonObject = parser.parseObject();
		Object currencyObj = jsonObject.get("currency");
		String currencyCode = null;
		// currency is accepted either as a nested object carrying currencyCode or as a bare code
		// string; any other shape leaves the code null.
		if (currencyObj instanceof JsonObject) {
			currencyCode = ((JsonObject) currencyObj).getString("currencyCode");
		} else if (currencyObj instanceof String) {
			currencyCode = (String) currencyObj;
		}
		Object numberValue = jsonObject.get("numberStripped");
		// Only a BigDecimal amount is accepted; a missing amount or one parsed as another type
		// ends in UnsupportedOperationException.
		if (numberValue instanceof BigDecimal) {
			return (T) Money.of(((BigDecimal) numberValue),
					Monetary.getCurrency(currencyCode));
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(SerializeContext serializer, Object object,
			Object fieldName, Type fieldType, int features) {
		Money money = (Money) object;
		if (money == null) {
			serializer.writeNull();
			return;
		}
		SerializeWriter out = serializer.out;
		// The opening brace and the comma are passed to the field writers, so 12.50 EUR comes out
		// as numberStripped 12.5 followed by currency EUR, then the closing brace.
		out.writeDecimalField('{', "numberStripped", money.getNumberStripped());
		out.writeStringField(',', "currency", money.getCurrency().getCurrencyCode());
		out.write('}');
	}

	@Override
	public int getVersion() {
		return 0;
	}

}
