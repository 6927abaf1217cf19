/*
 * Provides user, group and role lookups and account updates over two back ends: SQL Server stored
 * procedures reached through getConnection, and a directory reached over JNDI. Setters or the
 * ConnectionBean constructor fill in the connection and directory settings first, and every query
 * method reads them on each call. Each SQL method opens a connection into the shared con field,
 * runs one stored procedure, maps the result columns into User, Group, Role, Entity or UserGenInfo
 * beans, and closes the connection. The role and group membership queries send their LDAP-marked
 * rows through getUsersLDAP, so those users are rebuilt from the directory, and then append the
 * UME-marked rows as read. Directory results are mapped by cutting the "name: " prefix from each
 * attribute's string form.
 */
package com.talvatec.ume001.dao;

import com.talvatec.ume001.beans.ConnectionBean;
import com.talvatec.ume001.beans.Group;
import com.talvatec.ume001.beans.Role;
import com.talvatec.ume001.beans.User;
import com.talvatec.ume001.jee.b.ws.Entity;
import com.talvatec.ume001.jee.b.ws.UserGenInfo;

import configuration.utils.GenericInput;

import initializeServices.LDAPInitialization;
import initializeServices.ldapBean.LDAPBeanInput;
import initializeServices.ldapBean.LDAPBeanOutput;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * Holds one set of settings per instance and one open connection at a time in con, so an instance
 * is configured once and then used for any number of query calls.
 */
public class UMEdao {
	
	/**
	 * Set by each getConnection call and closed by the method that opened it; a later call
	 * replaces the reference.
	 */
	private Connection con = null;
	
	/**
	 * When host is null, getConnection ignores host, port, dbName, user and password and looks up
	 * dataSourceName through JNDI instead.
	 */
	private String host;
	private String port;
	private String dbName;
	private String user;
	private String password;
	
	/**
	 * Configuration handed to LDAPInitialization by getUsersLDAP; while it is null, getUsersLDAP
	 * returns an empty list without searching, which also removes LDAP-sourced users from
	 * getUsersByRole and getUsersByGroup.
	 */
	private String ldapBeanInput;
	private String dataSourceName;
	/**
	 * initialContextFactory, providerURL, securityAuthentication and securityPrincipal build the
	 * JNDI environment of checkUserLDAP and getUsersLDAPByCredentials; securityPrincipal is the
	 * prefix placed before a backslash and the account name.
	 */
	private String initialContextFactory;
	private String providerURL;
	private String securityAuthentication;
	private String securityPrincipal;
	/**
	 * Search root for all three directory searches, including getUsersLDAP, whose context comes
	 * from LDAPInitialization.
	 */
	private String searchBase;
	/**
	 * Service account and password that getUsersLDAPByCredentials binds with; checkUserLDAP binds
	 * as the checked user instead.
	 */
	private String ldapUser;
	private String ldapPassword;
	
	public UMEdao() {
	}
	
	/**
	 * Copies the settings without trimming, unlike setConnectionData, and leaves every LDAP
	 * setting null.
	 */
	public UMEdao(ConnectionBean connectionBean) {
		this.host = connectionBean.getHostname();
		this.port = connectionBean.getPort();
		this.dbName = connectionBean.getDbName();
		this.user = connectionBean.getUser();
		this.password = connectionBean.getPassword();
		this.dataSourceName = connectionBean.getDatasource();
	}
	
	private static Logger log = Logger.getLogger(UMEdao.class);

	/**
	 * Trims each value, so a null argument raises NullPointerException; after this call host is
	 * non-null and getConnection uses the JDBC URL.
	 */
	public void setConnectionData(String host, String port, String dbName, String user, String password){
		log.info("Setting the connection data for Query String.");
		this.host = host.trim();
		this.port = port.trim();
		this.dbName = dbName.trim();
		this.user = user.trim();
		this.password = password.trim();
	}
	
	public void setLDAPBeanInput(String ldapBeanInput){
		this.ldapBeanInput = ldapBeanInput;
	}
		
	public void setDataSourceName(String dataSourceName){
		this.dataSourceName = dataSourceName;
	}
	
	public void setLDAPInitialContecxtFactory(String initialContextFactory){
		this.initialContextFactory = initialContextFactory;
	}
	
	public void setLDAPProviderURL(String providerURL){
		this.providerURL = providerURL;
	}
	
	public void setLDAPSecurityAuthentication(String securityAuthentication){
		this.securityAuthentication = securityAuthentication;
	}
	
	public void setLDAPSecurityPrincipal(String securityPrincipal){
		this.securityPrincipal = securityPrincipal;
	}
	
	public void setLDAPUser(String ldapUser){
		this.ldapUser = ldapUser;
	}	
	
	public void setLDAPPassword(String password){
		this.ldapPassword = password;
	}
	
	public void setLDAPSearchBase(String searchBase){
		this.searchBase = searchBase;
	}
	
	/**
	 * Connects through the JDBC connection string when a host is set,
	 * otherwise through the configured JNDI DataSource. A failed connection is thrown as an SQLException.
	 */
	public Connection getConnection() throws SQLException {
		String connString = "jdbc:sqlserver://";
		connString += host;
		connString += (port==null) ? ":1433" : ":"+port;
		connString += ";";
		connString += "databaseName=" + dbName;
		
		if(host!=null){
			try {
				log.info("Trying to connect by Connection String.");
				// Loads the SQL Server driver class explicitly; any failure here or in the
				// connect, including a missing driver class, is wrapped in an SQLException.
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				con = DriverManager.getConnection(connString, user, password);
				log.info("Connection success...");
			} catch (Exception e) {
				log.error("Error while was trying to connect", e);
				throw new SQLException("Error while was trying to connect", e);
			}			
		} else {
			try {
				log.info("trying to connect by DataSource.");
				// dataSourceName must be a JNDI name bound to a DataSource; a lookup failure is
				// rethrown as SQLException so callers handle a single exception type.
				Context contextInitial = new InitialContext();
				DataSource ds = (DataSource) contextInitial.lookup(dataSourceName);
				con = ds.getConnection();
				log.info("Connection success...");
			} catch (NamingException e1) {
				log.error("Error while was trying to connect", e1);
				throw new SQLException("Error while was trying to connect", e1);
			} catch (SQLException e1) {
				log.error("Error while was trying to connect", e1);
				throw e1;
			}			
		}
			
		// The same connection is also kept in con so the caller's finally block can close it.
		return con;
	}
	
	/**
	 * Returns the users holding role identyId, LDAP users first and then UME users; rows with any
	 * other data source value are left out.
	 */
	public ArrayList<User>getUsersByRole(String identyId){
		ArrayList<User> lsUser = new ArrayList<User>();
		ArrayList<User> lsUserAux = new ArrayList<User>();
		CallableStatement cs;
		ResultSet rs;
		// Only the first parameter is set; the other two are passed as SQL NULL of type CHAR.
		String sp = "{call pr_cons_user_rol(?,?,?)}";
		try {
			log.info("trying to execute getUsersByRole(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setNull(2, java.sql.Types.CHAR);
			cs.setNull(3, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){
				User user = new User();
				// Columns are id, first name, last name and data source. A null name or last name
				// becomes "" through the caught NullPointerException, while a null id or data
				// source raises a NullPointerException that the SQLException handler does not
				// catch.
				user.getEntity().setIdentyId(rs.getString(1).trim());
				try {
					user.getGenInf().setName(rs.getString(2).trim());
				} catch (Exception e) {
					user.getGenInf().setName("");
				}							
				try {
					user.getGenInf().setLastName(rs.getString(3).trim());					
				} catch (Exception e) {
					user.getGenInf().setLastName("");
				}
				user.getEntity().setDataSource(rs.getString(4).trim());					
				lsUser.add(user);
			}
			// Warnings raised by the procedure are logged one per chain link and do not stop the
			// method.
			SQLWarning warning = cs.getWarnings();
			while (warning!=null){
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			
			// LDAP users are completed from the directory, UME users are kept as read
			for (int i = 0; i < lsUser.size(); i++) {
				if(lsUser.get(i).getEntity().getDataSource().trim().equals("LDAP")){
					lsUserAux.add(lsUser.get(i));
				}
			}
			
			try {
				// lsUserAux is replaced by the directory's results, from one search per LDAP row
				// built from that row's fields, so these users carry directory values rather than
				// database ones; an LDAP row with no directory match is not returned.
				lsUserAux = this.getUsersLDAP(lsUserAux);
			} catch (NamingException e) {
				e.printStackTrace();
			}
			
			// UME rows are appended after the LDAP results, so the returned order is not the
			// database order.
			for (int i = 0; i < lsUser.size(); i++) {
				if(lsUser.get(i).getEntity().getDataSource().trim().equals("UME")){
					lsUserAux.add(lsUser.get(i));
				}
			}
						
			rs.close();
			cs.close();			
			log.info("getUsersByRole(String identyId) successfully executed.");			
		} catch (SQLException e) {
			log.error("Error while trying to execute getUsersByRole(String identyId, String dataSource).",e);
		} finally {
			try {
				// Closes whatever con holds; any failure, including a null con when the connection
				// could not be opened, is ignored.
				con.close();												
			} catch (Exception e) {
			}
		}			
		// When the connection or query fails with an SQLException this is the empty list; the
		// failure is only logged.
		return lsUserAux;
	}
	
	/**
	 * Groups assigned to role identyId, read from the columns group id, description and data
	 * source; all three are trimmed, so each must be non-null.
	 */
	public ArrayList<Group> getGroupsByRole(String identyId){
		ArrayList<Group> lsGroup = new ArrayList<Group>();
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_group_rol (?,?,?)}";
		try {
			log.info("trying to execute getGroupsByRole(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setNull(2, java.sql.Types.CHAR);
			cs.setNull(3, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){
				Group group = new Group();
				group.setGroupId(rs.getString(1).trim());
				group.setDescription(rs.getString(2).trim());
				group.setDataSource(rs.getString(3).trim());
				lsGroup.add(group);
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			rs.close();
			cs.close();
			log.info("getGroupsByRole(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getGroupsByRole(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}	
		}
		// An SQLException leaves the list empty or partly filled and is logged rather than thrown.
		return lsGroup;
	}
	
	/**
	 * Roles of user identyId, read from role id, description and data source, with the same two
	 * trailing NULL parameters and the same error handling as getGroupsByRole.
	 */
	public ArrayList<Role> getUserRoles(String identyId){
		ArrayList<Role> lsRoles = new ArrayList<Role>();
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_roles_user (?,?,?)}";
		try {
			log.info("trying to execute getUserRoles(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setNull(2, java.sql.Types.CHAR);
			cs.setNull(3, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){				
				Role rol = new Role();
				rol.setRolId(rs.getString(1).trim());
				rol.setDescription(rs.getString(2).trim());
				rol.setDataSource(rs.getString(3).trim());
				lsRoles.add(rol);				
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			rs.close();
			cs.close();
			log.info("getUserRoles(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getUserRoles(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}			
		return lsRoles;
	}
	
	/**
	 * Groups the user identyId belongs to directly; the second parameter fixes the identity type
	 * to "USER" and the last two are SQL NULL.
	 */
	public ArrayList<Group> getGroupsUser(String identyId){
		ArrayList<Group> lsGroup = new ArrayList<Group>();
		CallableStatement cs;
		ResultSet rs;
		String id_type = "USER";
		String sp = "{call pr_cons_ent_direct_grp (?,?,?,?)}";
		try {
			log.info("trying to execute getGroupsUser(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setString(2, id_type);
			cs.setNull(3, java.sql.Types.CHAR);
			cs.setNull(4, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){				
				Group group = new Group();
				group.setGroupId(rs.getString(1).trim());
				group.setDescription(rs.getString(2).trim());
				group.setDataSource(rs.getString(3).trim());
				lsGroup.add(group);				
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			rs.close();
			cs.close();
			log.info("getGroupsUser(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getGroupsUser(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}			
		return lsGroup;
	}

	/**
	 * Roles assigned to group identyId, mapped the same way as in getUserRoles.
	 */
	public ArrayList<Role> getGroupRoles(String identyId){
		ArrayList<Role> lsRoles = new ArrayList<Role>();
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_roles_group(?,?,?)}";
		try {
			log.info("trying to execute getGroupRoles(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setNull(2, java.sql.Types.CHAR);
			cs.setNull(3, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){				
				Role rol = new Role();
				rol.setRolId(rs.getString(1).trim());
				rol.setDescription(rs.getString(2).trim());
				rol.setDataSource(rs.getString(3).trim());
				lsRoles.add(rol);				
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			rs.close();
			cs.close();
			log.info("getGroupRoles(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getGroupRoles(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}			
		return lsRoles;
	}
	
	/**
	 * Members of group identyId, with the same column layout and the same LDAP-then-UME merge as
	 * getUsersByRole.
	 */
	public ArrayList<User> getUsersByGroup(String identyId){
		ArrayList<User> lsUser = new ArrayList<User>();
		ArrayList<User> lsUserAux = new ArrayList<User>();
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_usr_grp (?,?,?)}";
		try {
			log.info("trying to execute getUsersByGroup(String identyId).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, identyId.trim());
			cs.setNull(2, java.sql.Types.CHAR);
			cs.setNull(3, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()){
				User usr = new User();
				usr.getEntity().setIdentyId(rs.getString(1).trim());
				try {
					usr.getGenInf().setName(rs.getString(2).trim());
				} catch (Exception e) {
					usr.getGenInf().setName("");
				}			 
				try {
					usr.getGenInf().setLastName(rs.getString(3).trim());					
				} catch (Exception e) {
					usr.getGenInf().setLastName("");
				}
				usr.getEntity().setDataSource(rs.getString(4).trim());
				lsUser.add(usr);
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			
			// LDAP users are completed from the directory, UME users are kept as read
			for (int i = 0; i < lsUser.size(); i++) {
				if(lsUser.get(i).getEntity().getDataSource().trim().equals("LDAP")){
					lsUserAux.add(lsUser.get(i));
				}
			}
			
			try {
				// Only LDAP-marked members reach the directory search; if ldapBeanInput is unset
				// they are all dropped and only the UME members are returned.
				lsUserAux = this.getUsersLDAP(lsUserAux);
			} catch (NamingException e) {
				e.printStackTrace();
			}
			
			for (int i = 0; i < lsUser.size(); i++) {
				if(lsUser.get(i).getEntity().getDataSource().trim().equals("UME")){
					lsUserAux.add(lsUser.get(i));
				}
			}
			
			rs.close();
			cs.close();
			log.info("getUsersByGroup(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getUsersByGroup(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}			
		return lsUserAux;
	}
	
	/**
	 * Returns general info for userId from the directory first and from the database only when the
	 * directory finds nobody; returns null when neither finds the user.
	 */
	public UserGenInfo getUserInfo(String userId) {
		UserGenInfo genInfo = null;
		ResultSet rs;
		CallableStatement cs;
		String id_type = "USER";
		String sp = "{call pr_cons_gen_user_info_exact (?,?,?)}";
		
		log.info("Loocking user on LDAP.");
		ArrayList<User> lsUser = new ArrayList<User>();
		User user = new User();
		// Every "*" is removed before both lookups, so "ad*m" is searched as "adm" rather than as
		// a wildcard pattern.
		user.getEntity().setIdentyId(userId.replace("*", ""));
		lsUser.add(user);
		
		try {
			lsUser = this.getUsersLDAP(lsUser);
		} catch (NamingException e) {
			log.error("Error while trying to execute UserGenInfo getUsersLDAP(user).",e);
		}
		
		// Only the first directory match is used, and its language, which getUsersLDAP always sets
		// to "SPANISH", is replaced by "".
		if (lsUser.size()>0) {
			genInfo = lsUser.get(0).getGenInf();
			genInfo.setLanguage("");
		} else {
			
			try {
				log.info("Trying to execute getUserInfo(String userId).");
				cs = getConnection().prepareCall(sp);
				// Columns 5 to 8 hold name, last name, email and language, the same layout read by
				// getUsersUMEPerfectmatch; only the first row is used.
				cs.setString(1, userId.replace("*", ""));
				cs.setString(2, id_type);
				cs.setNull(3, java.sql.Types.CHAR);
				rs = cs.executeQuery();
				if (rs.next()) {
					genInfo = new UserGenInfo();
					genInfo.setName(rs.getString(5).trim());
					genInfo.setLastName(rs.getString(6).trim());
					genInfo.setEmail(rs.getString(7).trim());
					genInfo.setLanguage(rs.getString(8).trim());
				}
				rs.close();
				cs.close();
				log.info("UserGenInfo getUserInfo(String userId) successfully executed.");
			} catch (SQLException e) {
				log.error("Error while trying to execute UserGenInfo getUserInfo(String userId).",e);
			} finally {
				try {
					con.close();												
				} catch (Exception e) {
					log.error("Error while trying to close connection.",e);
				}
			}
		}

		return genInfo;
	}
	
	/**
	 * Authenticates by binding as the user and then reads that user's entry. A wrong password
	 * makes the InitialDirContext constructor throw a NamingException that reaches the caller; a
	 * successful bind with no matching entry returns null, and when several entries match, the
	 * last one wins.
	 */
	public User checkUserLDAP(User user) throws NamingException{
		User usr = null;
		// a simple bind with an empty password is an unauthenticated bind, which the directory may accept
		if (user.getAccInf().getPassword().trim().isEmpty()) {
			throw new AuthenticationException("Empty password");
		}
		Hashtable<String, String> ldapEnv = new Hashtable<String, String>(11);
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		ldapEnv.put(Context.PROVIDER_URL, providerURL);
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
		ldapEnv.put(Context.SECURITY_PRINCIPAL, securityPrincipal+"\\"+user.getEntity().getIdentyId().trim());
		ldapEnv.put(Context.SECURITY_CREDENTIALS, user.getAccInf().getPassword().trim());
		DirContext ldapContext = new InitialDirContext(ldapEnv);
		
		SearchControls searchCtls = new SearchControls();
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// {0} is filled from the argument array, which JNDI escapes itself, so the id does not
		// pass through escapeFilterValue here.
		String searchFilter = "(&(objectClass=user)(samaccountname={0}))";
		
		NamingEnumeration<SearchResult> answer = ldapContext.search(searchBase, searchFilter,
				new Object[] { user.getEntity().getIdentyId().trim() }, searchCtls);
		while(answer.hasMoreElements()){
			SearchResult sr = answer.next();
			Attributes attrs = sr.getAttributes();
			usr = new User();
			
			// Attribute.toString() is "name: value"; the substrings drop that prefix
			try {
				String identyId = attrs.get("samAccountName").toString();
				// 16 is the length of "samAccountName: "; the attribute ID the server returns has
				// the same length whatever its casing.
				identyId = identyId.substring(16);
				usr.getEntity().setIdentyId(identyId);				
			} catch (Exception e) {
				usr.getEntity().setIdentyId("");
			}
			
			usr.getEntity().setDataSource("LDAP");
			usr.getEntity().setIdType("USER");
			
			try {
				String name = attrs.get("givenName").toString();
				// The offsets 11, 4 and 6 below are the lengths of "givenName: ", "sn: " and
				// "mail: "; a missing attribute makes get return null, and the resulting
				// NullPointerException sets "".
				name = name.substring(11);
				usr.getGenInf().setName(name);
			} catch (Exception e) {
				usr.getGenInf().setName("");
			}
				
			try {
				String lastname = attrs.get("sn").toString();
				lastname = lastname.substring(4);
				usr.getGenInf().setLastName(lastname);
			} catch (Exception e) {
				usr.getGenInf().setLastName("");
			}
			try {
				String mail = attrs.get("mail").toString();
				mail = mail.substring(6);
				usr.getGenInf().setEmail(mail);
			} catch (Exception e) {
				usr.getGenInf().setEmail("");
			}					
			try {
				String isLock = attrs.get("lockoutTime").toString();
				// 13 is the length of "lockoutTime: ". A value of "0" leaves one character and
				// means unlocked; any longer value, such as a lockout timestamp, sets lockAcc to
				// 1, and a missing attribute means 0.
				isLock = isLock.substring(13).trim();
				if (isLock.length()>1) {
					usr.getAccInf().setLockAcc((byte)1);
				} else {
					usr.getAccInf().setLockAcc((byte)0);
				}
				isLock = isLock.substring(13);	
			} catch (Exception e) {
				usr.getAccInf().setLockAcc((byte)0);
			}
			try {
				String bukrs = attrs.get("departmentnumber").toString();
				// 18 is the length of "departmentnumber: "; among the directory methods, only this
				// one fills bukrs.
				bukrs = bukrs.substring(18);
				usr.setBukrs(bukrs);
			} catch (Exception e) {
				usr.setBukrs("");
			}				
			// The returned user carries this placeholder instead of the password, and its language
			// is fixed to "SPANISH".
			usr.getAccInf().setPassword("passwordhidden");
			usr.getGenInf().setLanguage("SPANISH");
		}
		ldapContext.close();		
		
		return usr;
	}
	
	/**
	 * Rebuilds users from the directory with one subtree search per input user, combining that
	 * user's set fields with AND, and returns every entry found across all searches; an entry
	 * matched by two inputs appears twice.
	 */
	public ArrayList<User> getUsersLDAP(ArrayList<User> pLsUsers) throws NamingException{
		ArrayList<User> lsUsers = new ArrayList<User>();
		
		// Without a configured ldapBeanInput, no directory is contacted.
		if (ldapBeanInput == null) {
			return lsUsers;
		}
					
		try {
			// The directory context comes from LDAPInitialization rather than from this object's
			// JNDI fields, but the search still uses this object's searchBase.
			GenericInput<LDAPBeanOutput> ldap = new LDAPInitialization().LDAPInit(new LDAPBeanInput(ldapBeanInput,false));
			DirContext ldapContext = ldap.getGenericInput().getLdap();
			
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filterAdds = "";
			
			for (User user : pLsUsers) {
				filterAdds = "";
				// A null id matches any account, so only the other fields narrow the search.
				if(user.getEntity().getIdentyId() == null){
					filterAdds += "(samaccountname=*)";
				} else {
					filterAdds += "(samaccountname="+escapeFilterValue(user.getEntity().getIdentyId())+")";
				}
				// Blank names are skipped. Example: id "u1" and name "A" give
				// "(&(objectClass=user)(samaccountname=u1)(givenName=A))".
				if (user.getGenInf().getName() != null && user.getGenInf().getName().trim().length() > 0) {
					filterAdds += "(givenName="+escapeFilterValue(user.getGenInf().getName())+")";
				}
				if (user.getGenInf().getLastName() != null && user.getGenInf().getLastName().trim().length() > 0) {
					filterAdds += "(sn="+escapeFilterValue(user.getGenInf().getLastName())+")";
				}
				if (user.getGenInf().getEmail() != null) {
					filterAdds += "(mail="+escapeFilterValue(user.getGenInf().getEmail())+")";
				}
				// Each lock flag adds a lockoutTime=1 test only when it is 1; a 0 adds nothing.
				if (user.getAccInf().getLockAcc() == 1) {
					filterAdds += "(lockoutTime="+user.getAccInf().getLockAcc()+")";
				}
				if (user.getAccInf().getLockPass() == 1) {
					filterAdds += "(lockoutTime="+user.getAccInf().getLockPass()+")";
				}				
				String searchFilter = "(&(objectClass=user)"+filterAdds+")";
				// This uses the plain filter-string form, so every value taken from the input user
				// passes through escapeFilterValue above.
				NamingEnumeration<SearchResult> answer = ldapContext.search(searchBase, searchFilter, searchCtls);
				
				while(answer.hasMoreElements()){
					SearchResult sr = answer.next();
					Attributes attrs = sr.getAttributes();
					User usr = new User();
					
					try {
						String identyId = attrs.get("samAccountName").toString();
						identyId = identyId.substring(16);
						usr.getEntity().setIdentyId(identyId);
					} catch (Exception e) {
						usr.getEntity().setIdentyId("");
					}
					usr.getEntity().setDataSource("LDAP");
					usr.getEntity().setIdType("USER");
					
					try {
						String name = attrs.get("givenName").toString();
						name = name.substring(11);
						usr.getGenInf().setName(name);
					} catch (Exception e) {
						usr.getGenInf().setName("");
					}		
					
					try {
						String lastname = attrs.get("sn").toString();
						lastname = lastname.substring(4);
						usr.getGenInf().setLastName(lastname);
					} catch (Exception e) {
						usr.getGenInf().setLastName("");
					}					
					
					try {
						String mail = attrs.get("mail").toString();
						mail = mail.substring(6);
						usr.getGenInf().setEmail(mail);
					} catch (Exception e) {
						usr.getGenInf().setEmail("");
					}					
					
					try {
						String isLock = attrs.get("lockoutTime").toString();
						isLock = isLock.substring(13).trim();
						if (isLock.length()>1) {
							usr.getAccInf().setLockAcc((byte)1);
						} else {
							usr.getAccInf().setLockAcc((byte)0);
						}
						isLock = isLock.substring(13);	
					} catch (Exception e) {
						usr.getAccInf().setLockAcc((byte)0);
					}
					
					usr.getAccInf().setPassword("passwordhidden");
					usr.getGenInf().setLanguage("SPANISH");
					lsUsers.add(usr);
				}				
			}
			// Any exception, including one from a search partway through the loop, is logged and
			// the users found so far are returned; no NamingException leaves this try, despite the
			// throws clause.
			ldapContext.close();		
		} catch (Exception e1) {
			log.error("Error while trying to execute getUsersLDAP(ArrayList<User> pLsUsers).",e1);
		}
		
		return lsUsers;
	}
	
	/**
	 * Searches with this object's service account, one search per input user, combining that
	 * user's set fields with OR, and returns all entries found. The bind happens before the try,
	 * so a failed bind throws NamingException to the caller; later failures are logged and the
	 * partial list is returned.
	 */
	public ArrayList<User> getUsersLDAPByCredentials(ArrayList<User> pLsUsers) throws NamingException{
		
		Hashtable<String, String> ldapEnv = new Hashtable<String, String>(11);
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		ldapEnv.put(Context.PROVIDER_URL, providerURL);
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
		ldapEnv.put(Context.SECURITY_PRINCIPAL, securityPrincipal+"\\"+ldapUser);
		ldapEnv.put(Context.SECURITY_CREDENTIALS, ldapPassword);
		DirContext ldapContext = new InitialDirContext(ldapEnv);
		
		ArrayList<User> lsUsers = new ArrayList<User>();
		
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filterAdds = "";
			
			for (User user : pLsUsers) {
				filterAdds = "";
				if(user.getEntity().getIdentyId() != null){
					filterAdds += "(samaccountname="+escapeFilterValue(user.getEntity().getIdentyId())+")";
				}
				if (user.getGenInf().getName() != null && user.getGenInf().getName().trim().length() > 0) {
					// Unlike getUsersLDAP, the first name is matched against the name attribute,
					// not givenName.
					filterAdds += "(name="+escapeFilterValue(user.getGenInf().getName())+")";
				}
				if (user.getGenInf().getLastName() != null && user.getGenInf().getLastName().trim().length() > 0) {
					filterAdds += "(sn="+escapeFilterValue(user.getGenInf().getLastName())+")";
				}
				if (user.getGenInf().getEmail() != null) {
					filterAdds += "(mail="+escapeFilterValue(user.getGenInf().getEmail())+")";
				}
				if (user.getAccInf().getLockAcc() == 1) {
					filterAdds += "(lockoutTime="+user.getAccInf().getLockAcc()+")";
				}
				if (user.getAccInf().getLockPass() == 1) {
					filterAdds += "(lockoutTime="+user.getAccInf().getLockPass()+")";
				}				
				// any of the given criteria matches; with none given, every user does
				String searchFilter = "(&(objectClass=user)(|"+(filterAdds.isEmpty() ? "(samaccountname=*)" : filterAdds)+"))";
				
				// Example: id "u1" and last name "B" give
				// "(&(objectClass=user)(|(samaccountname=u1)(sn=B)))". The filter is printed to
				// standard output.
				System.out.println(searchFilter);
				NamingEnumeration<SearchResult> answer = ldapContext.search(searchBase, searchFilter, searchCtls);
				
				while(answer.hasMoreElements()){
					SearchResult sr = answer.next();
					Attributes attrs = sr.getAttributes();
					User usr = new User();
					
					try {
						String identyId = attrs.get("samAccountName").toString();
						identyId = identyId.substring(16);
						usr.getEntity().setIdentyId(identyId);
					} catch (Exception e) {
						usr.getEntity().setIdentyId("");
					}
					usr.getEntity().setDataSource("LDAP");
					usr.getEntity().setIdType("USER");
					
					try {
						String name = attrs.get("givenName").toString();
						name = name.substring(11);
						usr.getGenInf().setName(name);
					} catch (Exception e) {
						usr.getGenInf().setName("");
					}
					
					try {
						String lastname = attrs.get("sn").toString();
						lastname = lastname.substring(4);
						usr.getGenInf().setLastName(lastname);
					} catch (Exception e) {
						usr.getGenInf().setLastName("");
					}					
					
					try {
						String mail = attrs.get("mail").toString();
						mail = mail.substring(6);
						usr.getGenInf().setEmail(mail);
					} catch (Exception e) {
						usr.getGenInf().setEmail("");
					}
					
					try {
						String isLock = attrs.get("lockoutTime").toString();
						isLock = isLock.substring(13).trim();
						if (isLock.length()>1) {
							usr.getAccInf().setLockAcc((byte)1);
						} else {
							usr.getAccInf().setLockAcc((byte)0);
						}
						isLock = isLock.substring(13);	
					} catch (Exception e) {
						usr.getAccInf().setLockAcc((byte)0);
					}					
					usr.getAccInf().setPassword("passwordhidden");
					usr.getGenInf().setLanguage("SPANISH");
					lsUsers.add(usr);
				}				
			}
			ldapContext.close();		
		} catch (Exception e1) {
			log.error("Error while trying to execute getUsersLDAP(ArrayList<User> pLsUsers).",e1);
		}
		
		return lsUsers;
	}
			
	/**
	 * Lists UME groups whose ids match the id pattern of entity. The caller's entity is changed in
	 * place, so it keeps the converted id, with "adm*" becoming "adm%"; a null id raises
	 * NullPointerException before any connection is opened.
	 */
	public ArrayList<Entity> getUMEGroups(Entity entity){
		ArrayList<Entity> lsEntity = new ArrayList<Entity>();
		CallableStatement cs;
		ResultSet rs;
		String ID_TYPE = "GROUP";
		String DATA_SOURCE = "UME";
		String sp = "{call pr_cons_identies (?,?,?,?)}";		
		
		// "*" wildcard becomes the SQL "%" wildcard
		entity.setIdentyId(entity.getIdentyId().replace("*","%"));
		
		try {
			log.info("trying to execute getUMEGroups(String identyId).");
			cs = getConnection().prepareCall(sp);
			// The identity type and data source are fixed to GROUP and UME; rows map to id, type,
			// data source and description.
			cs.setString(1, entity.getIdentyId());
			cs.setString(2, ID_TYPE);
			cs.setString(3, DATA_SOURCE);
			cs.setNull(4, java.sql.Types.CHAR);
			rs = cs.executeQuery();
			while (rs.next()) {
				Entity ent = new Entity();
				ent.setIdentyId(rs.getString(1).trim());
				ent.setIdType(rs.getString(2).trim());
				ent.setDataSource(rs.getString(3).trim());
				ent.setDescription(rs.getString(4).trim());
				lsEntity.add(ent);
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			
			rs.close();
			cs.close();
			log.info("getUsersByGroup(String identyId) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute getUsersByGroup(String identyId).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}					
		return lsEntity;
	}	
	
	/**
	 * Checks a UME login by passing the id and password to the procedure, which decides whether
	 * they match; returns null when no row comes back and the last row when several do.
	 */
	public User checkUserUME(User user){
		User usr = null;
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_user (?,?)}";
		try {
			log.info("trying to execute checkUserUME(User user).");
			cs = getConnection().prepareCall(sp);
			cs.setString(1, user.getEntity().getIdentyId());
			cs.setString(2, user.getAccInf().getPassword());
			rs = cs.executeQuery();
			while (rs.next()){
				usr = new User();
				usr.getEntity().setIdentyId(rs.getString(1).trim());
				usr.getEntity().setIdType(rs.getString(2).trim());
				usr.getEntity().setDataSource(rs.getString(3).trim());
				usr.getEntity().setDescription(rs.getString(4).trim());
				usr.getGenInf().setName(rs.getString(5).trim());
				usr.getGenInf().setLastName(rs.getString(6).trim());
				usr.getGenInf().setEmail(rs.getString(7).trim());
				usr.getGenInf().setLanguage(rs.getString(8).trim());
				// The stored password is copied untrimmed; the three flag columns are read as
				// bytes, where SQL NULL gives 0.
				usr.getAccInf().setPassword(rs.getString(9));
				usr.getAccInf().setLockAcc(rs.getByte(10));
				usr.getAccInf().setLockPass(rs.getByte(11));
				usr.getAccInf().setPassChangReq(rs.getByte(12));
				usr.getEntity().setCreatedBy(rs.getString(13).trim());
			}
			SQLWarning warning = cs.getWarnings();
			while (warning != null) {
				log.warn(warning.getMessage());
				warning = warning.getNextWarning();
			}
			rs.close();
			cs.close();
			log.info("checkUserUME(User user) successfully executed.");
		} catch (SQLException e) {
			log.error("Error while trying to execute checkUserUME(User user).",e);
		} finally {
			try {
				con.close();												
			} catch (Exception e) {
			}
		}
		return usr;
	}
		
	/**
	 * Looks up one user by exact id, type and data source and returns the first row, or null;
	 * SQLExceptions propagate to the caller.
	 */
	public User getUsersUMEPerfectmatch(Entity entity) throws SQLException{
		User usr = null;
		CallableStatement cs;
		ResultSet rs;
		con = this.getConnection();
		String sp = "{call pr_cons_gen_user_info_exact (?,?,?)}";
		cs = con.prepareCall(sp);
		cs.setString(1, entity.getIdentyId());
		cs.setString(2, entity.getIdType());
		cs.setString(3, entity.getDataSource());		
		rs = cs.executeQuery();
		if (rs.next()){
			usr = new User();
			usr.getEntity().setIdentyId(rs.getString(1).trim());
			usr.getEntity().setIdType(rs.getString(2).trim());
			usr.getEntity().setDataSource(rs.getString(3).trim());
			usr.getEntity().setDescription(rs.getString(4).trim());
			usr.getGenInf().setName(rs.getString(5).trim());
			usr.getGenInf().setLastName(rs.getString(6).trim());
			usr.getGenInf().setEmail(rs.getString(7).trim());
			usr.getGenInf().setLanguage(rs.getString(8).trim());
			usr.getAccInf().setPassword(rs.getString(9));
			usr.getAccInf().setLockAcc(rs.getByte(10));
			usr.getAccInf().setLockPass(rs.getByte(11));
			usr.getAccInf().setPassChangReq(rs.getByte(12));
			usr.getEntity().setCreatedBy(rs.getString(13).trim());				
		}
		rs.close();
		cs.close();
		con.close();
		return usr;
	}
	
	/**
	 * Writes general info for the user's id and type, with createdBy as the last argument; errors
	 * propagate as SQLException.
	 */
	public void updateUserGenInfo(User user) throws SQLException{
		con = this.getConnection();
		CallableStatement cs;
		String sp = "{call pr_updt_gen_user_info (?,?,?,?,?,?,?)}";
		cs = con.prepareCall(sp);
		cs.setString(1, user.getEntity().getIdentyId());
		cs.setString(2, user.getEntity().getIdType());
		cs.setString(3, user.getGenInf().getName());
		cs.setString(4, user.getGenInf().getLastName());
		cs.setString(5, user.getGenInf().getEmail());
		cs.setString(6, user.getGenInf().getLanguage());
		cs.setString(7, user.getEntity().getCreatedBy());
		cs.executeUpdate();
		cs.close();
		con.close();			
	}
	
	/**
	 * Writes the account flags for the user; passChange goes in as its own argument next to the
	 * user's passChangReq flag, and the password is passed as the bean holds it.
	 */
	public void updatetUserAccInfo(User user, byte passChange) throws SQLException{
		con = this.getConnection();
		CallableStatement cs;
		String sp = "{call pr_updt_acc_user_info (?,?,?,?,?,?,?,?)}";
		cs = con.prepareCall(sp);
		cs.setString(1, user.getEntity().getIdentyId());
		cs.setString(2, user.getEntity().getIdType());
		cs.setString(3, user.getAccInf().getPassword());
		cs.setByte(4, user.getAccInf().getLockAcc());
		cs.setByte(5, user.getAccInf().getLockPass());
		cs.setByte(6, user.getAccInf().getPassChangReq());			
		cs.setByte(7, passChange);
		cs.setString(8, user.getEntity().getCreatedBy());
		cs.executeUpdate();
		cs.close();
		con.close();
	}
	
	/**
	 * Exact-match counterpart of getUMEGroups: id, type and data source go in unchanged, with no
	 * wildcard conversion, and every row is returned. Warnings are printed to standard output
	 * instead of the log.
	 */
	public ArrayList<Entity> getEntitiesExactUME(Entity entity) throws SQLException{
		ArrayList<Entity> lsEntity = new ArrayList<Entity>();
		con = this.getConnection();
		CallableStatement cs;
		ResultSet rs;
		String sp = "{call pr_cons_identies_exact (?,?,?)}";		
		cs = con.prepareCall(sp);
		cs.setString(1, entity.getIdentyId());
		cs.setString(2, entity.getIdType());
		cs.setString(3, entity.getDataSource());
		rs = cs.executeQuery();
		while (rs.next()) {
			Entity ent = new Entity();
			ent.setIdentyId(rs.getString(1).trim());
			ent.setIdType(rs.getString(2).trim());
			ent.setDataSource(rs.getString(3).trim());
			ent.setDescription(rs.getString(4).trim());
			lsEntity.add(ent);
		}	
		SQLWarning warning = cs.getWarnings();
		while (warning!=null) {
			System.out.println(warning.getMessage());
			warning = warning.getNextWarning();
		}
		
		rs.close();
		cs.close();
		con.close();
		return lsEntity;
	}
	
	// Escapes RFC 4515 special characters in a filter value; "*" is kept as the wildcard
	private static String escapeFilterValue(String value) {
		// Each input character is handled once, so a backslash is not escaped twice. Example:
		// "a(b)*" becomes "a\28b\29*", keeping the wildcard.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
