/*
 * Downloads the whole template at its URL into memory for RichPushUtils.getParser; nothing is
 * cached, so every getLayout call fetches again.
 */
package com.arellomobile.android.push.utils.rich;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// A rich page's layout template, compiled (binary) layout XML, at its URL
public class WebLayout {

	private String mUrl;

	public WebLayout(String url) {
		this.mUrl = url;
	}

	public byte[] getLayout(Context context) throws IOException {
		InputStream in = new URL(this.mUrl).openStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
			for (int count; (count = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
