/*
 * A plain, mutable holder for one outgoing memo: recipient string, subject, HTML body and attached
 * audio file.
 */
package com.quavonex.netmemo.utils;

import java.io.File;

public class NetMemoMessage {
	
	public String address;	
	public String subject;	
	public String body;	
	public File file;
	
	public NetMemoMessage(String address, String subject, String body,
			File file) {
		this.address = address;
		this.subject = subject;
		this.body = body;
		this.file = file;
	}

}
