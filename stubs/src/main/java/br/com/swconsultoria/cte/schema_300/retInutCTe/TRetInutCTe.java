// Stands in for the schema_300 class TRetInutCTe (retInutCTe): infInut and Signature kept as DOM.
package br.com.swconsultoria.cte.schema_300.retInutCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.InfRetorno;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "retInutCTe")
public class TRetInutCTe extends ConteudoXml {

    public InfInut getInfInut() {
        return new InfInut(filho("infInut"));
    }

    public static class InfInut extends InfRetorno {

        public InfInut(Element e) {
            super(e);
        }

        public String getDhRecbto() {
            return texto("dhRecbto");
        }
    }
}
