/*
 * Plain bean for a group as the DAO returns it: its id, its description and the source it is
 * tagged with, such as UME for the tests' rows.
 */
package com.talvatec.ume001.beans;

public class Group {

    protected String groupId;
    protected String description;
    protected String dataSource;

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String value) {
		groupId = value;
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
