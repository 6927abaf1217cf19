/*
 * Top-level reply of getUser, grouping account, entity and general details read by JAXB from the
 * response.
 */
package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user", propOrder = {
    "accInf",
    "entity",
    "genInf"
})
public class User {

    // A field stays null when its element is absent from the reply.
    protected UserAccInfo accInf;
    protected Entity entity;
    protected UserGenInfo genInf;
	public UserAccInfo getAccInf() {
		return accInf;
	}
	public void setAccInf(UserAccInfo value) {
		accInf = value;
	}
	public Entity getEntity() {
		return entity;
	}
	public void setEntity(Entity value) {
		entity = value;
	}
	public UserGenInfo getGenInf() {
		return genInf;
	}
	public void setGenInf(UserGenInfo value) {
		genInf = value;
	}
}
