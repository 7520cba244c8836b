package rs.zendenix.icmynet.host;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;

/**
 * Stand-in host's page of the module: the host's sign-in is not rebuilt, so each visit opens a
 * session for the host user (settings host.user.id, default 1, and host.user.type, default ADMIN,
 * with WRITE in the module and the control panel), keeps its token in the cookie "session" and
 * loads the compiled UI.
 */
public class HostPageServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String PAGE = "<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>Traffic analysis</title>\n"
			+ "<style>body{margin:0;font-family:Verdana,Tahoma,sans-serif;font-size:12px}.message{padding:2px 6px}"
			+ ".message-critical{color:#b00}.message-warning{color:#a60}.glassBlocked{opacity:.5;pointer-events:none}"
			+ ".selectedRow{background:#dde8f5}.treeNodeText{padding-left:3px}</style>\n"
			+ "<script src=\"flow.nocache.js\"></script></head><body></body></html>\n";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserCredentials user = new UserCredentials(Long.valueOf(HostSettings.getInt("host.user.id", 1)),
				UserType.valueOf(HostSettings.get("host.user.type", "ADMIN")),
				Map.of("netflow", SecurityLevel.WRITE, "controlpanel", SecurityLevel.WRITE));
		Cookie session = new Cookie("session", ActiveSessions.instance().open(user));
		session.setPath("/");
		response.addCookie(session);
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(PAGE);
	}
}
