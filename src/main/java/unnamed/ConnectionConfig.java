/*
 * Holds server connection settings that Gson fills from the JSON keys ip, port, username and
 * password. It also holds archive and tag details, which buildFileName combines with the current
 * time to name files.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Tập hợp các thông tin kết nối
 */
public class ConnectionConfig
{
	@SerializedName("ip")
	public String host;

	@SerializedName("port")
	public int port;

	@SerializedName("username")
	public String username;

	@SerializedName("password")
	public String password;

	public ConnectionConfig() {
	}

	public ConnectionConfig(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public Archive archive;

	public Tag tag;

	public static class Tag {
		public String label;
		public String code;
	}

	public static class Archive {
		public String prefix;
		public String tag;
		public List<File> files;
	}

	public String fileName(String suffix) {
		return buildFileName(suffix, ".txt");
	}

	public String buildFileName(String suffix, String extension) {
		// The pattern pads month, seconds and milliseconds but not day, hour or minute, so day 2,
		// hour 9 and minute 5 appear as 2, 9 and 5, while 7 seconds appears as 07.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_d_H_m_ss_SSS", Locale.getDefault());
		// Archive must be set beforehand or this throws; the builder already holds
		// prefix_tag_time_ when suffix and extension are passed on.
		return CommonUtils.appendTwoStrings(new StringBuilder().append(archive.prefix).append("_").append(archive.tag).append("_")
				.append(sdf.format(System.currentTimeMillis())).append("_"), suffix, extension);
	}
}
