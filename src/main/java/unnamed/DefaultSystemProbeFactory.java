package unnamed;

public final class DefaultSystemProbeFactory implements LicenceFactory {
	private static ExtensionRecord probe;
	private static LicenceFactory instance;

	public final static LicenceFactory getInstance() {
		if (instance == null)
			instance = new DefaultSystemProbeFactory();
		return instance;
	}

	public ExtensionRecord createRecord(String name, String version) {
		if (probe == null)
			probe = new LinuxSystemProbe(name, version);
		return probe;
	}
}
