/*
 * A recursive-descent parser: evaluate strips the spaces and resets the shared cursor pos, then
 * soma handles + and -, calling produto for * and /, which calls fator for signed numbers and
 * parentheses. Each level moves pos past what it used and stops at the first character it cannot
 * take. expr and pos are instance fields, so every evaluate call on one instance works on the same
 * state.
 */
package raj.controller;

/**
 * Evaluates a plain arithmetic expression: numbers (with "." as decimal point), + - * /, unary
 * minus and parentheses, with the usual precedence. For example "5242880/1048576" gives 5.0 and
 * "-1/1048576" a small negative number. Anything else throws IllegalArgumentException.
 */
public class MathEval {

    private String expr;
    private int pos;

    public double evaluate(String expressao) {
        expr = expressao == null ? "" : expressao.replace(" ", "");
        pos = 0;
        double valor = soma();
        // Leftover text, such as the ")" in "2)", stops every level and ends up here.
        if (pos != expr.length()) {
            throw new IllegalArgumentException("Caractere inesperado na posição " + pos + ": " + expressao);
        }
        return valor;
    }

    private double soma() {
        double valor = produto();
        // The loop folds from left to right, so "8-2-1" gives (8-2)-1 = 5, not 8-(2-1) = 7.
        while (pos < expr.length()) {
            char c = expr.charAt(pos);
            if (c == '+') {
                pos++;
                valor += produto();
            } else if (c == '-') {
                pos++;
                valor -= produto();
            } else {
                break;
            }
        }
        return valor;
    }

    private double produto() {
        double valor = fator();
        while (pos < expr.length()) {
            char c = expr.charAt(pos);
            if (c == '*') {
                pos++;
                valor *= fator();
            } else if (c == '/') {
                pos++;
                valor /= fator();
            } else {
                break;
            }
        }
        return valor;
    }

    private double fator() {
        if (pos >= expr.length()) {
            throw new IllegalArgumentException("Expressão incompleta: " + expr);
        }
        char c = expr.charAt(pos);
        // A sign recurses into fator, so "--3" gives 3, and in "-2*3" the minus binds to 2 before
        // the multiplication.
        if (c == '-' || c == '+') {
            pos++;
            double valor = fator();
            return c == '-' ? -valor : valor;
        }
        if (c == '(') {
            pos++;
            double valor = soma();
            if (pos >= expr.length() || expr.charAt(pos) != ')') {
                throw new IllegalArgumentException("Parêntese não fechado: " + expr);
            }
            pos++;
            return valor;
        }
        int inicio = pos;
        // Digits and dots are collected together and the whole run is handed to
        // Double.parseDouble.
        while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
            pos++;
        }
        if (inicio == pos) {
            throw new IllegalArgumentException("Número esperado na posição " + pos + ": " + expr);
        }
        return Double.parseDouble(expr.substring(inicio, pos));
    }
}
