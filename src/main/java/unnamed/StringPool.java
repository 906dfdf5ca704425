/*
 * Loads /stringpool.txt once at class load; lookup returns a key's string, or null.
 */
package unnamed;

import java.util.Hashtable;

public final class StringPool {
	private static Hashtable pool;

	static {
		StringPool.pool = ResourceUtil.readPropertyFile("/stringpool.txt");
	}

	public static String lookup(final String key) {
		return (String) StringPool.pool.get(key);
	}
}
