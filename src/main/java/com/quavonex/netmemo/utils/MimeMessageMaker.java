/*
 * Builds the MIME email for one memo: the recipient string is split into addresses, then a
 * multipart message is made with an HTML body part followed by the audio file as an attachment.
 * The constructor must run before make(). It takes the default mail Session with empty properties
 * and registers content handlers for HTML, XML, plain text, multipart and embedded messages in the
 * process-wide default CommandMap. make() logs any MessagingException and still returns the
 * message, which may then be only partly filled.
 */
package com.quavonex.netmemo.utils;

import com.boxbe.pub.email.EmailAddress;

import timber.log.Timber;

import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MimeMessageMaker {
	
	static String TAG = "Netmemo";
	
	private static String getFileExtension(String fileName) {
		
		// A dot at index 0 is rejected, so a name such as ".mp3" yields an empty extension, just
		// like a name with no dot; "memo.mp3" has its dot at 4 and yields "mp3".
		int lastDot = fileName.lastIndexOf('.');
		String extension = "";
		if (lastDot > 0) extension = fileName.substring(lastDot + 1);
		
		return extension;
	}
	
	/**
	 * Parse a destination string into a list of destination addresses.
	 * 
	 * @param to
	 *            String with a to address or addresses
	 * @return list with destination addresses
	 */
	public static InternetAddress[] parseDestinationString(String to) {
		
		InternetAddress iaTo[] = EmailAddress.extractHeaderAddresses(to);
		
		// The loop only logs each parsed address; the array is returned as parsed.
		for (int i = 0; i < iaTo.length; i++) {
			String address = new String(iaTo[i].getAddress());
			Timber.d("Parsed address: " + address);
		}
		
		return iaTo;
		
	}
	
	private Session session;
	
	public MimeMessageMaker() {
		
		session = Session.getDefaultInstance(new Properties(), null);
		
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();
		mc
				.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc
				.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc
				.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc
				.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc
				.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
		
	}
	
	/**
	 * Generate a valid MIME Message for the given NetMemoMessage
	 * 
	 * @param message
	 *            a NetMemoMessage with all relevant data
	 * @return a MimeMessage object
	 */
	public MimeMessage make(NetMemoMessage message) {
		
		// Created before the try block so that a message object is returned even when a later step
		// throws.
		MimeMessage b_msg = new MimeMessage(session);
		
		try {
			
			InternetAddress b_address[] = parseDestinationString(message.address);
			
			for (int i = 0; i < b_address.length; i++) {
				
				// Every parsed address becomes a TO recipient; an empty array leaves the message
				// without recipients.
				b_msg.addRecipient(Message.RecipientType.TO, b_address[i]);
				
			}
			
			b_msg.setSubject(message.subject);
			
			// Actual content
			MimeBodyPart b_contentPart = new MimeBodyPart();
			b_contentPart.setContent(message.body, "text/html; charset=UTF-8");
			// Sets the Content-Type header again, with the charset quoted, after setContent.
			b_contentPart
					.setHeader("Content-Type", "text/html; charset=\"UTF-8\"");
			Multipart b_multipart_content = new MimeMultipart();
			b_multipart_content.addBodyPart(b_contentPart);
			
			// The voice memo attachment
			MimeBodyPart b_messageBodyPart = new MimeBodyPart();
			FileDataSource b_fds = new FileDataSource(message.file.getPath());
			
			b_messageBodyPart.setDataHandler(new DataHandler(b_fds));
			b_messageBodyPart.setFileName(message.file.getName());
			
			String b_contentType;
			
			// Depending on the file ending we set the file type
			
			String ext = getFileExtension(message.file.getName());
			
			// The match is exact and case-sensitive, so only "mp3" gives audio/mpeg; "memo.MP3",
			// "memo.wav" and a name without an extension all get audio/wav.
			if (ext.equals("mp3")) b_contentType = "audio/mpeg";
			else
				b_contentType = "audio/wav";
			Timber.d("contentType = " + b_contentType);
			
			// Sets the attachment type and file name directly as a header instead of leaving them
			// to the DataHandler.
			b_messageBodyPart.setHeader("Content-Type", b_contentType
					+ "; name=\"" + message.file.getName() + "\"");
			
			b_messageBodyPart.setHeader("Content-Transfer-Encoding", "base64");
			b_multipart_content.addBodyPart(b_messageBodyPart);
			
			b_msg.setContent(b_multipart_content);
			
		} catch (MessagingException e) {
			
			// The error is only logged, so the caller gets back whatever was built before the
			// failure.
			Timber.e("Error when making MIME message", e);
			
		}
		
		return b_msg;
		
	}
	
}
