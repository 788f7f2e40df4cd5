// Stands in for the schema_300 class TInutCTe (inutCTe): infInut and Signature kept as DOM.
package br.com.swconsultoria.cte.schema_300.inutCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.NoXml;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "inutCTe")
public class TInutCTe extends ConteudoXml {

    public NoXml getInfInut() {
        return new NoXml(filho("infInut"));
    }
}
