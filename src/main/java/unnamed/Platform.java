/*
 * Returns the device's microedition.platform system property, which is null when the device does
 * not define it.
 */
package unnamed;

public final class Platform {

	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}
}
