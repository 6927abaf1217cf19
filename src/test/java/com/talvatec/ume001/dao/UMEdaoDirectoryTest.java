package com.talvatec.ume001.dao;

import static com.talvatec.ume001.dao.UMEdaoDatabaseTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvatec.ume001.beans.User;
import com.talvatec.ume001.jee.b.ws.UserGenInfo;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ActiveDirectory;

// The DAO as a caller sets it up with a directory: the stand-in for Active Directory.
class UMEdaoDirectoryTest {

	static ActiveDirectory directory;
	UMEdao dao;

	@BeforeAll
	static void startDirectory() throws Exception {
		directory = new ActiveDirectory(0);
	}

	@AfterAll
	static void stopDirectory() {
		directory.stop();
	}

	@BeforeEach
	void setUp() throws Exception {
		UmeRows.reset();
		dao = new UMEdao();
		dao.setDataSourceName(UmeRows.DATA_SOURCE);
		dao.setLDAPInitialContecxtFactory("com.sun.jndi.ldap.LdapCtxFactory");
		dao.setLDAPProviderURL(directory.getProviderURL());
		dao.setLDAPSecurityAuthentication("simple");
		dao.setLDAPSecurityPrincipal("CORP");
		dao.setLDAPSearchBase(ActiveDirectory.SEARCH_BASE);
		dao.setLDAPUser("svc_ume");
		dao.setLDAPPassword("Service-Pass1");
		// The four backslashes in the Java source become two in the string, and Properties.load
		// reads an escaped backslash as one, so the principal reaches JNDI as CORP\svc_ume.
		dao.setLDAPBeanInput("java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory\n"
				+ "java.naming.provider.url=" + directory.getProviderURL() + "\n"
				+ "java.naming.security.authentication=simple\n"
				+ "java.naming.security.principal=CORP\\\\svc_ume\n"
				+ "java.naming.security.credentials=Service-Pass1\n");
	}

	/**
	 * Builds a search or sign-in key. A null id or last name is passed on as it is.
	 */
	static User user(String identyId, String lastName) {
		User user = new User();
		user.getEntity().setIdentyId(identyId);
		user.getGenInf().setLastName(lastName);
		return user;
	}

	static List<String> accounts(List<User> users) {
		return ids(users, u -> u.getEntity().getIdentyId());
	}

	@Test
	void signInReadsTheUserFromTheDirectory() throws Exception {
		// The account has a trailing space, yet the signed-in id must be jperez. The email and the
		// company code 1000 come from the directory entry.
		User juan = user("jperez ", null);
		juan.getAccInf().setPassword("Juan-Pass1");
		User signedIn = dao.checkUserLDAP(juan);
		assertEquals("jperez", signedIn.getEntity().getIdentyId());
		assertEquals("LDAP", signedIn.getEntity().getDataSource());
		assertEquals("Juan", signedIn.getGenInf().getName());
		assertEquals("Perez", signedIn.getGenInf().getLastName());
		assertEquals("jperez@corp.example", signedIn.getGenInf().getEmail());
		assertEquals("1000", signedIn.getBukrs());
		assertEquals(0, signedIn.getAccInf().getLockAcc());

		User maria = user("mlopez", null);
		maria.getAccInf().setPassword("Maria-Pass1");
		// mlopez must come back locked (lockAcc 1), where jperez gives 0.
		assertEquals(1, dao.checkUserLDAP(maria).getAccInf().getLockAcc());
	}

	@Test
	void signInFailsOnWrongPasswordOrUnknownAccount() {
		User juan = user("jperez", null);
		juan.getAccInf().setPassword("Maria-Pass1");
		assertThrows(NamingException.class, () -> dao.checkUserLDAP(juan));
		User nobody = user("nobody", null);
		nobody.getAccInf().setPassword("Juan-Pass1");
		assertThrows(NamingException.class, () -> dao.checkUserLDAP(nobody));
		juan.getAccInf().setPassword("  ");
		assertThrows(NamingException.class, () -> dao.checkUserLDAP(juan));
	}

	@Test
	void searchThroughHelperLibraryMatchesAllCriteria() throws Exception {
		// The search through the helper library needs every criterion to match: jperez with last
		// name Perez is found, and jperez with Lopez finds nothing.
		List<User> found = dao.getUsersLDAP(new ArrayList<>(List.of(user("jperez", "Perez"))));
		assertEquals(List.of("jperez"), accounts(found));
		assertEquals("Juan", found.get(0).getGenInf().getName());
		assertTrue(dao.getUsersLDAP(new ArrayList<>(List.of(user("jperez", "Lopez")))).isEmpty());
	}

	@Test
	void searchWithServiceAccountMatchesAnyCriterion() throws Exception {
		// The service-account search needs any one criterion to match: id mlopez or last name
		// Perez brings back both accounts, jperez first. A null id with Lopez finds only mlopez.
		List<User> found = dao.getUsersLDAPByCredentials(new ArrayList<>(List.of(user("mlopez", "Perez"))));
		assertEquals(List.of("jperez", "mlopez"), accounts(found));
		assertEquals(List.of("mlopez"), accounts(dao.getUsersLDAPByCredentials(new ArrayList<>(List.of(user(null, "Lopez"))))));
		assertTrue(dao.getUsersLDAPByCredentials(new ArrayList<>(List.of(user("nobody", "Nobody")))).isEmpty());
	}

	@Test
	void usersByRoleCompleteLdapUsersFromTheDirectory() {
		// With a directory set, jperez's ROLE_A row is kept and completed from the directory, so
		// the email is filled; ume1 still comes from its database row.
		List<User> users = dao.getUsersByRole("ROLE_A");
		assertEquals(List.of("jperez", "ume1"), accounts(users));
		assertEquals("jperez@corp.example", users.get(0).getGenInf().getEmail());
		assertEquals("Ana", users.get(1).getGenInf().getName());
	}

	@Test
	void usersByGroupCompleteLdapUsersFromTheDirectory() {
		List<User> users = dao.getUsersByGroup("GRP_A");
		assertEquals(List.of("jperez", "ume1"), accounts(users));
		assertEquals("Perez", users.get(0).getGenInf().getLastName());
	}

	@Test
	void userInfoFromTheDirectoryFirst() {
		// The directory is asked first: jperez's info comes back with an empty language, not null.
		// ume1 is still found, with the last name Diaz from its database row.
		UserGenInfo info = dao.getUserInfo("jperez");
		assertEquals("Juan", info.getName());
		assertEquals("jperez@corp.example", info.getEmail());
		assertEquals("", info.getLanguage());
		assertEquals("Diaz", dao.getUserInfo("ume1").getLastName());
	}
}
