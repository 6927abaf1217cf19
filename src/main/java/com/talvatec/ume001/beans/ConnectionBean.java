/*
 * Plain holder of database connection settings with no logic of its own. The DAO tests build one
 * with only the DataSource name set and pass it to UMEdao's constructor, so the host, port,
 * database, user and password fields stay null there.
 */
package com.talvatec.ume001.beans;

public class ConnectionBean {

    protected String hostname;
    protected String port;
    protected String dbName;
    protected String user;
    protected String password;
    /**
     * JNDI name of a DataSource, such as jdbc/UME in the tests.
     */
    protected String datasource;

	public String getHostname() {
		return hostname;
	}
	public void setHostname(String value) {
		hostname = value;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String value) {
		port = value;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String value) {
		dbName = value;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String value) {
		user = value;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String value) {
		password = value;
	}
	public String getDatasource() {
		return datasource;
	}
	public void setDatasource(String value) {
		datasource = value;
	}
}
