/*
 * Builds a tree of file entries: each node keeps its name and size in its own FileInfo and holds a
 * list of child nodes that is created only when needed. Equality and hashing use only the name.
 */
package rs.zendenix.icmynet.flow.shared.rawdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates file node information in a tree structure.
 */

public class FileNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private FileInfo info = new FileInfo();

	/**
	 * Stays null until addChild or setChildren is called, so getChildren returns null for a node
	 * that has never had children.
	 */
	private List<FileNode> children;

	public FileNode() {
		super();
	}

	public FileNode(String name) {
		this();
		setName(name);
	}

	public FileNode(String name, Long size) {
		this();
		setName(name);
		setSize(size);
	}

	public String getName() {
		return info.getName();
	}

	public void setName(String name) {
		this.info.setName(name);
	}

	public Long getSize() {
		return info.getSize();
	}

	public void setSize(Long size) {
		this.info.setSize(size);
	}

	public FileInfo getFileInfo() {
		return info;
	}

	public List<FileNode> getChildren() {
		return children;
	}

	public void addChild(FileNode child) {
		if (children == null) {
			children = new ArrayList<FileNode>();
		}
		children.add(child);
	}

	public void setChildren(List<FileNode> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return info.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != FileNode.class) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		FileNode node = (FileNode)obj;
		// Two nodes with the same name are equal even if their sizes or children differ.
		return info.getName().equals(node.info.getName());
	}

	@Override
	public int hashCode() {
		String name = info.getName();
		// A null name hashes to 0.
		return name == null ? 0 : name.hashCode();
	}
}
