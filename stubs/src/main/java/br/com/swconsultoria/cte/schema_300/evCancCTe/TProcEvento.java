// Stands in for the schema_300 class TProcEvento of evCancCTe (procEventoCTe): the event and its reply.
package br.com.swconsultoria.cte.schema_300.evCancCTe;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.w3c.dom.Element;

@XmlRootElement(name = "procEventoCTe")
@XmlType(propOrder = {"elementos", "eventoCTe", "retEventoCTe"})
public class TProcEvento extends ConteudoXml {

    @XmlAttribute
    protected String versao;
    protected TEvento eventoCTe;
    protected TRetEvento retEventoCTe;

    // This stub has only setters. The library's generated class also offers getVersao,
    // getEventoCTe and getRetEventoCTe.
    public void setVersao(String versao) {
        this.versao = versao;
    }

    public void setEventoCTe(TEvento eventoCTe) {
        this.eventoCTe = eventoCTe;
    }

    public void setRetEventoCTe(TRetEvento retEventoCTe) {
        this.retEventoCTe = retEventoCTe;
    }

    @Override
    public void restaurarDom(Element origem) {
        super.restaurarDom(origem);
        if (eventoCTe != null) eventoCTe.restaurarDom(filhos(origem, "eventoCTe").get(0));
        if (retEventoCTe != null) retEventoCTe.restaurarDom(filhos(origem, "retEventoCTe").get(0));
    }
}
