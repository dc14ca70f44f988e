package unnamed;

public interface LicenceFactory {
	public ExtensionRecord createProbe(String name, String version);
}
