// Stands in for the schema_300 class TRetConsReciCTe (retConsReciCTe): the reply kept as read, the protCTe typed.
package br.com.swconsultoria.cte.schema_300.retConsReciCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import org.w3c.dom.Element;

@XmlRootElement(name = "retConsReciCTe")
public class TRetConsReciCTe extends ConteudoXml {

    @XmlElement(name = "protCTe")
    protected List<TProtCTe> protCTe = new ArrayList<>();

    /**
     * This stub reads only cStat, xMotivo and protCTe. The library's generated class also has
     * getters for the other reply fields, such as getNRec and getTpAmb.
     */
    public String getCStat() {
        return texto("cStat");
    }

    public String getXMotivo() {
        return texto("xMotivo");
    }

    public List<TProtCTe> getProtCTe() {
        return protCTe;
    }

    @Override
    public void restaurarDom(Element origem) {
        super.restaurarDom(origem);
        List<Element> lidos = filhos(origem, "protCTe");
        for (int i = 0; i < protCTe.size(); i++) protCTe.get(i).restaurarDom(lidos.get(i));
    }
}
