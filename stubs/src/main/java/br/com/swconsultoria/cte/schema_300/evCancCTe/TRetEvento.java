// Stands in for the schema_300 class TRetEvento of evCancCTe (retEventoCTe): infEvento and Signature kept as DOM.
package br.com.swconsultoria.cte.schema_300.evCancCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.InfRetorno;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "retEventoCTe")
public class TRetEvento extends ConteudoXml {

    public InfEvento getInfEvento() {
        return new InfEvento(filho("infEvento"));
    }

    public static class InfEvento extends InfRetorno {

        public InfEvento(Element e) {
            super(e);
        }

        public String getDhRegEvento() {
            return texto("dhRegEvento");
        }
    }
}
