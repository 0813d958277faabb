/*
 * An ArrayList that writes itself as a JSON array; every string and stream form goes through
 * writeIterable, using JsonWriting.DEFAULT_SETTINGS unless settings are passed in.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class JsonList extends ArrayList<Object> implements JsonWritable, JsonAppendable {
	
	/**
	 * A null iterable writes null without checking settings. Otherwise settings must be non-null,
	 * elements are separated by commas without spaces, and null elements are written as null, so
	 * two nulls give [null,null] and an empty list gives [].
	 */
	public static void writeIterable(final Iterable<? extends Object> iterable, final Appendable appendable, final JsonSettings settings) throws IOException {
		if (iterable == null) {
			appendable.append("null");
		} else {
			Objects.requireNonNull(settings);
			appendable.append('[');
			boolean first = true;
			
			for (final Object item : iterable) {
				if (first) {
					first = false;
				} else {
					appendable.append(',');
				}
				
				if (item == null) {
					appendable.append("null");
				} else {
					JsonWriting.writeValue(item, appendable, settings);
				}
			}
			
			appendable.append(']');
		}
	}
	
	@Override
	public final String toStringWith(final JsonSettings settings) {
		final StringBuilder builder = new StringBuilder();
		
		// An IOException is dropped here, and whatever text was written before it is returned.
		try {
			writeIterable(this, builder, settings);
		} catch (final IOException e) {}
		
		return builder.toString();
	}
	
	@Override
	public final String toJsonString() {
		return toStringWith(JsonWriting.DEFAULT_SETTINGS);
	}
	
	@Override
	public final String toString() {
		return toStringWith(JsonWriting.DEFAULT_SETTINGS);
	}
	
	@Override
	public final void writeJson(final Appendable out) throws IOException {
		writeIterable(this, out, JsonWriting.DEFAULT_SETTINGS);
	}
	
	@Override
	public final void writeJsonWith(final Appendable out, final JsonSettings settings) throws IOException {
		writeIterable(this, out, settings);
	}
}
