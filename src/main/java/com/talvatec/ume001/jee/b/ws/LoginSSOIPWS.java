/*
 * Declares the single SOAP operation of the login web service: getUser sends one string and
 * returns a User. UMEUser calls it through a JAX-WS proxy, passing the ENCSESSIONUID cookie value.
 */
package com.talvatec.ume001.jee.b.ws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * This namespace has to match the one in the WSDL and in package-info, or requests and replies use
 * the wrong elements.
 */
@WebService(targetNamespace = "http://ws.b.jee.ume001.gmodelo.com/", name = "LoginSSOIPWS")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface LoginSSOIPWS {


    /**
     *
     * @param value
     * @return
     *     returns com.talvatec.ume001.jee.b.ws.User
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getUser", targetNamespace = "http://ws.b.jee.ume001.gmodelo.com/", className = "com.gmodelo.ume001.jee.b.ws.GetUser")
    @ResponseWrapper(localName = "getUserResponse", targetNamespace = "http://ws.b.jee.ume001.gmodelo.com/", className = "com.gmodelo.ume001.jee.b.ws.GetUserResponse")
    public User getUser(
        @WebParam(name = "value", targetNamespace = "")
        String value);

}
