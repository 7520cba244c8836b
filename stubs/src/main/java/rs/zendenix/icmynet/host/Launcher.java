package rs.zendenix.icmynet.host;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.dataremoval.DataRemovalScheduler;
import rs.zendenix.icmynet.flow.server.ConfUploadServlet;
import rs.zendenix.icmynet.flow.server.ExportServlet;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawFilesManager;
import rs.zendenix.icmynet.flow.server.report.NetflowReportScheduler;
import rs.zendenix.icmynet.flow.server.report.ReportServlet;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandDispatcher;

/**
 * Stand-in for the host platform's part of the start: starts the search server (SearchNode),
 * connects the database (OpenJPA creates the schema), starts the module's ServiceController, the
 * raw-file idle timer, the data removal scheduler, the report scheduler, the browser report
 * renderer's configuration, the setup wizard's step checks and the command dispatch, and serves the
 * module's servlets (export, cleanup, confUpload, report/flow) and its browser UI (the host page
 * of the module and of its settings item, the command dispatch over GWT-RPC and the compiled UI)
 * under its base URL (setting http.base, default /flow/) and the stand-in of the platform's React
 * views at the root on http.host:http.port (default localhost:8080) until the process ends.
 */
public class Launcher {

	private static final Logger logger = LogManager.getLogger(Launcher.class);

	private Server server;
	private CommandDispatcher dispatcher;
	private SetupWizard setupWizard;
	private final SearchNode searchNode = new SearchNode();

	public void start() throws Exception {
		searchNode.start();
		EntityManagerProvider.empInstance.getEmf().createEntityManager().close();
		ServiceController.get().start();
		RawFilesManager.get().startTimer();
		DataRemovalScheduler.get().start();
		NetflowReportScheduler.get().start();
		ReportConfiguration.start();
		setupWizard = new SetupWizard("rs.zendenix.icmynet.flow.server");
		dispatcher = new CommandDispatcher("rs.zendenix.icmynet.flow.server", "rs.zendenix.icmynet.host.handlers");

		String base = HostSettings.get("http.base", "/flow/");
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(ExportServlet.class, base + "export");
		context.addServlet(CleanupServlet.class, base + "cleanup");
		context.addServlet(ReportServlet.class, base + "report/flow");
		ServletHolder upload = context.addServlet(ConfUploadServlet.class, base + "confUpload");
		upload.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		// the browser UI: the host page, its command dispatch over GWT-RPC and the compiled files
		// (setting http.ui, default target/flow-ui, the build's GWT output)
		context.setResourceBase(new File(HostSettings.get("http.ui", "target/flow-ui")).getAbsoluteFile().toURI().toString());
		context.addServlet(HostPageServlet.class, base);
		context.addServlet(HostPageServlet.class, base + "index.html");
		context.addServlet(HostPageServlet.class, base + "settings");
		context.addServlet(new ServletHolder(new CommandServlet(dispatcher)), base + "dispatch");
		context.addServlet(DefaultServlet.class, "/");
		// the stand-in of the platform's React views (view.html) at the root, which the setting
		// report.url names for the browser-made reports (default http://localhost:8080/)
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("text/html;charset=utf-8");
				Launcher.class.getResourceAsStream("view.html").transferTo(response.getOutputStream());
			}
		}), "");

		server = new Server(new InetSocketAddress(HostSettings.get("http.host", "localhost"), HostSettings.getInt("http.port", 8080)));
		server.setHandler(context);
		server.start();
		logger.info("Flow module serving on port {}", getPort());
	}

	public void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
		RawFilesManager.get().stopTimer();
		DataRemovalScheduler.shutdown();
		NetflowReportScheduler.get().shutdown();
		EntityManagerProvider.empInstance.close();
		searchNode.stop();
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public CommandDispatcher getDispatcher() {
		return dispatcher;
	}

	public SetupWizard getSetupWizard() {
		return setupWizard;
	}

	public static void main(String[] args) throws Exception {
		Launcher launcher = new Launcher();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				launcher.stop();
			} catch (Exception e) {
				logger.error("Stop failed", e);
			}
		}));
		launcher.start();
		launcher.server.join();
	}
}
