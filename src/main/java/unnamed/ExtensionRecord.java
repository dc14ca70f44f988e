package unnamed;

public interface ExtensionRecord {
	String getName();

	ExtensionHandle query(String appAddress);
}
