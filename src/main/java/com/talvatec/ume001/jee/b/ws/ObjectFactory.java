package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry of this package, named by LoginSSOIPWS. The JAX-WS runtime generates the getUser
 * request and response wrappers, so no element declarations are needed here.
 */
@XmlRegistry
public class ObjectFactory {
}
