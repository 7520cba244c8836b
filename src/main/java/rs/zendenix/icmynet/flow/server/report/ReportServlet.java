package rs.zendenix.icmynet.flow.server.report;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * report/flow: the PDF of a traffic tab. The query string is the Base64 of the tab's report
 * parameters, separated by "|" (client/ui/common/ReportRequestBuilder), which ReportBuilder reads.
 */
public class ReportServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The whole query string is the Base64 text, read as UTF-8 and cut at every "|".
		// String.split drops empty fields at the end, so empty trailing parameters never reach the
		// builder.
		String[] params = new String(Base64.getDecoder().decode(request.getQueryString()), StandardCharsets.UTF_8).split("\\|");
		ReportBuilder builder = new ReportBuilder(params);
		// The content type goes before the builder writes, because headers can no longer change
		// once the body is committed.
		response.setContentType("application/pdf");
		builder.createReport(response.getOutputStream());
	}
}
