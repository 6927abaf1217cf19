// Stand-in for Active Directory (not rebuilt here): an UnboundID in-memory directory server on
// loopback with its schema off, holding the entries of directory.ldif. A simple bind as
// DOMAIN\account is taken as AD takes it: as a bind of the entry whose sAMAccountName is the
// account, so an unknown account or a wrong password fails. A bind with an empty password is taken
// as AD takes an unauthenticated bind: as anonymous, and it succeeds.
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

public class ActiveDirectory {

	public static final String SEARCH_BASE = "DC=corp,DC=example";

	private InMemoryDirectoryServer server;

	/** Starts the directory on loopback (port 0: any free one). */
	public ActiveDirectory(int port) throws LDAPException {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(SEARCH_BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				if (bind.getPassword().getValueLength() == 0) {
					request.setRequest(new SimpleBindRequest());
					return;
				}
				int slash = bind.getBindDN().indexOf('\\');
				if (slash < 0) {
					return;
				}
				SearchResultEntry entry = server.searchForEntry(SEARCH_BASE, SearchScope.SUB,
						Filter.createEqualityFilter("sAMAccountName", bind.getBindDN().substring(slash + 1)));
				if (entry == null) {
					throw new LDAPException(ResultCode.INVALID_CREDENTIALS);
				}
				request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(ActiveDirectory.class.getResourceAsStream("directory.ldif")));
		server.startListening();
	}

	public String getProviderURL() {
		return "ldap://localhost:" + server.getListenPort();
	}

	public void stop() {
		server.shutDown(true);
	}
}
