package rs.zendenix.icmynet.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;

import rs.zendenix.icmynet.view.framework.client.service.CommandFailedResponse;
import rs.zendenix.icmynet.view.framework.client.service.CommandService;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandDispatcher;

/**
 * Stand-in host's GWT-RPC endpoint of the browser: runs each command through the dispatch and
 * sends back its answer, or a CommandFailedResponse with the reason it failed; tells the page who
 * is signed in under a session token.
 */
public class CommandServlet extends RemoteServiceServlet implements CommandService {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(CommandServlet.class);

	private final transient CommandDispatcher dispatcher;

	public CommandServlet(CommandDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Response execute(Command<?> command) {
		try {
			return dispatcher.execute((Command) command);
		} catch (RuntimeException e) {
			logger.warn("{} failed: {}", command.getClass().getSimpleName(), e.toString());
			return new CommandFailedResponse(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	@Override
	public UserCredentials getUser(String token) {
		return ActiveSessions.instance().get(token);
	}

	@Override
	protected void doUnexpectedFailure(Throwable e) {
		logger.error("GWT-RPC call failed", e);
		super.doUnexpectedFailure(e);
	}

	/**
	 * The compiled UI's policy file of the page's permutation, from the module's folder. Types the
	 * server cannot load (such as the browser-only validation enums) are left out of it.
	 */
	@Override
	protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {
		String file = SerializationPolicyLoader.getSerializationPolicyFileName(URI.create(moduleBaseURL).getPath() + strongName);
		try (InputStream in = getServletContext().getResourceAsStream(file)) {
			if (in == null) {
				logger.error("No GWT-RPC policy file {}", file);
				return null;
			}
			return SerializationPolicyLoader.loadFromStream(in, new ArrayList<ClassNotFoundException>());
		} catch (IOException | ParseException e) {
			logger.error("Cannot read the GWT-RPC policy file " + file, e);
			return null;
		}
	}
}
