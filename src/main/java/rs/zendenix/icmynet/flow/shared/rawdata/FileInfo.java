package rs.zendenix.icmynet.flow.shared.rawdata;

import java.io.Serializable;

/**
 * A raw file as the browser lists and selects it: its name (the archive path follows from the
 * date in it) and its size in bytes (null for a folder).
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Boxed, so a folder can carry null.
	 */
	private Long size;

	public FileInfo() {
	}

	public FileInfo(String name, Long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	/** The size in megabytes, or null when it is not known. */
	public Double getSizeInMB() {
		// Binary megabytes: 1048576 bytes give 1.0 and 524288 give 0.5.
		return size == null ? null : size / (1024d * 1024d);
	}
}
