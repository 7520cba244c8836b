/*
 * Holds one or two node identifiers as strings, converting Long and int arguments with
 * String.valueOf; the one-argument constructors leave the second identifier null, and the setters
 * let either one change later.
 */
package rs.zendenix.icmynet.flow.server.report.common;

public class NodeIds {
    private String nodeFirstId;
    private String nodeSecondId;

    public NodeIds(String nodeFirstId, String nodeSecondId) {
        this.nodeFirstId = nodeFirstId;
        this.nodeSecondId = nodeSecondId;
    }

    /**
     * A null Long becomes the text "null" here, not a null field.
     */
    public NodeIds(Long nodeFirstId, Long nodeSecondId) {
        this.nodeFirstId = String.valueOf(nodeFirstId);
        this.nodeSecondId = String.valueOf(nodeSecondId);
    }

    public NodeIds(int nodeFirstId, int nodeSecondId) {
        this.nodeFirstId = String.valueOf(nodeFirstId);
        this.nodeSecondId = String.valueOf(nodeSecondId);
    }

    public NodeIds(String nodeFirstId) {
        this(nodeFirstId, null);
    }

    public NodeIds(Long nodeFirstId) {
        this(String.valueOf(nodeFirstId), null);
    }

    public NodeIds(int nodeFirstId) {
        this(String.valueOf(nodeFirstId), null);
    }

    public String getNodeFirstId() {
        return nodeFirstId;
    }

    public void setNodeFirstId(String nodeFirstId) {
        this.nodeFirstId = nodeFirstId;
    }

    public String getNodeSecondId() {
        return nodeSecondId;
    }

    public void setNodeSecondId(String nodeSecondId) {
        this.nodeSecondId = nodeSecondId;
    }
}
