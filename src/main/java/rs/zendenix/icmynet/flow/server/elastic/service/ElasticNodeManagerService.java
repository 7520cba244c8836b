/*
 * Deletes stored traffic data for an exporter, pattern, subnet set or subnet from every index that
 * matches a wildcard pattern, running each deletion on a newly started thread. Each public removal
 * method builds a task that does the same steps. The task gets the shared clients from
 * ElasticConnectionProvider.ecpInstance, lists the matching indices through ElasticIndexManager,
 * then calls the matching ElasticNodeManagerDao removal once per index and logs progress. Callers
 * return as soon as the thread starts, so they get no result and no signal when the deletion ends.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import co.elastic.clients.elasticsearch.ElasticsearchClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.RestClient;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.manager.elastic.ElasticIndexManager;
import rs.zendenix.icmynet.manager.elastic.ElasticNodeManagerDao;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticNodeManagerService extends Service {

	/**
	 * Instance logger that hides the inherited static Service logger, so messages from the removal
	 * threads are logged under this class.
	 */
	private final Logger logger = LogManager.getLogger(ElasticNodeManagerService.class);

	public ElasticNodeManagerService() {
	}

	/**
	 * Resolves the id to the exporter's address first, so a non-numeric id or an unknown exporter
	 * fails in the caller's thread, before any deletion starts.
	 */
	public void removeExporter(String exporterId) throws NoDataGenericException {
		String ipAddress = getExporterAddress(exporterId);
		List<String> exporterIps = new ArrayList<>();
		exporterIps.add(ipAddress);
		removeExporter(exporterIps);
	}

	public void removeExporter(Device exporter) throws NoDataGenericException {
		List<String> exporterIps = new ArrayList<>();
		// Uses the device's own address text, with no cache lookup by id.
		exporterIps.add(exporter.getIpAddress().toString());
		removeExporter(exporterIps);
	}

	/**
	 * The address is wrapped in a list only because the DAO removal takes a list of exporter
	 * addresses.
	 */
	private void removeExporter(List<String> exporterIps) throws NoDataGenericException {
		Runnable runnable = () -> {
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			RestClient restClient = ElasticConnectionProvider.ecpInstance.getRestClient8x();
			// Fixed tenant value passed to every DAO call in this class.
			int defaultTenant = 1;
			ElasticNodeManagerDao emd = new ElasticNodeManagerDao();
			ElasticIndexManager eim = new ElasticIndexManager(client8x, restClient);
			// Indices are listed when the thread runs, so an index created after this listing is
			// not covered.
			String[] indices = eim.getAllNetflowIndices("netflow_g*");
			logger.info("Elastic traffic data removal for exporter " + exporterIps + " started");
			for (int i = 0; i < indices.length; i++) {
				emd.removeExporter(client8x, defaultTenant, exporterIps, indices[i]);
				// Progress counts the indices finished before this one: with 4 indices the logged
				// values are 0, 25, 50 and 75, and the completion line follows.
				int progress = i * 100 / indices.length;
				logger.info("Delete status for Exporter " + exporterIps + ": " + progress + "%");
			}
			logger.info("Elastic traffic data removal for exporter " + exporterIps + " completed");
		};

		// Nothing keeps a reference to the thread, and an exception in the task ends the thread
		// without reaching the caller.
		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * Same flow as the exporter removal, passing the pattern id to the DAO for each index.
	 */
	public void removePattern(long patternId) {
		Runnable runnable = () -> {
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			RestClient restClient = ElasticConnectionProvider.ecpInstance.getRestClient8x();
			int defaultTenant = 1;
			ElasticNodeManagerDao emd = new ElasticNodeManagerDao();
			ElasticIndexManager eim = new ElasticIndexManager(client8x, restClient);
			String[] indices = eim.getAllNetflowIndices("netflow_g*");
			logger.info("Elastic traffic data removal for Pattern " + patternId + " started");
			for (int i = 0; i < indices.length; i++) {
				emd.removePattern(client8x, defaultTenant, patternId, indices[i]);
				int progress = i * 100 / indices.length;
				logger.info("Delete status for Pattern " + patternId + ": " + progress + "%");
			}
			logger.info("Elastic traffic data removal for Pattern " + patternId + " completed");
		};

		Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * Same flow as the exporter removal, passing the subnet set id to the DAO for each index.
	 */
	public void removeSubnetSet(long subnetSetId) {
		Runnable runnable = () -> {
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			RestClient restClient = ElasticConnectionProvider.ecpInstance.getRestClient8x();
			int defaultTenant = 1;
			ElasticNodeManagerDao emd = new ElasticNodeManagerDao();
			ElasticIndexManager eim = new ElasticIndexManager(client8x, restClient);
			String[] indices = eim.getAllNetflowIndices("netflow_g*");
			logger.info("Elastic traffic data removal for SubnetSet " + subnetSetId + " started");
			for (int i = 0; i < indices.length; i++) {
				emd.removeSubnetSet(client8x, defaultTenant, subnetSetId, indices[i]);
				int progress = i * 100 / indices.length;
				logger.info("Delete status for SubnetSet " + subnetSetId + ": " + progress + "%");
			}
			logger.info("Elastic traffic data removal for SubnetSet " + subnetSetId + " completed");
		};

		Thread t = new Thread(runnable);
		t.start();

	}

	/**
	 * Same flow as the exporter removal, passing the subnet id to the DAO for each index.
	 */
	public void removeSubnet(long subnetId) {
		Runnable runnable = () -> {
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			RestClient restClient = ElasticConnectionProvider.ecpInstance.getRestClient8x();
			int defaultTenant = 1;
			ElasticNodeManagerDao emd = new ElasticNodeManagerDao();
			ElasticIndexManager eim = new ElasticIndexManager(client8x, restClient);
			String[] indices = eim.getAllNetflowIndices("netflow_g*");
			logger.info("Elastic traffic data removal for Subnet " + subnetId + " started");
			for (int i = 0; i < indices.length; i++) {
				emd.removeSubnet(client8x, defaultTenant, subnetId, indices[i]);
				int progress = i * 100 / indices.length;
				logger.info("Delete status for Subnet " + subnetId + ": " + progress + "%");
			}
			logger.info("Elastic traffic data removal for Subnet " + subnetId + " completed");
		};
		Thread t = new Thread(runnable);
		t.start();
	}
}
