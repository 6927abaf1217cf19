/*
 * Account flags and password of one user, bound to XML field by field in the order that propOrder
 * gives.
 */
package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound JAXB type. The names in propOrder must equal the field names and define the XML
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userAccInfo", propOrder = {
    "lockAcc",
    "lockPass",
    "passChangReq",
    "password"
})
public class UserAccInfo {

    // Flags are held as bytes; the tests store and compare only 0 and 1, such as lockAcc 1 for
    // ume2's database row and for mlopez in the directory.
    protected byte lockAcc;
    protected byte lockPass;
    protected byte passChangReq;
    // The DAO tests read this back from the user_info row and compare it as plain text, such as
    // pw-ume1.
    protected String password;

	public byte getLockAcc() {
		return lockAcc;
	}
	public void setLockAcc(byte value) {
		lockAcc = value;
	}
	public byte getLockPass() {
		return lockPass;
	}
	public void setLockPass(byte value) {
		lockPass = value;
	}
	public byte getPassChangReq() {
		return passChangReq;
	}
	public void setPassChangReq(byte value) {
		passChangReq = value;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String value) {
		password = value;
	}
}
