// Stands in for the schema_300 class TRetEnviCTe (retEnviCte): the reply kept as read.
package br.com.swconsultoria.cte.schema_300.retEnviCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.NoXml;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "retEnviCte")
public class TRetEnviCTe extends ConteudoXml {

    public String getCStat() {
        return texto("cStat");
    }

    public String getXMotivo() {
        return texto("xMotivo");
    }

    public InfRec getInfRec() {
        // Without an infRec child this wraps null instead of returning null as the generated
        // getter does.
        return new InfRec(filho("infRec"));
    }

    public static class InfRec extends NoXml {

        public InfRec(Element e) {
            super(e);
        }

        public String getNRec() {
            return texto("nRec");
        }
    }
}
