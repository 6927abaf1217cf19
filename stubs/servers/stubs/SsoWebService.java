// Stand-in for the SSO web service that UMEUser asks for the signed-in user (a sign-in service,
// not rebuilt here): a JAX-WS endpoint on loopback that implements LoginSSOIPWS under the service
// and port names of LoginSSOIPWSService. getUser answers with the user of a session that its
// caller opened with openSession; an unknown value gives no user.
package stubs;

import com.sun.net.httpserver.HttpServer;
import com.talvatec.ume001.jee.b.ws.LoginSSOIPWS;
import com.talvatec.ume001.jee.b.ws.LoginSSOIPWSService;
import com.talvatec.ume001.jee.b.ws.User;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "com.talvatec.ume001.jee.b.ws.LoginSSOIPWS")
public class SsoWebService implements LoginSSOIPWS {

	private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
	private HttpServer server;

	/** Publishes the service on loopback (port 0: any free one) and returns its WSDL location. */
	public String publish(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Endpoint endpoint = Endpoint.create(this);
		Map<String, Object> names = new HashMap<String, Object>();
		names.put(Endpoint.WSDL_SERVICE, LoginSSOIPWSService.SERVICE);
		names.put(Endpoint.WSDL_PORT, LoginSSOIPWSService.LoginSSOIPWSPort);
		endpoint.setProperties(names);
		endpoint.publish(server.createContext("/ume-ws/LoginSSOIPWS"));
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/ume-ws/LoginSSOIPWS?wsdl";
	}

	/** Opens a session of the user and returns the value that names it (the ENCSESSIONUID cookie). */
	public String openSession(User user) {
		String value = UUID.randomUUID().toString();
		sessions.put(value, user);
		return value;
	}

	@Override
	public User getUser(String value) {
		return value == null ? null : sessions.get(value);
	}

	public void stop() {
		server.stop(0);
	}
}
