/*
 * Checks UMEdao's database reads and updates with no directory configured, against the rows that
 * setUp reloads through UmeRows before each test. Lookups of users, groups and roles are checked
 * for the ids they return and the order they return them in. A lookup that matches nothing is
 * expected to give an empty list or null, and not to throw.
 */
package com.talvatec.ume001.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvatec.ume001.beans.ConnectionBean;
import com.talvatec.ume001.beans.Group;
import com.talvatec.ume001.beans.Role;
import com.talvatec.ume001.beans.User;
import com.talvatec.ume001.jee.b.ws.Entity;
import com.talvatec.ume001.jee.b.ws.UserGenInfo;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The DAO as a caller sets it up with no directory: a ConnectionBean naming only the DataSource.
class UMEdaoDatabaseTest {

	UMEdao dao;

	/**
	 * The rows are reloaded before the DAO is built. The bean names only the DataSource, the one
	 * connection setting these tests give.
	 */
	@BeforeEach
	void setUp() throws Exception {
		UmeRows.reset();
		ConnectionBean bean = new ConnectionBean();
		bean.setDatasource(UmeRows.DATA_SOURCE);
		dao = new UMEdao(bean);
	}

	/**
	 * Maps each item to its id in list order, so the assertions compare order as well as content.
	 */
	static <T> List<String> ids(List<T> items, Function<T, String> id) {
		return items.stream().map(id).collect(Collectors.toList());
	}

	/**
	 * Builds the key for entity lookups. A null idType or dataSource is passed on as it is, so
	 * some tests can leave that part out.
	 */
	static Entity entity(String identyId, String idType, String dataSource) {
		Entity entity = new Entity();
		entity.setIdentyId(identyId);
		entity.setIdType(idType);
		entity.setDataSource(dataSource);
		return entity;
	}

	@Test
	void usersByRoleKeepUmeUsersAsRead() {
		// The role id has spaces around it and must still match ROLE_A.
		List<User> users = dao.getUsersByRole(" ROLE_A ");
		// identy_rel also gives ROLE_A to jperez, an LDAP user. With no directory set, only ume1
		// is expected; the directory test gets both.
		assertEquals(List.of("ume1"), ids(users, u -> u.getEntity().getIdentyId()));
		assertEquals("Ana", users.get(0).getGenInf().getName());
		assertEquals("Diaz", users.get(0).getGenInf().getLastName());
		assertEquals("UME", users.get(0).getEntity().getDataSource());
		assertTrue(dao.getUsersByRole("NO_ROLE").isEmpty());
	}

	@Test
	void groupsByRole() {
		List<Group> groups = dao.getGroupsByRole("ROLE_A");
		assertEquals(List.of("GRP_A"), ids(groups, Group::getGroupId));
		assertEquals("Group A", groups.get(0).getDescription());
		assertEquals("UME", groups.get(0).getDataSource());
		assertTrue(dao.getGroupsByRole("ROLE_NONE").isEmpty());
	}

	@Test
	void rolesOfUser() {
		// ume1's group GRP_A also holds ROLE_B, yet only ROLE_A is expected, so roles reached
		// through a group are not counted here.
		List<Role> roles = dao.getUserRoles("ume1");
		assertEquals(List.of("ROLE_A"), ids(roles, Role::getRolId));
		assertEquals("Role A", roles.get(0).getDescription());
		assertTrue(dao.getUserRoles("nobody").isEmpty());
		// A DataSource name with no JNDI binding must give an empty list rather than an exception.
		UMEdao unreachable = new UMEdao();
		unreachable.setDataSourceName("jdbc/Missing");
		assertTrue(unreachable.getUserRoles("ume1").isEmpty());
	}

	@Test
	void groupsOfUser() {
		assertEquals(List.of("GRP_B"), ids(dao.getGroupsUser("ume2"), Group::getGroupId));
		assertTrue(dao.getGroupsUser("nobody").isEmpty());
	}

	@Test
	void rolesOfGroup() {
		// GRP_A has two role rows and they must come back in the order ROLE_A, ROLE_B; GRP_B has
		// none.
		assertEquals(List.of("ROLE_A", "ROLE_B"), ids(dao.getGroupRoles("GRP_A"), Role::getRolId));
		assertTrue(dao.getGroupRoles("GRP_B").isEmpty());
	}

	@Test
	void usersOfGroupKeepUmeUsersAsRead() {
		List<User> users = dao.getUsersByGroup("GRP_B");
		assertEquals(List.of("ume2"), ids(users, u -> u.getEntity().getIdentyId()));
		assertEquals("Gomez", users.get(0).getGenInf().getLastName());
		assertTrue(dao.getUsersByGroup("GRP_NONE").isEmpty());
	}

	@Test
	void userInfoFromDatabaseWhenNoDirectoryHasIt() {
		// The trailing asterisk acts as a wildcard, so ume1* finds ume1's user_info row, including
		// its language ES.
		UserGenInfo info = dao.getUserInfo("ume1*");
		assertEquals("Ana", info.getName());
		assertEquals("ana@corp.example", info.getEmail());
		assertEquals("ES", info.getLanguage());
		assertNull(dao.getUserInfo("nobody"));
	}

	@Test
	void umeGroupsMatchWildcard() {
		// The asterisk matches any run of characters: GRP_* finds both groups and *_B finds only
		// GRP_B. ROLE* must find nothing even though ROLE_A and ROLE_B are identy rows, so only
		// GROUP rows are searched.
		assertEquals(List.of("GRP_A", "GRP_B"), ids(dao.getUMEGroups(entity("GRP_*", null, null)), Entity::getIdentyId));
		assertEquals(List.of("GRP_B"), ids(dao.getUMEGroups(entity("*_B", null, null)), Entity::getIdentyId));
		assertTrue(dao.getUMEGroups(entity("ROLE*", null, null)).isEmpty());
	}

	@Test
	void umeSignInNeedsMatchingPassword() {
		// ume2's row holds lockAcc 1 and passChangReq 1, and the signed-in user must carry both.
		// createdBy comes from the identy row.
		User user = new User();
		user.getEntity().setIdentyId("ume2");
		user.getAccInf().setPassword("pw-ume2");
		User signedIn = dao.checkUserUME(user);
		assertEquals("Luis", signedIn.getGenInf().getName());
		assertEquals("EN", signedIn.getGenInf().getLanguage());
		assertEquals(1, signedIn.getAccInf().getLockAcc());
		assertEquals(1, signedIn.getAccInf().getPassChangReq());
		assertEquals("admin", signedIn.getEntity().getCreatedBy());

		// ume1's password used for ume2 must give null, not an exception.
		user.getAccInf().setPassword("pw-ume1");
		assertNull(dao.checkUserUME(user));
	}

	@Test
	void exactUserLookup() throws Exception {
		// Id, type and source must all match, so the same id with source LDAP gives null.
		User user = dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "UME"));
		assertEquals("Ana Diaz", user.getEntity().getDescription());
		assertEquals("pw-ume1", user.getAccInf().getPassword());
		assertNull(dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "LDAP")));
	}

	@Test
	void updateGeneralInfo() throws Exception {
		User user = dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "UME"));
		user.getGenInf().setName("Ana Maria");
		user.getGenInf().setEmail("anamaria@corp.example");
		user.getEntity().setCreatedBy("editor");
		// Only the fields set above may change: the last name read back is still Diaz. createdBy
		// sits in the Entity and is written by the same call.
		dao.updateUserGenInfo(user);

		// A null dataSource in the key still finds the row.
		User read = dao.getUsersUMEPerfectmatch(entity("ume1", "USER", null));
		assertEquals("Ana Maria", read.getGenInf().getName());
		assertEquals("Diaz", read.getGenInf().getLastName());
		assertEquals("anamaria@corp.example", read.getGenInf().getEmail());
		assertEquals("editor", read.getEntity().getCreatedBy());
	}

	@Test
	void updateAccountInfoChangesPasswordOnlyOnPassChange() throws Exception {
		User user = dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "UME"));
		user.getAccInf().setPassword("pw-new");
		user.getAccInf().setLockPass((byte) 1);
		// With 0 as the second argument, lockPass is written but the password stays pw-ume1. With
		// 1, the new password is stored.
		dao.updatetUserAccInfo(user, (byte) 0);
		User read = dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "UME"));
		assertEquals("pw-ume1", read.getAccInf().getPassword());
		assertEquals(1, read.getAccInf().getLockPass());

		dao.updatetUserAccInfo(user, (byte) 1);
		assertEquals("pw-new", dao.getUsersUMEPerfectmatch(entity("ume1", "USER", "UME")).getAccInf().getPassword());
	}

	@Test
	void exactEntityLookup() throws Exception {
		// Matching is exact: GRP_ without a wildcard finds nothing, and neither does GRP_A under
		// type ROLE.
		List<Entity> found = dao.getEntitiesExactUME(entity("GRP_A", "GROUP", "UME"));
		assertEquals(List.of("GRP_A"), ids(found, Entity::getIdentyId));
		assertEquals("Group A", found.get(0).getDescription());
		assertTrue(dao.getEntitiesExactUME(entity("GRP_A", "ROLE", null)).isEmpty());
		assertTrue(dao.getEntitiesExactUME(entity("GRP_", "GROUP", "UME")).isEmpty());
	}
}
