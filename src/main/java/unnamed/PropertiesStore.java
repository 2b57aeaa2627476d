/*
 * Keeps string settings in a key.properties file under a BA/<package or storage name> folder of
 * the external files directory. The constructor finds or creates the file and loads it into the
 * properties field. Getters read that in-memory copy and decode values with PropertyValueCodec,
 * while each put encodes the value, updates memory and rewrites the whole file. If the file can't
 * be created or loaded, properties stays null, puts do nothing and getters fall back to null,
 * false, 0 or the caller's default.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesStore {
	private static final String TAG = "CK";
	private static String PROPERTIES_FILE_NAME = "key.properties";
	public Context context;
	private String packageName;
	public File file;
	public Properties properties;

	public PropertiesStore(Context context) {
		this.context = context;
		packageName = context.getPackageName();
		loadFromFile();
	}

	/**
	 * Checks the same path that the package-name constructor uses without creating any folder, so
	 * it finds only stores made by that constructor; any error gives false.
	 */
	public static boolean hasPropertiesFile(Context context) {
		try {
			StringBuilder sd_catd = new StringBuilder(UiUtils.getExternalFilesFolder(context).toString());
			final String BASE_FOLDER = "BA";
			StringBuilder builder = sd_catd.append("/" + BASE_FOLDER).append("/" + context.getPackageName()).append("/" + PROPERTIES_FILE_NAME);
			return new File(builder.toString()).exists();
		} catch (Exception e) {
			Log.e("Error", "Không tạo được Log file", e);
		}
		return false;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null file or for any open, read or parse failure.
	 */
	public static Properties loadProperties(File file) {
		if (file == null) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fin);
			Properties properties = new Properties();
			properties.load(dis);
			dis.close();
			fin.close();
			return properties;
		} catch (Exception e) {
			return null;
		}
	}

	private void loadFromFile() {
		file = getOrCreateFile();
		properties = loadProperties(file);
	}

	public void clear() {
		if (properties == null) return;

		try {
			properties.clear();
			// Opening with append set to false truncates the file, so after clear it is empty on
			// disk as well as in memory.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
			writer.append("");
			writer.close();
		} catch (FileNotFoundException e) {
			Log.e("Error", "Log file không được tìm thấy", e);
		} catch (Exception e) {
			Log.e("Error", "Không tạo được Log file", e);
		}

	}

	/**
	 * Walks the levels in order with mkdir, which makes only one level, so BA must exist before
	 * the inner folder is made; the loop order ensures this. Returns the innermost folder.
	 */
	public File getStorageDirectory() {
		final String BASE_FOLDER = "BA";
		String[] folders = {BASE_FOLDER, packageName};
		File externalStorageDirectory = UiUtils.getExternalFilesFolder(context);
		StringBuilder builder = new StringBuilder(externalStorageDirectory.toString());
		File dir = null;

		for (String folder : folders) {
			builder.append("/" + folder);
			dir = new File(builder.toString());
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		return dir;
	}

	public boolean getBoolean(String strKey) {
		if (properties == null) return false;
		// Only the text "true", in any case, counts as true; a missing key gives null and so
		// false.
		return ("true".equalsIgnoreCase(getString(strKey)));
	}

	public File getOrCreateFile() {
		try {
			String mFilePath = getStorageDirectory().getAbsolutePath() + "/" + PROPERTIES_FILE_NAME;
			File file = new File(mFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing key (null) or unparsable text falls back to defaultValue, e.g. "12" gives 12 and
	 * "abc" gives the default.
	 */
	public int getInt(String strKey, int defaultValue) {
		try {
			return Integer.valueOf(getString(strKey));
		} catch (Exception e) {
		}
		return defaultValue;

	}

	public long getLong(String strKey, long defaultValue) {
		if (properties == null) return 0;
		try {
			return Long.valueOf(getString(strKey));
		} catch (Exception e) {
		}
		return defaultValue;

	}

	public String getString(String key) {
		if (properties == null) return null;
		// Values are kept encoded both in memory and on disk, so every read decodes.
		return PropertyValueCodec.decode(properties.getProperty(key));
	}

	public void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	public void putString(String key, String value) {
		// A null or empty key is ignored, and a null value is stored as an empty string.
		if (properties == null || key == null || key.isEmpty()) return;
		HashMap<String, String> needSaveProperties = new HashMap<>(1);
		needSaveProperties.put(key, value == null ? "" : value);
		saveProperties(needSaveProperties);
	}

	public void putBoolean(String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	/**
	 * Uses storageName in place of the package name as the inner folder, so each name gets its own
	 * file.
	 */
	public PropertiesStore(Context context, String storageName) {
		this.context = context;
		packageName = storageName;
		loadFromFile();
	}

	/**
	 * Merges the given entries into memory, then rewrites the file from all properties in the
	 * Properties table's own order, not insertion order.
	 */
	public void saveProperties(HashMap<String, String> needSaveProperties) {
		try {
			if (properties == null)
				return;

			for (Map.Entry<String, String> entry : needSaveProperties.entrySet()) {
				Log.d("saveProperties ", entry.getKey());
				// Encoding before storing keeps the in-memory copy in the same form as the file,
				// which getString expects to decode.
				properties.setProperty(entry.getKey(), PropertyValueCodec.encode(entry.getValue()));
			}

			BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				// one entry per line so the file can be read back with Properties.load
				writer.append(entry.getKey() + "=" + entry.getValue()).append("\n");
			}
			writer.close();
		} catch (FileNotFoundException e) {
			Log.e("Error", "Log file không được tìm thấy", e);
		} catch (Exception e) {
			Log.e("Error", "Không tạo được Log file", e);
		}
	}


}
