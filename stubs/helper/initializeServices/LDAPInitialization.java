// Stand-in for the LDAP helper library's LDAPInitialization, which no registry serves: opens a
// directory context from the JNDI environment that the input's properties text carries.
package initializeServices;

import configuration.utils.GenericInput;

import initializeServices.ldapBean.LDAPBeanInput;
import initializeServices.ldapBean.LDAPBeanOutput;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

public class LDAPInitialization {

	public GenericInput<LDAPBeanOutput> LDAPInit(LDAPBeanInput input) throws IOException, NamingException {
		Properties settings = new Properties();
		settings.load(new StringReader(input.getSettings()));
		return new GenericInput<LDAPBeanOutput>(new LDAPBeanOutput(new InitialDirContext(new Hashtable<Object, Object>(settings))));
	}
}
