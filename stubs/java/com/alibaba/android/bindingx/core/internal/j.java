// Stand-in for BindingX's expressions (bindingx-core is not served): parses an expression such as
// "y > 100 ? 0 : 1 - y / 100" or "evaluateColor('#ff0000', '#0000ff', min(1, x / 200))" once and
// evaluates it against a binding's variables. Values are Double, String, Boolean, Integer (a
// colour) or a list ("[x, y]").
package com.alibaba.android.bindingx.core.internal;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class j {
    public final String origin;
    private final Node root;

    private j(String origin) {
        this.origin = origin;
        this.root = new Parser(origin).parse();
    }

    /** An expression given as text or as {origin: text}; null when there is none or it does not parse. */
    public static j a(Object spec) {
        Object text = spec instanceof Map ? ((Map<?, ?>) spec).get("origin") : spec;
        if (!(text instanceof String) || ((String) text).trim().isEmpty()) {
            return null;
        }
        try {
            return new j((String) text);
        } catch (IllegalArgumentException e) {
            com.alibaba.android.bindingx.core.d.a("bad expression: " + text, e);
            return null;
        }
    }

    /** The value for the variables, or null when it can not be computed. */
    public Object a(Map<String, Object> scope) {
        try {
            return root.eval(scope);
        } catch (RuntimeException e) {
            com.alibaba.android.bindingx.core.d.a("can not evaluate " + origin, e);
            return null;
        }
    }

    private static class Node {
        final String op;
        final Object value;
        final Node[] kids;

        Node(String op, Object value, Node... kids) {
            this.op = op;
            this.value = value;
            this.kids = kids;
        }

        Object eval(Map<String, Object> scope) {
            switch (op) {
                case "lit":
                    return value;
                case "var":
                    if (scope.containsKey(value)) {
                        return scope.get(value);
                    }
                    if ("PI".equals(value)) {
                        return Math.PI;
                    }
                    if ("E".equals(value)) {
                        return Math.E;
                    }
                    throw new IllegalStateException("unknown variable " + value);
                case "list": {
                    ArrayList<Object> list = new ArrayList<>();
                    for (Node kid : kids) {
                        list.add(kid.eval(scope));
                    }
                    return list;
                }
                case "call": {
                    List<Object> args = new ArrayList<>();
                    for (Node kid : kids) {
                        args.add(kid.eval(scope));
                    }
                    return call((String) value, args);
                }
                case "?:":
                    return t.isTrue(kids[0].eval(scope)) ? kids[1].eval(scope) : kids[2].eval(scope);
                case "&&": {
                    Object left = kids[0].eval(scope);
                    return t.isTrue(left) ? kids[1].eval(scope) : left;
                }
                case "||": {
                    Object left = kids[0].eval(scope);
                    return t.isTrue(left) ? left : kids[1].eval(scope);
                }
                case "!":
                    return !t.isTrue(kids[0].eval(scope));
                case "neg":
                    return -num(kids[0].eval(scope));
                default:
                    return binary(op, kids[0].eval(scope), kids[1].eval(scope));
            }
        }
    }

    private static double num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            return Double.parseDouble((String) value);
        }
        throw new IllegalStateException("not a number: " + value);
    }

    private static Object binary(String op, Object l, Object r) {
        switch (op) {
            case "+":
                if (l instanceof String || r instanceof String) {
                    return String.valueOf(l) + r;
                }
                return num(l) + num(r);
            case "-":
                return num(l) - num(r);
            case "*":
                return num(l) * num(r);
            case "/":
                return num(l) / num(r);
            case "%":
                return num(l) % num(r);
            case "**":
                return Math.pow(num(l), num(r));
            case "<":
                return num(l) < num(r);
            case ">":
                return num(l) > num(r);
            case "<=":
                return num(l) <= num(r);
            case ">=":
                return num(l) >= num(r);
            case "==":
            case "===":
                return same(l, r);
            case "!=":
            case "!==":
                return !same(l, r);
            default:
                throw new IllegalStateException("unknown operator " + op);
        }
    }

    private static boolean same(Object l, Object r) {
        if (l instanceof Number && r instanceof Number) {
            return num(l) == num(r);
        }
        return l == null ? r == null : l.equals(r);
    }

    private static Object call(String name, List<Object> args) {
        switch (name) {
            case "min":
            case "max": {
                double result = num(args.get(0));
                for (Object arg : args) {
                    result = "min".equals(name) ? Math.min(result, num(arg)) : Math.max(result, num(arg));
                }
                return result;
            }
            case "abs":
                return Math.abs(num(args.get(0)));
            case "sqrt":
                return Math.sqrt(num(args.get(0)));
            case "pow":
                return Math.pow(num(args.get(0)), num(args.get(1)));
            case "sin":
                return Math.sin(num(args.get(0)));
            case "cos":
                return Math.cos(num(args.get(0)));
            case "tan":
                return Math.tan(num(args.get(0)));
            case "atan2":
                return Math.atan2(num(args.get(0)), num(args.get(1)));
            case "floor":
                return Math.floor(num(args.get(0)));
            case "ceil":
                return Math.ceil(num(args.get(0)));
            case "round":
                return (double) Math.round(num(args.get(0)));
            case "rgb":
                return Color.rgb((int) num(args.get(0)), (int) num(args.get(1)), (int) num(args.get(2)));
            case "rgba":
                return Color.argb((int) Math.round(num(args.get(3)) * 255), (int) num(args.get(0)),
                        (int) num(args.get(1)), (int) num(args.get(2)));
            case "evaluateColor": {
                int from = color(args.get(0));
                int to = color(args.get(1));
                double f = Math.max(0, Math.min(1, num(args.get(2))));
                return Color.argb(mix(Color.alpha(from), Color.alpha(to), f), mix(Color.red(from), Color.red(to), f),
                        mix(Color.green(from), Color.green(to), f), mix(Color.blue(from), Color.blue(to), f));
            }
            default:
                throw new IllegalStateException("unknown function " + name);
        }
    }

    private static int color(Object value) {
        return value instanceof Integer ? (Integer) value : Color.parseColor(String.valueOf(value));
    }

    private static int mix(int from, int to, double fraction) {
        return (int) Math.round(from + (to - from) * fraction);
    }

    /** Recursive descent over the text; throws IllegalArgumentException on a syntax error. */
    private static class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        Node parse() {
            Node node = ternary();
            skip();
            if (pos < s.length()) {
                throw error();
            }
            return node;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("syntax error at " + pos + " in " + s);
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        /** Takes the first of the operators that comes next. */
        private String take(String... ops) {
            skip();
            for (String op : ops) {
                if (s.startsWith(op, pos)) {
                    pos += op.length();
                    return op;
                }
            }
            return null;
        }

        private void expect(String op) {
            if (take(op) == null) {
                throw error();
            }
        }

        private Node ternary() {
            Node cond = binary(0);
            if (take("?") != null) {
                Node yes = ternary();
                expect(":");
                return new Node("?:", null, cond, yes, ternary());
            }
            return cond;
        }

        // operators by precedence, longest spelling first
        private static final String[][] LEVELS = {
                {"||"}, {"&&"}, {"===", "!==", "==", "!="}, {"<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/", "%"}};

        private Node binary(int level) {
            if (level == LEVELS.length) {
                return unary();
            }
            Node left = binary(level + 1);
            String op;
            while ((op = takeBinary(LEVELS[level])) != null) {
                left = new Node(op, null, left, binary(level + 1));
            }
            return left;
        }

        private String takeBinary(String[] ops) {
            skip();
            // "*" must not take the first half of "**"
            if (s.startsWith("**", pos)) {
                return null;
            }
            return take(ops);
        }

        private Node unary() {
            if (take("!") != null) {
                return new Node("!", null, unary());
            }
            if (take("-") != null) {
                return new Node("neg", null, unary());
            }
            if (take("+") != null) {
                return unary();
            }
            Node base = primary();
            if (take("**") != null) {
                return new Node("**", null, base, unary());
            }
            return base;
        }

        private Node primary() {
            skip();
            if (pos >= s.length()) {
                throw error();
            }
            char ch = s.charAt(pos);
            if (ch == '(') {
                pos++;
                Node inner = ternary();
                expect(")");
                return inner;
            }
            if (ch == '[') {
                pos++;
                return new Node("list", null, args("]"));
            }
            if (ch == '\'' || ch == '"') {
                int end = s.indexOf(ch, pos + 1);
                if (end < 0) {
                    throw error();
                }
                String text = s.substring(pos + 1, end);
                pos = end + 1;
                return new Node("lit", text);
            }
            if (Character.isDigit(ch) || ch == '.') {
                int start = pos;
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                    pos++;
                }
                try {
                    return new Node("lit", Double.parseDouble(s.substring(start, pos)));
                } catch (NumberFormatException e) {
                    throw error();
                }
            }
            if (Character.isJavaIdentifierStart(ch)) {
                int start = pos;
                while (pos < s.length() && Character.isJavaIdentifierPart(s.charAt(pos))) {
                    pos++;
                }
                String name = s.substring(start, pos);
                if ("true".equals(name) || "false".equals(name)) {
                    return new Node("lit", Boolean.valueOf(name));
                }
                if (take("(") != null) {
                    return new Node("call", name, args(")"));
                }
                return new Node("var", name);
            }
            throw error();
        }

        private Node[] args(String close) {
            List<Node> list = new ArrayList<>();
            if (take(close) != null) {
                return new Node[0];
            }
            do {
                list.add(ternary());
            } while (take(",") != null);
            expect(close);
            return list.toArray(new Node[0]);
        }
    }
}
