package plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist &lt;dict&gt;: its keys in document order, each with its value.
 */
public class Dict extends PListObject {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Dict() {
		super();
		setType(PListObjectType.DICT);
	}

	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	/** The value under key as a plist String, or null when there is none. */
	public String getConfiguration(java.lang.String key) {
		return (String) configMap.get(key);
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) configMap.get(key);
	}

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}
}
