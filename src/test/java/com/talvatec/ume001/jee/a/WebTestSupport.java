package com.talvatec.ume001.jee.a;

import com.talvatec.ume001.jee.a.utils.ModuleReader;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** Plays the container's part for the tests: a request, and the module's settings file. */
public class WebTestSupport {

	/**
	 * Only getRemoteAddr, getRequestURL and getCookies answer. Any other call throws, so a test
	 * fails if the code needs more of the request.
	 */
	public static HttpServletRequest request(String remoteAddr, String url, Cookie... cookies) {
		return (HttpServletRequest) Proxy.newProxyInstance(WebTestSupport.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRemoteAddr": return remoteAddr;
					case "getRequestURL": return new StringBuffer(url);
					// Null for no cookies, as the servlet API gives for a request that has none.
					case "getCookies": return cookies.length == 0 ? null : cookies;
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/** Writes the settings where ModuleReader reads them: one folder above the module's classes. */
	public static void writeSettings(String text) throws Exception {
		Path classes = Paths.get(ModuleReader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// ISO-8859-1 is the encoding Properties.load uses for a byte stream.
		Files.write(classes.getParent().resolve("application_settings.properties"), text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
