package rs.zendenix.icmynet.flow;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.host.Launcher;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;

/**
 * The program as the tests use it: started once by the stand-in host's launcher on a free port,
 * on the test database (setting test.db.url, default the local database flow_test), which is
 * emptied first, with its search server on another free port and the browser report's folder
 * (setting report.home) in a new temporary folder.
 */
public final class TestHost {

	public static final Launcher launcher = new Launcher();

	static {
		// Port 0 lets the launcher bind any free port. Callers get the real one from
		// launcher.getPort().
		System.setProperty("http.port", "0");
		// Set before the next line reads db.url, so test.db.url decides which database is used.
		System.setProperty("db.url", HostSettings.get("test.db.url", "jdbc:postgresql://localhost:5432/flow_test"));
		try (Connection db = DriverManager.getConnection(HostSettings.get("db.url", null), HostSettings.get("db.user", "flow"),
				HostSettings.get("db.password", "flow")); Statement sql = db.createStatement()) {
			// Dropping the three schemas empties the test database, and public is then created
			// again with nothing in it.
			sql.execute("DROP SCHEMA IF EXISTS public, framework, netflow CASCADE");
			sql.execute("CREATE SCHEMA public");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Binding port 0 finds a free port. The socket is closed again so the search server can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("elastic.port", String.valueOf(free.getLocalPort()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			// Every setting is in place before start. The static block runs once per JVM, so all
			// test classes share one started program.
			System.setProperty("report.home", Files.createTempDirectory("flow-report").toString());
			launcher.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private TestHost() {
	}

	/** A session in "netflow" for a user holding the level there (none when null). */
	public static SecureSession session(SecurityLevel level) {
		Map<String, SecurityLevel> levels = level == null ? Map.of() : Map.of("netflow", level);
		// Every session opened here belongs to user 1.
		return new SecureSession(ActiveSessions.instance().open(new UserCredentials(1L, UserType.USER, levels)), "netflow");
	}

	public static <R extends Response> R execute(Command<R> command) {
		return launcher.getDispatcher().execute(command);
	}

	public static void persist(Object... rows) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// One transaction for all rows: they are committed together.
			em.getTransaction().begin();
			for (Object row : rows) {
				em.persist(row);
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
	}

	public static void deleteAll(Class<?>... entities) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			for (Class<?> entity : entities) {
				// JPQL bulk deletes run in the given order and do no cascading, so callers list
				// dependent entities before the ones they refer to.
				em.createQuery("DELETE FROM " + entity.getSimpleName()).executeUpdate();
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
	}
}
