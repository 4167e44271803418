// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.PropertyValue): a named style property value.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNull() { return value == null; }
    public boolean isExpression() { return value instanceof Expression; }
    public boolean isValue() { return value != null && !isExpression(); }
    public Expression getExpression() { return isExpression() ? (Expression) value : null; }
    /**
     * Returns the field even when it holds an Expression; the SDK's getValue gives null then.
     */
    public T getValue() { return value; }

    @Override
    public String toString() {
        return String.format("%s: %s", name, value);
    }
}
