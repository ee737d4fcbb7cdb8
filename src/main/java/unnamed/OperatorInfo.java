/*
 * Declares the operations each operator-specific client offers to the game.
 */
package unnamed;

public interface OperatorInfo {

	String[] getCodes();
	String formatText(String key, String param1, String param2);
	String getName();
	String lookup(String query, String key);

}
