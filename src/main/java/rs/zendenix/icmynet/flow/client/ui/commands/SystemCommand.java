/*
 * Requests system data for the time range from start to end at a given sample count, with
 * SystemResponse as its response type.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class SystemCommand extends Command<SystemResponse> {

    private static final long serialVersionUID = 1L;

    private Date start;
    private Date end;
    private int sampleCount;

    /**
     * Used when no count is passed; the four-argument constructor first gets this value from the
     * three-argument one and then overwrites it.
     */
    public static final int DEFAULT_SAMPLE_COUNT = 100;

    /**
     * Leaves start and end null and sampleCount zero.
     */
    public SystemCommand() {
    }

    public SystemCommand(SecureSession session, Date start, Date end) {
        super(session);
        this.start = start;
        this.end = end;
        this.sampleCount = DEFAULT_SAMPLE_COUNT;
    }

    public SystemCommand(SecureSession session, Date start, Date end, int sampleCount) {
        this(session, start, end);
        this.sampleCount = sampleCount;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public int getSampleCount() {
        return sampleCount;
    }

}
