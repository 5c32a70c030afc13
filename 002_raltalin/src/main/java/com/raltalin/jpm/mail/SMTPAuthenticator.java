package com.raltalin.jpm.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the SMTP account.
 */
public class SMTPAuthenticator extends Authenticator {

	private final String username;

	private final String password;

	public SMTPAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Called by the mail session when the server asks for a login. It returns the same
		// credentials every time.
		return new PasswordAuthentication(username, password);
	}
}
