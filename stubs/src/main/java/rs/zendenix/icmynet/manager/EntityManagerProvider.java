package rs.zendenix.icmynet.manager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import rs.zendenix.icmynet.host.HostSettings;

/**
 * Stand-in for the host platform's provider of the relational database: one OpenJPA
 * EntityManagerFactory over PostgreSQL (persistence unit "flow"), connected from the settings
 * db.url, db.user and db.password. OpenJPA creates the tables of the mapped entities.
 */
public class EntityManagerProvider {

	public static final EntityManagerProvider empInstance = new EntityManagerProvider();

	private EntityManagerFactory emf;

	public synchronized EntityManagerFactory getEmf() {
		if (emf == null) {
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("openjpa.ConnectionURL", HostSettings.get("db.url", "jdbc:postgresql://localhost:5432/flow"));
			properties.put("openjpa.ConnectionUserName", HostSettings.get("db.user", "flow"));
			properties.put("openjpa.ConnectionPassword", HostSettings.get("db.password", "flow"));
			emf = Persistence.createEntityManagerFactory("flow", properties);
		}
		return emf;
	}

	public synchronized void close() {
		if (emf != null) {
			emf.close();
			emf = null;
		}
	}
}
