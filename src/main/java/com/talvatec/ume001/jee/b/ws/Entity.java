/*
 * Holds the entity part of a User returned by the login web service; JAXB reads and writes the
 * five fields directly and emits them in the listed order.
 */
package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entity", propOrder = {
    "createdBy",
    "dataSource",
    "description",
    "idType",
    "identyId"
})
public class Entity {

    // Each field name is its XML element name, since nothing renames it, so renaming a field
    // changes the expected message.
    protected String createdBy;
    protected String dataSource;
    protected String description;
    protected String idType;
    protected String identyId;
    
    public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String value) {
		createdBy = value;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String value) {
		dataSource = value;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		description = value;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdType(String value) {
		idType = value;
	}
	public String getIdentyId() {
		return identyId;
	}
	public void setIdentyId(String value) {
		identyId = value;
	}
}
