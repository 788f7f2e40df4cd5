// Stands in for the schema_300 class TCTe (CTe): infCte, infCTeSupl and Signature kept as DOM.
package br.com.swconsultoria.cte.schema_300.enviCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.NoXml;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "CTe")
public class TCTe extends ConteudoXml {

    public InfCte getInfCte() {
        // Unlike the generated getter, which returns null when there is no infCte, this wraps
        // null, so getIde then throws.
        return new InfCte(filho("infCte"));
    }

    public static class InfCte extends NoXml {

        public InfCte(Element e) {
            super(e);
        }

        public Ide getIde() {
            return new Ide(filho("ide"));
        }

        public static class Ide extends NoXml {

            public Ide(Element e) {
                super(e);
            }

            public String getSerie() {
                return texto("serie");
            }
        }
    }
}
