package rs.zendenix.icmynet.flow.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives the configuration file that the settings page uploads (multipart field "uploader") and
 * keeps it under its own name in the parsing folder, where the import command then reads it. The
 * folder is the system property flow.confUploadFolder, by default "flow-conf-upload" in the
 * system's temporary folder.
 */
@MultipartConfig
public class ConfUploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private Logger logger = LogManager.getLogger(ConfUploadServlet.class);

	public static String getParsingFolder() {
		// Read on every call, so a changed property takes effect without a restart.
		return System.getProperty("flow.confUploadFolder", System.getProperty("java.io.tmpdir") + File.separator + "flow-conf-upload");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Part part = request.getPart("uploader");
		String submitted = part == null ? null : part.getSubmittedFileName();
		if (submitted == null || submitted.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No configuration file");
			return;
		}
		// Browsers may send the whole client path; only its last part names the file.
		String name = submitted.substring(Math.max(submitted.lastIndexOf('/'), submitted.lastIndexOf('\\')) + 1);
		Path folder = Paths.get(getParsingFolder()).toAbsolutePath().normalize();
		// normalize resolves ".", so a name of "." or ".." points to the folder itself or above it
		// and fails the parent check.
		Path target = folder.resolve(name).normalize();
		// The name is empty when the submitted name ends in a slash. The parent check rejects any
		// target that is not directly inside the folder.
		if (name.isEmpty() || !target.getParent().equals(folder)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid file name");
			return;
		}
		// Created on first upload, because the default folder lies under the temporary folder.
		Files.createDirectories(folder);
		try (InputStream in = part.getInputStream()) {
			// An upload with the same name replaces the earlier file.
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
		logger.info("Configuration file uploaded: " + target);
		response.setContentType("text/html");
		response.getWriter().write("OK");
	}
}
