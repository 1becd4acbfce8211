/*
 * Stand-in, not the real servers: a small HTTP proxy on 127.0.0.1 for the app's
 * outside hosts, pointed at by the JVM's http.proxyHost / http.proxyPort.
 * - www.podcast-feed.example: the files under stubs/public/
 * - the push service's getPage: the pages of stubs/pages.properties
 *   (id=templateId description); an unknown id gets an error answer
 * - static.pushwoosh.com/RichPush/Android/<templateId>.xml: the template
 *   compiled by aapt from stubs/res/layout (target/stubs.ap_, see pom.xml)
 * Anything else: 404.
 * Paths are taken from the project's root, as Maven runs the tests.
 */
package com.evnotec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StandInProxy implements HttpHandler {

	private static final Pattern PAGE_ID = Pattern.compile("\"page\"\\s*:\\s*\"([^\"]*)\"");

	// Serves on a free port and points this JVM's http requests at it
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new StandInProxy());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = String.valueOf(uri.getHost());
		String path = uri.getPath();
		int status = 200;
		byte[] body = null;
		if (host.equals("www.podcast-feed.example")) {
			File file = new File("stubs", path);
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (host.equals("api.pushwoosh.com") && path.equals("/json/getPage")) {
			Matcher id = PAGE_ID.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Properties pages = new Properties();
			try (Reader in = new FileReader("stubs/pages.properties", StandardCharsets.UTF_8)) {
				pages.load(in);
			}
			String page = id.find() ? pages.getProperty(id.group(1)) : null;
			if (page == null) {
				status = 400;
				body = "{\"error\":\"unknown page\"}".getBytes(StandardCharsets.UTF_8);
			} else {
				String[] parts = page.split(" ", 2);
				body = ("{\"templateId\":\"" + parts[0] + "\",\"description\":" + parts[1] + "}").getBytes(StandardCharsets.UTF_8);
			}
		} else if (host.equals("static.pushwoosh.com") && path.startsWith("/RichPush/Android/")) {
			try (ZipFile templates = new ZipFile("target/stubs.ap_")) {
				ZipEntry entry = templates.getEntry("res/layout/" + path.substring("/RichPush/Android/".length()));
				body = entry == null ? null : templates.getInputStream(entry).readAllBytes();
			}
		}
		if (body == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
