// Stand-in for the LDAP helper library's LDAPBeanInput, which no registry serves: the connection
// settings that UMEdao.setLDAPBeanInput was given, as properties text of the JNDI environment
// (java.naming.provider.url, java.naming.security.principal, ...).
package initializeServices.ldapBean;

public class LDAPBeanInput {

	private final String settings;

	/** The flag is taken as UMEdao passes it; this stand-in has no use for it. */
	public LDAPBeanInput(String settings, boolean flag) {
		this.settings = settings;
	}

	public String getSettings() {
		return settings;
	}
}
