package discard;

/**
 * Utility for ignoring the result of a method call.
 */
public class Discard {
	/**
	 * Does nothing. Passing a value here ignores the return value of a method
	 * explicitly.
	 * @param value the value to ignore
	 */
	public static void accept(Object value) { }
}
