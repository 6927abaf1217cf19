/**
 * Binds this package's JAXB types to the web service's XML namespace.
 */
@XmlSchema(namespace = "http://ws.b.jee.ume001.gmodelo.com/")
package com.talvatec.ume001.jee.b.ws;

import javax.xml.bind.annotation.XmlSchema;
