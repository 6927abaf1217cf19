/*
 * JAX-WS client factory for the login web service. A constructor binds a WSDL location and service
 * name, and getLoginSSOIPWSPort then returns a proxy for LoginSSOIPWS. UMEUser passes the WSDL URL
 * from the settings file, so the built-in default location is only used by constructors taking no
 * URL.
 */
package com.talvatec.ume001.jee.b.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LoginSSOIPWSService", targetNamespace = "http://ws.b.jee.ume001.gmodelo.com/", wsdlLocation = "http://sso-server.example:8080/ume-ws/LoginSSOIPWS?wsdl")
public class LoginSSOIPWSService
    extends Service
{

    /**
     * Stays null when the built-in URL fails to parse; that failure is only logged, and
     * constructors without a URL then pass null.
     */
    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://ws.b.jee.ume001.gmodelo.com/", "LoginSSOIPWSService");
    /**
     * Port name handed to getPort; together with SERVICE it must name entries present in the WSDL
     * being loaded.
     */
    public final static QName LoginSSOIPWSPort = new QName("http://ws.b.jee.ume001.gmodelo.com/", "LoginSSOIPWSPort");

    static {
        URL url = null;
        try {
            url = new URL("http://sso-server.example:8080/ume-ws/LoginSSOIPWS?wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(LoginSSOIPWSService.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "http://sso-server.example:8080/ume-ws/LoginSSOIPWS?wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * Used by UMEUser; the WSDL is fetched from this URL when the service is built.
     */
    public LoginSSOIPWSService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public LoginSSOIPWSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LoginSSOIPWSService() {
        super(WSDL_LOCATION, SERVICE);
    }

    public LoginSSOIPWSService(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public LoginSSOIPWSService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public LoginSSOIPWSService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns LoginSSOIPWS
     */
    @WebEndpoint(name = "LoginSSOIPWSPort")
    public LoginSSOIPWS getLoginSSOIPWSPort() {
        // Each call on the returned proxy is a remote SOAP request.
        return super.getPort(LoginSSOIPWSPort, LoginSSOIPWS.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LoginSSOIPWS
     */
    @WebEndpoint(name = "LoginSSOIPWSPort")
    public LoginSSOIPWS getLoginSSOIPWSPort(WebServiceFeature... features) {
        return super.getPort(LoginSSOIPWSPort, LoginSSOIPWS.class, features);
    }

}
