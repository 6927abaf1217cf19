// The example: one short web application that uses the library, playing the servlet container's
// part. It starts the stand-ins from stubs/ and serves one servlet on http://localhost:8080/ that
// answers a GET with what the library gives for that request.
package example;

import com.talvatec.ume001.beans.Group;
import com.talvatec.ume001.beans.Role;
import com.talvatec.ume001.dao.UMEdao;
import com.talvatec.ume001.dao.UmeRows;
import com.talvatec.ume001.jee.a.UMEUser;
import com.talvatec.ume001.jee.a.utils.Dispatcher;
import com.talvatec.ume001.jee.b.ws.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import stubs.ActiveDirectory;
import stubs.SsoWebService;

/**
 * Servlet mapped to every path: each GET prints the redirect URL, then either the signed-in user
 * with roles and groups, or a note that no user is signed in.
 */
public class ExampleApp extends HttpServlet {

	public static void main(String[] args) throws Exception {
		// The database rows of the tests, behind the JNDI DataSource jdbc/UME
		UmeRows.reset();

		// jperez signs in against the directory; the SSO web service (at the port the shipped
		// settings name) opens a session for the user it read
		ActiveDirectory directory = new ActiveDirectory(0);
		UMEdao dao = new UMEdao();
		dao.setLDAPInitialContecxtFactory("com.sun.jndi.ldap.LdapCtxFactory");
		dao.setLDAPProviderURL(directory.getProviderURL());
		dao.setLDAPSecurityAuthentication("simple");
		dao.setLDAPSecurityPrincipal("CORP");
		dao.setLDAPSearchBase(ActiveDirectory.SEARCH_BASE);
		com.talvatec.ume001.beans.User juan = new com.talvatec.ume001.beans.User();
		juan.getEntity().setIdentyId("jperez");
		juan.getAccInf().setPassword("Juan-Pass1");
		SsoWebService sso = new SsoWebService();
		sso.publish(8089);
		// The user read from the directory is handed to the SSO service, which opens a session for
		// that user and returns the session value.
		String session = sso.openSession(dao.checkUserLDAP(juan));

		Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new ExampleApp()), "/*");
		server.setHandler(context);
		server.start();
		// A browser that sends this value as the ENCSESSIONUID cookie is served as jperez.
		System.out.println("Serving http://localhost:8080/ ; signed-in session: ENCSESSIONUID=" + session);
		// Blocks main until the server stops.
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
		out.println("redirect URL: " + Dispatcher.getRedirectURL(request));
		// Null without an ENCSESSIONUID cookie or without a usable wsdlLocation setting, so roles
		// and groups are read only after a user is found.
		User user = UMEUser.getCurrentUser(request);
		if (user == null) {
			out.println("no signed-in user");
			return;
		}
		String userId = user.getEntity().getIdentyId();
		out.println("signed-in user: " + userId + " (" + user.getGenInf().getName() + " " + user.getGenInf().getLastName() + ")");
		// A new DAO per request with only the DataSource set, so roles and groups come from the
		// database rows alone.
		UMEdao dao = new UMEdao();
		dao.setDataSourceName(UmeRows.DATA_SOURCE);
		for (Role role : dao.getUserRoles(userId)) {
			out.println("role: " + role.getRolId() + " (" + role.getDescription() + ")");
		}
		for (Group group : dao.getGroupsUser(userId)) {
			out.println("group: " + group.getGroupId() + " (" + group.getDescription() + ")");
		}
	}
}
