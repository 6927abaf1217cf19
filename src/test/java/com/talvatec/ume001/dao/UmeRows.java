/*
 * Reloads fixed identities, user details and relations into the database behind the JNDI name
 * jdbc/UME, for the DAO tests and the example. reset must run where that name is bound, because it
 * looks the DataSource up through a new InitialContext. Rows are inserted by position, so each
 * call's values must follow the table's column order.
 */
package com.talvatec.ume001.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/** Puts the rows that the DAO tests and the example read into the UME database, through the JNDI DataSource. */
public class UmeRows {

	/**
	 * The DAO tests point the DAO at this same name, so the DAO and reset use one database.
	 */
	public static final String DATA_SOURCE = "jdbc/UME";

	public static void reset() throws Exception {
		try (Connection con = ((DataSource) new InitialContext().lookup(DATA_SOURCE)).getConnection()) {
			con.createStatement().execute("DELETE FROM identy");
			// Each identity row holds id, type, source, description and creator; jperez is the
			// only user whose source is LDAP.
			insert(con, "identy", "ume1", "USER", "UME", "Ana Diaz", "admin");
			insert(con, "identy", "ume2", "USER", "UME", "Luis Gomez", "admin");
			insert(con, "identy", "jperez", "USER", "LDAP", "Juan Perez", "admin");
			insert(con, "identy", "GRP_A", "GROUP", "UME", "Group A", "admin");
			insert(con, "identy", "GRP_B", "GROUP", "UME", "Group B", "admin");
			insert(con, "identy", "ROLE_A", "ROLE", "UME", "Role A", "admin");
			insert(con, "identy", "ROLE_B", "ROLE", "UME", "Role B", "admin");
			// Values are id, type, name, last name, email, language, password and then the three
			// account flags. ume2's 1, 0, 1 are read back as lockAcc 1 and passChangReq 1.
			insert(con, "user_info", "ume1", "USER", "Ana", "Diaz", "ana@corp.example", "ES", "pw-ume1", 0, 0, 0);
			insert(con, "user_info", "ume2", "USER", "Luis", "Gomez", "luis@corp.example", "EN", "pw-ume2", 1, 0, 1);
			// Each relation links an identity and its type to a target and its type: users to
			// roles and groups, and GRP_A to both roles.
			insert(con, "identy_rel", "ume1", "USER", "ROLE_A", "ROLE");
			insert(con, "identy_rel", "jperez", "USER", "ROLE_A", "ROLE");
			insert(con, "identy_rel", "ume2", "USER", "ROLE_B", "ROLE");
			insert(con, "identy_rel", "GRP_A", "GROUP", "ROLE_A", "ROLE");
			insert(con, "identy_rel", "GRP_A", "GROUP", "ROLE_B", "ROLE");
			insert(con, "identy_rel", "ume1", "USER", "GRP_A", "GROUP");
			insert(con, "identy_rel", "jperez", "USER", "GRP_A", "GROUP");
			insert(con, "identy_rel", "ume2", "USER", "GRP_B", "GROUP");
		}
	}

	private static void insert(Connection con, String table, Object... values) throws Exception {
		// One placeholder per value, so three values give ?,?,? in the SQL.
		String marks = String.join(",", Collections.nCopies(values.length, "?"));
		// Only the values are bound as parameters. The table name is joined into the SQL text and
		// comes only from the literals in reset.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
