/*
 * Calls ExportServlet.doPost directly with Mockito mocks: the request answers only the fileid
 * parameter, and the response hands out an output stream that copies each byte into a buffer. A
 * file registered through the static registerGeneratedFile must be sent once with an attachment
 * header and then deleted. Ids that are missing, not numeric or not registered must leave the
 * response untouched.
 */
package rs.zendenix.icmynet.flow.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportServletTest {

	@TempDir
	Path dir;

	private final ExportServlet servlet = new ExportServlet();

	private static HttpServletRequest request(String fileid) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("fileid")).thenReturn(fileid);
		return request;
	}

	private static HttpServletResponse response(ByteArrayOutputStream body) throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Only write(int) is overridden, so bulk writes inherited from OutputStream arrive byte by
		// byte; isReady and setWriteListener only complete the abstract class.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		return response;
	}

	@Test
	void registeredFileIsDownloadedOnceThenGone() throws Exception {
		Path file = dir.resolve("x91f3.tmp");
		Files.write(file, "ip,bytes\n10.0.0.1,42\n".getBytes(StandardCharsets.UTF_8));
		Integer id = ExportServlet.registerGeneratedFile("flows.csv", file.toString());

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletResponse first = response(body);
		servlet.doPost(request(String.valueOf(id)), first);

		assertEquals("ip,bytes\n10.0.0.1,42\n", body.toString(StandardCharsets.UTF_8));
		verify(first).setHeader("Content-Disposition", "attachment;filename=flows.csv");
		assertFalse(Files.exists(file));

		HttpServletResponse second = response(new ByteArrayOutputStream());
		servlet.doPost(request(String.valueOf(id)), second);
		// The second request with the same id never asks for the output stream, so one download
		// uses up the registration.
		verify(second, never()).getOutputStream();
	}

	@Test
	void missingOrUnknownIdGivesEmptyAnswer() throws Exception {
		// null stands for an absent parameter, abc for one that is not a number, and 999999 for a
		// number taken to have no registration.
		for (String fileid : new String[] { null, "abc", "999999" }) {
			HttpServletResponse response = response(new ByteArrayOutputStream());
			servlet.doPost(request(fileid), response);
			verify(response, never()).getOutputStream();
			verify(response, never()).setHeader(anyString(), anyString());
		}
	}
}
