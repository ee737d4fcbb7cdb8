package unnamed;

public final class Platform {

	public static String getPlatform() {
		String platform;
		return platform = System.getProperty("microedition.platform");
	}
}
