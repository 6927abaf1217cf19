// Stand-in for the LDAP helper library's LDAPBeanOutput, which no registry serves: the directory
// context that LDAPInitialization opened.
package initializeServices.ldapBean;

import javax.naming.directory.DirContext;

public class LDAPBeanOutput {

	private final DirContext ldap;

	public LDAPBeanOutput(DirContext ldap) {
		this.ldap = ldap;
	}

	public DirContext getLdap() {
		return ldap;
	}
}
