// Stand-in for ironSource's configuration manager: the one AdConfig of the process.
package adconfig;

public final class AdConfigManager {
	private static final AdConfigManager instance = new AdConfigManager();
	private final AdConfig config = new AdConfig();

	public static AdConfigManager getInstance() {
		return instance;
	}

	public AdConfig getConfig() {
		return config;
	}
}
