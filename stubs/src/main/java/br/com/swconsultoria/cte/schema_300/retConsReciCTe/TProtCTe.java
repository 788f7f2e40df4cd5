// Stands in for the schema_300 class TProtCTe (protCTe): infProt and Signature kept as DOM.
package br.com.swconsultoria.cte.schema_300.retConsReciCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.InfRetorno;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "protCTe")
public class TProtCTe extends ConteudoXml {

    public InfProt getInfProt() {
        return new InfProt(filho("infProt"));
    }

    public static class InfProt extends InfRetorno {

        public InfProt(Element e) {
            super(e);
        }

        public String getDhRecbto() {
            return texto("dhRecbto");
        }
    }
}
