// Stands in for the common part of the schema_300 answer types (infProt, infEvento, infInut): status, reason and protocol.
package br.com.swconsultoria.cte.schema_300;

import org.w3c.dom.Element;

public class InfRetorno extends NoXml {

    public InfRetorno(Element elemento) {
        super(elemento);
    }

    public String getCStat() {
        return texto("cStat");
    }

    public String getXMotivo() {
        return texto("xMotivo");
    }

    public String getNProt() {
        return texto("nProt");
    }
}
