package rs.zendenix.icmynet.flow.dataremoval;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * The background removal of a removed exporter's traffic rows: each run empties the tables that
 * its input names of the exporter's rows, in one transaction.
 */
@DisallowConcurrentExecution
public class TrafficDataRemovalJob implements Job {

	private static final Logger logger = LogManager.getLogger(TrafficDataRemovalJob.class);

	/** The job data key under which a run finds its input. */
	public static final String INPUT = "TrafficDataRemovalJob_Input_Params";

	/** Which exporter's rows go, from which tables. */
	public static class JobInputData {

		private Device exporter;
		private List<Class<? extends CommonEntity>> tablesToDelete;

		public Device getExporter() {
			return exporter;
		}

		public void setExporter(Device exporter) {
			this.exporter = exporter;
		}

		public List<Class<? extends CommonEntity>> getTablesToDelete() {
			return tablesToDelete;
		}

		public void setTablesToDelete(List<Class<? extends CommonEntity>> tablesToDelete) {
			this.tablesToDelete = tablesToDelete;
		}
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The merged map lets the input sit on the job or on its trigger. Without input, the run
		// fails inside the try and is reported as a JobExecutionException.
		JobInputData input = (JobInputData) context.getMergedJobDataMap().get(INPUT);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			long deleted = new DeleteTrafficHelper(em, input.getExporter(), input.getTablesToDelete()).deleteTraffic();
			em.getTransaction().commit();
			// Logged only after the commit, so the count is of rows actually removed.
			logger.info("Deleted " + deleted + " traffic rows of exporter " + input.getExporter().getName());
		} catch (RuntimeException e) {
			// Rolled back only while still active, because a failed commit may already have ended
			// the transaction.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			// Wrapped so that Quartz records the failure; the run is not fired again.
			throw new JobExecutionException(e);
		} finally {
			// Closed on every path, since each run creates its own EntityManager.
			em.close();
		}
	}
}
