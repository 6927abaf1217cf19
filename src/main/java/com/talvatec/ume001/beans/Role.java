/*
 * Plain bean for a role read by the DAO: the role id, its description and the data source it is
 * tagged with, with no logic of its own.
 */
package com.talvatec.ume001.beans;

public class Role {

    protected String rolId;
    protected String description;
    protected String dataSource;

	public String getRolId() {
		return rolId;
	}
	public void setRolId(String value) {
		rolId = value;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		description = value;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String value) {
		dataSource = value;
	}
}
