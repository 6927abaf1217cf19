package com.talvatec.ume001.beans;

import com.talvatec.ume001.jee.b.ws.Entity;
import com.talvatec.ume001.jee.b.ws.UserAccInfo;
import com.talvatec.ume001.jee.b.ws.UserGenInfo;

/**
 * The DAO's user: unlike the web service's user, its parts exist as soon as the user does, and it
 * carries the company code (bukrs) read from the directory.
 */
public class User extends com.talvatec.ume001.jee.b.ws.User {

    /**
     * Company code from the directory; the directory test expects "1000" for jperez after sign-in.
     */
    protected String bukrs;

    public User() {
        entity = new Entity();
        genInf = new UserGenInfo();
        accInf = new UserAccInfo();
    }

	public String getBukrs() {
		return bukrs;
	}
	public void setBukrs(String value) {
		bukrs = value;
	}
}
