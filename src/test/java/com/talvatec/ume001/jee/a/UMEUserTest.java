package com.talvatec.ume001.jee.a;

import static com.talvatec.ume001.jee.a.WebTestSupport.request;
import static com.talvatec.ume001.jee.a.WebTestSupport.writeSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talvatec.ume001.jee.b.ws.Entity;
import com.talvatec.ume001.jee.b.ws.User;
import com.talvatec.ume001.jee.b.ws.UserGenInfo;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.SsoWebService;

class UMEUserTest {

	/**
	 * Shared by all tests. publish(0) picks a free port and returns the WSDL address the settings
	 * then name.
	 */
	static SsoWebService sso = new SsoWebService();
	static String wsdl;
	static String session;

	@BeforeAll
	static void openSession() throws Exception {
		wsdl = sso.publish(0);
		User user = new User();
		// Unlike the DAO's User, the web-service User is created without its parts, so each part
		// is set here before use.
		user.setEntity(new Entity());
		user.getEntity().setIdentyId("jperez");
		user.setGenInf(new UserGenInfo());
		user.getGenInf().setName("Juan");
		session = sso.openSession(user);
	}

	@AfterAll
	static void stop() {
		sso.stop();
	}

	@Test
	void signedInUserComesFromTheSsoServiceBySessionCookie() throws Exception {
		writeSettings("wsdlLocation=" + wsdl);
		// Another cookie comes first, so the lookup must pick ENCSESSIONUID by name rather than
		// take the first cookie.
		User user = UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app",
				new Cookie("OTHER", "x"), new Cookie("ENCSESSIONUID", session)));
		assertEquals("jperez", user.getEntity().getIdentyId());
		assertEquals("Juan", user.getGenInf().getName());

		// A session the service does not know gives null rather than an exception.
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app", new Cookie("ENCSESSIONUID", "closed"))));
	}

	@Test
	void noUserWithoutCookieOrUsableWsdlSetting() throws Exception {
		writeSettings("wsdlLocation=" + wsdl);
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app", new Cookie("SESSIONUID", session))));
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app")));

		Cookie cookie = new Cookie("ENCSESSIONUID", session);
		// Each setting below leaves no usable WSDL: empty, absent, or with no URL scheme. The user
		// must then be null, not an error.
		writeSettings("wsdlLocation=");
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app", cookie)));
		writeSettings("dispatcher=localhost");
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app", cookie)));
		writeSettings("wsdlLocation=no-scheme/ume-ws/LoginSSOIPWS?wsdl");
		assertNull(UMEUser.getCurrentUser(request("127.0.0.1", "http://localhost/app", cookie)));
	}
}
