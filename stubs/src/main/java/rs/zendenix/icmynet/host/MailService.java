package rs.zendenix.icmynet.host;

import java.util.List;
import java.util.Properties;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

/**
 * Stand-in for the host platform's mail service: sends a message with one attachment over SMTP to
 * the server of the settings mail.host and mail.port (default localhost:25), from the address of
 * the setting mail.sender (default flow@localhost).
 */
public final class MailService {

	private MailService() {
	}

	public static void send(List<String> recipients, String subject, String body, String attachmentName, String attachmentType,
			byte[] attachment) throws MessagingException {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", HostSettings.get("mail.host", "localhost"));
		properties.put("mail.smtp.port", HostSettings.get("mail.port", "25"));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(HostSettings.get("mail.sender", "flow@localhost")));
		for (String recipient : recipients) {
			message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(recipient));
		}
		message.setSubject(subject, "UTF-8");
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body == null ? "" : body, "UTF-8");
		MimeBodyPart file = new MimeBodyPart();
		file.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment, attachmentType)));
		file.setFileName(attachmentName);
		message.setContent(new MimeMultipart(text, file));
		Transport.send(message);
	}
}
