/*
 * Holds a user's general details (email, language, names) inside a User; JAXB fills the fields
 * directly.
 */
package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userGenInfo", propOrder = {
    "email",
    "language",
    "lastName",
    "name"
})
public class UserGenInfo {

    // Field names double as XML element names, and propOrder fixes their sequence in the message.
    protected String email;
    protected String language;
    protected String lastName;
    protected String name;
    
    public String getEmail() {
		return email;
	}
	public void setEmail(String value) {
		email = value;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String value) {
		language = value;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String value) {
		lastName = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String value) {
		name = value;
	}
}
