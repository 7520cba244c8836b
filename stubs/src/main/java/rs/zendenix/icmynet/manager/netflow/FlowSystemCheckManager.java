package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.ArchiveStatus;
import rs.zendenix.icmynet.model.netflow.DatabaseStatus;

/**
 * Stand-in for the host platform's reader of the archive and database health records.
 */
public interface FlowSystemCheckManager {

	void setEm(EntityManager em);

	ArchiveStatus getArchiveStatus();

	DatabaseStatus getDatabaseStatus();

	boolean isDatabasePerformanceCritical(Date start, Date end);
}
