package com.talvatec.ume001.jee.a.utils;

import static com.talvatec.ume001.jee.a.WebTestSupport.request;
import static com.talvatec.ume001.jee.a.WebTestSupport.writeSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

// 127.0.0.1 resolves to the host name localhost on these machines.
class DispatcherTest {

	@Test
	void requestFromListedDispatcherIsRebuiltWithThatHostAndNoPort() throws Exception {
		writeSettings("dispatcher=proxy.example;localhost");
		assertEquals("http://localhost/app/page", Dispatcher.getRedirectURL(request("127.0.0.1", "http://127.0.0.1:8080/app/page")));
	}

	@Test
	void requestIsUnchangedFromUnlistedHostOrWithoutDispatcherSetting() throws Exception {
		// LOCALHOST in capitals must not match localhost, so the URL comes back as given; with no
		// dispatcher key at all it is unchanged too.
		writeSettings("dispatcher=proxy.example;LOCALHOST");
		assertEquals("http://127.0.0.1:8080/app", Dispatcher.getRedirectURL(request("127.0.0.1", "http://127.0.0.1:8080/app")));
		writeSettings("wsdlLocation=http://localhost/ws?wsdl");
		assertEquals("http://127.0.0.1:8080/app", Dispatcher.getRedirectURL(request("127.0.0.1", "http://127.0.0.1:8080/app")));
	}

	@Test
	void urlIsRebuiltByItsOwnHost() throws Exception {
		writeSettings("dispatcher=proxy.example;localhost");
		// Here the URL's own host decides, and the query string is kept. A host that cannot be
		// resolved gives null.
		assertEquals("http://localhost/app/page?x=1", Dispatcher.getRedirectURL("http://127.0.0.1:8080/app/page?x=1"));
		writeSettings("dispatcher=proxy.example");
		assertEquals("http://127.0.0.1:8080/app", Dispatcher.getRedirectURL("http://127.0.0.1:8080/app"));
		assertNull(Dispatcher.getRedirectURL("http://no-such-host.invalid/app"));
	}
}
