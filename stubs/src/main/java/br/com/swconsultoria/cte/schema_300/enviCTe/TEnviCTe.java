// Stands in for the schema_300 class TEnviCTe (enviCTe): versao and idLote kept as read, the CTe typed.
package br.com.swconsultoria.cte.schema_300.enviCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "enviCTe")
public class TEnviCTe extends ConteudoXml {

    @XmlElement(name = "CTe")
    protected List<TCTe> cte = new ArrayList<>();

    public List<TCTe> getCTe() {
        return cte;
    }

    @Override
    public void restaurarDom(Element origem) {
        super.restaurarDom(origem);
        List<Element> lidos = filhos(origem, "CTe");
        for (int i = 0; i < cte.size(); i++) cte.get(i).restaurarDom(lidos.get(i));
    }
}
