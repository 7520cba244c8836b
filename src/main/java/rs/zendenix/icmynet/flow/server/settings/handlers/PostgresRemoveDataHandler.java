/*
 * Clears stored NetFlow view data by listing every table that inherits from a parent in
 * PostgreSQL's catalog, then dropping those whose names fit the aggregated-view pattern from the
 * netflow schema, and finally setting a system property. The catalog read, each drop and the
 * property update each run in their own transaction. A failure therefore leaves earlier drops
 * committed. Any exception is logged and returned as a failed response with the exception message.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.PostgresRemoveDataCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.PostgresRemoveDataResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class PostgresRemoveDataHandler implements CommandHandler<PostgresRemoveDataCommand, PostgresRemoveDataResponse> {
	private static Logger logger = LogManager.getLogger(PostgresRemoveDataHandler.class);
	
	public PostgresRemoveDataHandler() {
		
	}
	
	public Class<PostgresRemoveDataCommand> getCommandClass() {
		return PostgresRemoveDataCommand.class;
	}
	
	@Override
	public PostgresRemoveDataResponse handle(PostgresRemoveDataCommand aCommand) {
		PostgresRemoveDataResponse response = new PostgresRemoveDataResponse();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		
		try {
			// first, get list of all partitioned tables
			logger.warn("Removing NetFlow data from PostgreSQL...");
			
			em.getTransaction().begin();
	        // Joining pg_inherits to pg_class lists only tables that inherit from a parent, sorted
	        // by name. Names come back without a schema, so the drop below adds the netflow prefix
	        // itself.
	        Query childTablesQuery = em.createNativeQuery("SELECT child_table FROM\r\n"
	        		+ "(SELECT c.relname AS child_table, p.relname AS parent_table\r\n"
	        		+ "FROM pg_inherits i\r\n"
	        		+ "JOIN pg_class c ON i.inhrelid = c.oid\r\n"
	        		+ "JOIN pg_class p ON i.inhparent = p.oid) s\r\n"
	        		+ "order by child_table;");
	        List<?> resultList = childTablesQuery.getResultList();
	        em.getTransaction().commit();

	        // filter out partitioned tables of the matching entity views
	        // and remove them
	        final String pattern = "^(exporter_device|exporter_interface|pattern_subnet|user_mapping)_(as|host|protocol|service|qos|conversation|total)_.+$";
	        
	        // A name must be one of four prefixes, then underscore, one of seven views, underscore
	        // and at least one more character. For example "exporter_device_host_x" matches, but
	        // "exporter_device_host" does not, because the final underscore part is required.
	        Pattern regex = Pattern.compile(pattern);
	        
	        for (Object tableObj : resultList) {
	        	// The native query selects a single name column, so each row is read as a plain
	        	// String.
	        	String table = (String) tableObj;
	        	
	        	Matcher matcher = regex.matcher(table);
	        	
	        	if (matcher.matches()) {
	        		// Committing each drop on its own makes every removed table stay removed even
	        		// if a later drop fails.
	        		em.getTransaction().begin();
	        		Query query = em.createNativeQuery("DROP TABLE netflow." + table);
	        		query.executeUpdate();
	        		em.getTransaction().commit();
	        	}
	        }

			// in the end, set the clean-up property in database
	        em.getTransaction().begin();
	        // The flag is written only after the loop has finished without an exception.
	        Query query = em.createNativeQuery("UPDATE framework.system_property SET value = 'true' WHERE name = 'CLEAN_POSTGRES_DATA'");
	        query.executeUpdate();
	        em.getTransaction().commit();
			logger.info("NetFlow data have been successfully removed from PostgreSQL");
			response.setSuccess(true);
		} catch (Exception e) {
			logger.error("Error occurred while removing PostgreSQL data : ", e);
			// Reached from whichever step threw, and rolls back whatever transaction that step had
			// begun.
			em.getTransaction().rollback();
			response.setSuccess(false);
			response.setErrorMessage(e.getMessage());
		}
        em.close();
        return response;
	}
	
	/**
	 * Joins the three parts with underscores, e.g. ("a", "b", "c") gives "a_b_c".
	 */
	private String getTableName(String nodeType, String view, String grain) {
		return nodeType + "_" + view + "_" + grain;
	}
}
