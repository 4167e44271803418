// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.expressions.Expression): keeps the operator tree, prints
// and parses it as style JSON, and evaluates the operators this project uses on a GeoJSON feature (filters, match, step...).
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Expression {
    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() { return operator; }
    public Expression[] getArguments() { return arguments; }

    // ---- builders ----
    public static Expression literal(Number n) { return new ExpressionLiteral(n); }
    public static Expression literal(String s) { return new ExpressionLiteral(s); }
    public static Expression literal(boolean b) { return new ExpressionLiteral(b); }
    public static Expression literal(Object o) {
        if (o instanceof Expression) return (Expression) o;
        if (o != null && o.getClass().isArray()) return new Expression("literal", new ExpressionLiteral(o));
        return new ExpressionLiteral(o);
    }
    public static Expression get(String key) { return new Expression("get", literal(key)); }
    public static Expression get(Expression key) { return new Expression("get", key); }
    public static Expression has(String key) { return new Expression("has", literal(key)); }
    public static Expression not(Expression e) { return new Expression("!", e); }
    public static Expression eq(Expression a, Expression b) { return new Expression("==", a, b); }
    public static Expression eq(Expression a, String b) { return eq(a, literal(b)); }
    public static Expression eq(Expression a, Number b) { return eq(a, literal(b)); }
    public static Expression eq(Expression a, boolean b) { return eq(a, literal(b)); }
    public static Expression neq(Expression a, Expression b) { return new Expression("!=", a, b); }
    public static Expression neq(Expression a, String b) { return neq(a, literal(b)); }
    public static Expression gt(Expression a, Number b) { return new Expression(">", a, literal(b)); }
    public static Expression lt(Expression a, Number b) { return new Expression("<", a, literal(b)); }
    public static Expression gte(Expression a, Number b) { return new Expression(">=", a, literal(b)); }
    public static Expression lte(Expression a, Number b) { return new Expression("<=", a, literal(b)); }
    public static Expression all(Expression... e) { return new Expression("all", e); }
    public static Expression any(Expression... e) { return new Expression("any", e); }
    public static Expression zoom() { return new Expression("zoom"); }
    public static Expression geometryType() { return new Expression("geometry-type"); }
    public static Expression coalesce(Expression... e) { return new Expression("coalesce", e); }
    public static Expression switchCase(Expression... e) { return new Expression("case", e); }
    public static Expression color(int c) { return new ExpressionLiteral(rgba(c)); }
    public static Expression linear() { return new Expression("linear"); }
    public static Expression exponential(Number base) { return new Expression("exponential", literal(base)); }
    public static Expression toNumber(Expression e) { return new Expression("to-number", e); }
    public static Expression string(Expression e) { return new Expression("string", e); }

    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Expression> a = new ArrayList<>();
        a.add(input);
        for (Stop s : stops) { a.add(s.input); a.add(s.output); }
        a.add(defaultOutput);
        return new Expression("match", a.toArray(new Expression[0]));
    }
    public static Expression match(Expression... e) { return new Expression("match", e); }

    public static Expression step(Expression input, Expression defaultOutput, Stop... stops) {
        List<Expression> a = new ArrayList<>();
        a.add(input);
        a.add(defaultOutput);
        for (Stop s : stops) { a.add(s.input); a.add(s.output); }
        return new Expression("step", a.toArray(new Expression[0]));
    }
    public static Expression step(Number input, Expression defaultOutput, Stop... stops) { return step(literal(input), defaultOutput, stops); }

    public static Expression interpolate(Expression interpolation, Expression number, Stop... stops) {
        List<Expression> a = new ArrayList<>();
        a.add(interpolation);
        a.add(number);
        for (Stop s : stops) { a.add(s.input); a.add(s.output); }
        return new Expression("interpolate", a.toArray(new Expression[0]));
    }

    static String rgba(int c) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", (c >> 16) & 255, (c >> 8) & 255, c & 255,
                String.valueOf(((c >>> 24) & 255) / 255f));
    }

    // ---- JSON ----
    public Object[] toArray() {
        Object[] out = new Object[1 + arguments.length];
        out[0] = operator;
        for (int i = 0; i < arguments.length; i++) out[i + 1] = arguments[i] instanceof ExpressionLiteral ? ((ExpressionLiteral) arguments[i]).toValue() : arguments[i].toArray();
        return out;
    }

    public JsonElement toJson() {
        JsonArray a = new JsonArray();
        a.add(operator == null ? JsonNull.INSTANCE : new JsonPrimitive(operator));
        for (Expression e : arguments) a.add(e.toJson());
        return a;
    }

    /** The style JSON, as the real SDK prints it (", " between elements). */
    @Override
    public String toString() {
        return print(toJson());
    }

    static String print(JsonElement e) {
        if (e.isJsonArray()) {
            StringBuilder b = new StringBuilder("[");
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) { if (i > 0) b.append(", "); b.append(print(a.get(i))); }
            return b.append("]").toString();
        }
        return e.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && toString().equals(o.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    // ---- evaluation ----
    /** Evaluates the expression for a feature at a zoom. */
    public Object eval(Feature f, double zoom) {
        // The real Expression has no Java evaluator, since the SDK evaluates expressions natively.
        // This one returns plain Java values: numbers come back as Double, a missing or null
        // property gives null, and an unknown operator gives null rather than an evaluation error.
        Expression[] a = arguments;
        switch (operator == null ? "" : operator) {
            case "literal": return a[0].eval(f, zoom);
            case "get": {
                String k = String.valueOf(a[0].eval(f, zoom));
                return f != null && f.hasNonNullValueForProperty(k) ? value(f.getProperty(k)) : null;
            }
            case "has": return f != null && f.hasProperty(String.valueOf(a[0].eval(f, zoom)));
            case "!has": return f == null || !f.hasProperty(String.valueOf(a[0].eval(f, zoom)));
            case "id": return f == null ? null : f.id();
            case "geometry-type": return f == null || f.geometry() == null ? null : f.geometry().type().replace("Multi", "");
            case "zoom": return zoom;
            // The style spec requires a boolean operand for "!". Here any non-null value that is
            // not a Boolean counts as true, and null counts as false.
            case "!": return !truthy(a[0].eval(f, zoom));
            case "==": return same(a[0].eval(f, zoom), a[1].eval(f, zoom));
            case "!=": return !same(a[0].eval(f, zoom), a[1].eval(f, zoom));
            case "<": case "<=": case ">": case ">=": {
                Object x = a[0].eval(f, zoom), y = a[1].eval(f, zoom);
                // The style spec raises an evaluation error when the operands are not both numbers
                // or both strings. Here a null side gives false, and a number against a string
                // compares their text, so "10" < 9 compares "10" with "9.0" and is true.
                if (x == null || y == null) return false;
                int c = (x instanceof Number && y instanceof Number) ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                return operator.equals("<") ? c < 0 : operator.equals("<=") ? c <= 0 : operator.equals(">") ? c > 0 : c >= 0;
            }
            case "all": for (Expression e : a) if (!truthy(e.eval(f, zoom))) return false; return true;
            case "any": for (Expression e : a) if (truthy(e.eval(f, zoom))) return true; return false;
            case "none": for (Expression e : a) if (truthy(e.eval(f, zoom))) return false; return true;
            case "in": case "!in": {
                Object needle = a[0].eval(f, zoom);
                boolean found = false;
                if (a.length == 2) {
                    Object hay = a[1].eval(f, zoom);
                    if (hay instanceof Object[]) for (Object o : (Object[]) hay) found |= same(needle, o);
                    else if (hay instanceof String && needle != null) found = ((String) hay).contains(String.valueOf(needle));
                } else {
                    for (int i = 1; i < a.length; i++) found |= same(needle, a[i].eval(f, zoom));
                }
                return operator.equals("in") == found;
            }
            case "coalesce": for (Expression e : a) { Object v = e.eval(f, zoom); if (v != null) return v; } return null;
            case "case": {
                for (int i = 0; i + 1 < a.length; i += 2) if (truthy(a[i].eval(f, zoom))) return a[i + 1].eval(f, zoom);
                return a[a.length - 1].eval(f, zoom);
            }
            case "match": {
                Object in = a[0].eval(f, zoom);
                for (int i = 1; i + 1 < a.length; i += 2) {
                    Object label = a[i].eval(f, zoom);
                    if (label instanceof Object[]) { for (Object o : (Object[]) label) if (same(in, o)) return a[i + 1].eval(f, zoom); }
                    else if (same(in, label)) return a[i + 1].eval(f, zoom);
                }
                return a[a.length - 1].eval(f, zoom);
            }
            case "step": {
                double in = num(a[0].eval(f, zoom));
                Object out = a[1].eval(f, zoom);
                for (int i = 2; i + 1 < a.length; i += 2) if (in >= num(a[i].eval(f, zoom))) out = a[i + 1].eval(f, zoom);
                return out;
            }
            // The interpolation type in a[0] is never read, so exponential and cubic-bezier curves
            // are evaluated as linear. Non-numeric outputs such as colors are not blended; the
            // lower stop's output comes back instead. Example: stops 10→1 and 20→3 at input 15
            // give t = 0.5 and 1 + 0.5·2 = 2.0.
            case "interpolate": {
                double in = num(a[1].eval(f, zoom));
                for (int i = 2; i + 1 < a.length; i += 2) {
                    double x0 = num(a[i].eval(f, zoom));
                    Object y0 = a[i + 1].eval(f, zoom);
                    if (in <= x0 || i + 3 >= a.length) return y0;
                    double x1 = num(a[i + 2].eval(f, zoom));
                    if (in < x1) {
                        Object y1 = a[i + 3].eval(f, zoom);
                        if (!(y0 instanceof Number && y1 instanceof Number)) return y0;
                        double t = (in - x0) / (x1 - x0);
                        return num(y0) + t * (num(y1) - num(y0));
                    }
                }
                return null;
            }
            // In the style spec, "number" and "string" only assert the type, and "to-number" tries
            // each argument in turn and turns null into 0. Here both pairs convert, and only the
            // first argument is used. For the numeric pair, a value that cannot be parsed, null
            // included, gives NaN rather than an error or 0.
            case "to-number": case "number": return num(a[0].eval(f, zoom));
            case "to-string": case "string": { Object v = a[0].eval(f, zoom); return v == null ? "" : str(v); }
            default: return null;
        }
    }

    static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            Object[] out = new Object[a.size()];
            for (int i = 0; i < out.length; i++) out[i] = value(a.get(i));
            return out;
        }
        return e.toString();
    }

    static boolean truthy(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null;
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return Double.NaN; }
    }

    static String str(Object o) {
        if (o instanceof Number && ((Number) o).doubleValue() == Math.rint(((Number) o).doubleValue())) return String.valueOf(((Number) o).longValue());
        return String.valueOf(o);
    }

    static boolean same(Object x, Object y) {
        if (x == null || y == null) return x == y;
        if (x instanceof Number && y instanceof Number) return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        if (x instanceof Number || y instanceof Number) return false;
        return x.equals(y);
    }

    // ---- nested types ----
    public static class ExpressionLiteral extends Expression {
        protected final Object literal;

        public ExpressionLiteral(Object literal) {
            super("literal");
            this.literal = literal;
        }

        public Object toValue() { return literal; }

        @Override
        public Object eval(Feature f, double zoom) {
            if (literal instanceof Object[] || literal == null || literal instanceof String || literal instanceof Boolean || literal instanceof Number) {
                return literal instanceof Number ? (Object) ((Number) literal).doubleValue() : literal;
            }
            if (literal.getClass().isArray()) {
                int n = java.lang.reflect.Array.getLength(literal);
                Object[] out = new Object[n];
                for (int i = 0; i < n; i++) out[i] = java.lang.reflect.Array.get(literal, i);
                return out;
            }
            return literal;
        }

        @Override
        public JsonElement toJson() {
            return toJsonValue(literal);
        }

        static JsonElement toJsonValue(Object o) {
            if (o == null) return JsonNull.INSTANCE;
            if (o instanceof Number) return new JsonPrimitive((Number) o);
            if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
            if (o instanceof JsonElement) return (JsonElement) o;
            if (o.getClass().isArray()) {
                JsonArray a = new JsonArray();
                for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) a.add(toJsonValue(java.lang.reflect.Array.get(o, i)));
                return a;
            }
            return new JsonPrimitive(String.valueOf(o));
        }

        @Override
        public String toString() {
            return print(toJson());
        }
    }

    public static class Stop {
        final Expression input;
        final Expression output;

        public Stop(Object input, Object output) {
            this.input = input instanceof Expression ? (Expression) input : literal(input);
            this.output = output instanceof Expression ? (Expression) output : literal(output);
        }
    }

    /** Parses style JSON (an expression array or a plain value) into an Expression. */
    public static final class Converter {
        public static Expression convert(String json) {
            return convert(JsonParser.parseString(json));
        }

        public static Expression convert(JsonArray a) {
            return convert((JsonElement) a);
        }

        public static Expression convert(JsonElement e) {
            if (e == null || e.isJsonNull()) return new ExpressionLiteral(null);
            if (e.isJsonPrimitive()) return new ExpressionLiteral(value(e));
            if (e.isJsonObject()) return new ExpressionLiteral(e.toString());
            JsonArray a = e.getAsJsonArray();
            if (a.size() == 0 || !a.get(0).isJsonPrimitive() || !a.get(0).getAsJsonPrimitive().isString()) {
                return new ExpressionLiteral(value(a));
            }
            String op = a.get(0).getAsString();
            if (op.equals("literal")) return new Expression("literal", new ExpressionLiteral(value(a.get(1))));
            Expression[] args = new Expression[a.size() - 1];
            for (int i = 1; i < a.size(); i++) args[i - 1] = convert(a.get(i));
            return new Expression(op, args);
        }
    }
}
