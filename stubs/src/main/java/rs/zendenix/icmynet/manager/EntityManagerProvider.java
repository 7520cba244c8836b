package rs.zendenix.icmynet.manager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import rs.zendenix.icmynet.host.HostSettings;

/**
 * Stand-in for the host platform's provider of the relational database: one OpenJPA
 * EntityManagerFactory over PostgreSQL (persistence unit "flow"), connected from the settings
 * db.url, db.user and db.password. OpenJPA creates the tables of the mapped entities, in the
 * schemas that the platform keeps them in (framework, netflow), which are created first.
 */
public class EntityManagerProvider {

	public static final EntityManagerProvider empInstance = new EntityManagerProvider();

	private EntityManagerFactory emf;

	public synchronized EntityManagerFactory getEmf() {
		if (emf == null) {
			String url = HostSettings.get("db.url", "jdbc:postgresql://localhost:5432/flow");
			String user = HostSettings.get("db.user", "flow");
			String password = HostSettings.get("db.password", "flow");
			try (Connection connection = DriverManager.getConnection(url, user, password); Statement statement = connection.createStatement()) {
				statement.execute("CREATE SCHEMA IF NOT EXISTS framework");
				statement.execute("CREATE SCHEMA IF NOT EXISTS netflow");
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot reach the database " + url, e);
			}
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("openjpa.ConnectionURL", url);
			properties.put("openjpa.ConnectionUserName", user);
			properties.put("openjpa.ConnectionPassword", password);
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
