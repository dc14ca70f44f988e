package unnamed;

public interface LicenceFactory {
	public ExtensionRecord createRecord(String name, String version);
}
