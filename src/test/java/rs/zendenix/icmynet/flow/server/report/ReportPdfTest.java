/*
 * Checks two ways of producing a view's PDF. The tab report is fetched over HTTP from report/flow
 * with a Base64 parameter string, and the browser-made report is written by NetflowReportService
 * into a stream. Both rely on exporterWithTraffic for a device with stored interface totals and on
 * text to read the PDF back. ScheduledReportsTest reuses these helpers and browserReports.
 */
package rs.zendenix.icmynet.flow.server.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.TestHost;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG1;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

/** The PDF reports of a view: a tab's report (report/flow) and the browser-made report. */
class ReportPdfTest {

	/**
	 * One minute in milliseconds.
	 */
	static final long MINUTE = 60000;

	/** An exporter with an interface and ten minutes of its traffic up to now. */
	static Device exporterWithTraffic(String name, String address) {
		IPAddress ip = IPAddressFactory.createAddress(address);
		Device device = new Device(name, ip);
		device.addDeviceType(DeviceType.EXPORTER);
		device.addSubdevice(new Subdevice("3", "ge-0/0/3", "uplink"));
		TestHost.persist(device);
		ExporterInterfaceCache.get().clearCache();
		// Rounds down to a whole minute, so 125000 ms becomes 120000. The rows then fall one to
		// ten minutes before that, inside the reports' thirty-minute window.
		long now = System.currentTimeMillis() / MINUTE * MINUTE;
		// Each row is for interface 3, the number of the subdevice added above, with 3000 bytes
		// out and 1000 bytes in.
		for (int i = 10; i > 0; i--) {
			ExporterInterfaceTotalG1 row = new ExporterInterfaceTotalG1();
			row.setExporterAddress(ip);
			row.setInterfaceNumber(3);
			row.setBytesOut(3000);
			row.setBytesIn(1000);
			row.setTime(new Date(now - i * MINUTE));
			TestHost.persist(row);
		}
		return device;
	}

	/**
	 * PdfReader numbers pages from 1, so the loop runs from 1 to the page count and joins the text
	 * of all pages.
	 */
	static String text(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		return text.toString();
	}

	@Test
	void tabReportIsThePdfOfTheNodesTraffic() throws Exception {
		Device router = exporterWithTraffic("report-edge", "10.11.0.1");
		FieldSelectors selectors = new FieldSelectors();
		selectors.setGrouping(Selector.IN);
		long to = System.currentTimeMillis();
		// The parameters are positional and pipe-separated, with enums given by ordinal.
		// Reordering enum constants or fields changes what the server reads, and the empty fields
		// keep the positions of unused values.
		String params = Element.INTERFACE.ordinal() + "|" + Type.TOTAL.ordinal() + "|10.11.0.1|" + router.getId() + "|||||||||" + (to - 30 * MINUTE)
				+ "|" + to + "|" + selectors.getEncodedFieldSelectors() + "|100|50|" + ChartRenderer.STACK_AREA.ordinal() + "|"
				+ ChartType.THROUGHPUT.ordinal() + "|" + TabInfo.INTERFACE.ordinal() + "|" + SortDirection.DESCENDING.ordinal() + "|true|none|en|-1|false|";
		// The whole parameter string is Base64-encoded and sent as the query string.
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:"
				+ TestHost.launcher.getPort() + "/flow/report/flow?" + Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8))))
				.build(), HttpResponse.BodyHandlers.ofByteArray());

		assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
		String text = text(response.body());
		// The title is the device name followed by " - Top Interfaces", and the interface name
		// comes from the subdevice.
		assertTrue(text.contains("report-edge - Top Interfaces"), text);
		assertTrue(text.contains("ge-0/0/3"), text);
	}

	/** The browser of this machine, and report.url at the stand-in React views that the started program serves. */
	static void browserReports() {
		// Each setting is read from the host settings, falling back to the given path, and copied
		// into a system property.
		for (String[] setting : new String[][] { { "report.browser.dir", "/usr/lib/chromium" }, { "report.browser", "/usr/bin/chromium" },
				{ "report.driver", "/usr/bin/chromedriver" } }) {
			System.setProperty(setting[0], HostSettings.get(setting[0], setting[1]));
		}
		// report.url points at the root of the started program.
		System.setProperty("report.url", "http://localhost:" + TestHost.launcher.getPort() + "/");
	}

	@Test
	void browserMadeReportHoldsTheScreenshotsOfTheView() throws Exception {
		browserReports();
		Device router = exporterWithTraffic("browser-edge", "10.11.0.2");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		NetflowReportService service = new NetflowReportService();
		long to = System.currentTimeMillis();
		service.exportReport(pdf, to - 30 * MINUTE, to, "en", "exporters", "interface", String.valueOf(router.getId()), null, "throughput", "bits",
				-1, -1, -1, false, "line", "TOTAL", null, false, false, false, false, HostSettings.get("report.url", null), "");

		assertTrue(service.isReportCreated(), service.getErrorMessage());
		PdfReader reader = new PdfReader(pdf.toByteArray());
		// The first page's resources hold three XObjects, the screenshots taken of the view.
		assertEquals(3, reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size());
		assertTrue(text(pdf.toByteArray()).contains("browser-edge - Top Interfaces"));
	}
}
