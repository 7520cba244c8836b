package rs.zendenix.icmynet.host;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawFilesManager;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;

/**
 * Stand-in host's "cleanup?module=netflow", called when the module's window closes (a GET, or the
 * POST of a beacon): closes the raw-file readers of the caller's session, whose token the host page
 * keeps in the cookie "session".
 */
public class CleanupServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		String token = null;
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals("session")) {
					token = cookie.getValue();
				}
			}
		}
		if ("netflow".equals(request.getParameter("module")) && ActiveSessions.instance().get(token) != null) {
			RawFilesManager.get().closeReadersForSession(token);
		}
		response.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}
}
