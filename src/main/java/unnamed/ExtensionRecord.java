package unnamed;

public interface ExtensionRecord {
	ExtensionHandle findValidKey(String key);

	String serialize();

	String getSerial();

	void setOwner(String owner);

	ExtensionHandle findHandle(String key);
}
