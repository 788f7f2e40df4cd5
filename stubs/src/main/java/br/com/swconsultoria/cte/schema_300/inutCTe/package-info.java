// Stands in for the schema_300 package-info of inutCTe: CT-e namespace, qualified, no prefix.
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/cte"))
@XmlAccessorType(XmlAccessType.FIELD)
package br.com.swconsultoria.cte.schema_300.inutCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
