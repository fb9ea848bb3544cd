/*
 * One token of the equation minigame's expression (GameLogic.toPostfix/evaluatePostfix): a
 * number (value) or an operator or bracket (op) with its precedence.
 */
public class Token {
	public boolean isOperator;
	public char op;
	public int value;
	public int precedence;
}
