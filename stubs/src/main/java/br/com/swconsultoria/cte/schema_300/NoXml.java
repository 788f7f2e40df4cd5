// Stands in for the nested schema_300 types (infCte, infProt, infEvento...): a view of the DOM element it wraps.
package br.com.swconsultoria.cte.schema_300;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NoXml {

    protected final Element elemento;

    public NoXml(Element elemento) {
        this.elemento = elemento;
    }

    public Element getElemento() {
        return elemento;
    }

    public String getId() {
        return elemento.getAttribute("Id");
    }

    protected Element filho(String nome) {
        for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling())
            if (nome.equals(n.getLocalName())) return (Element) n;
        return null;
    }

    protected String texto(String nome) {
        Element e = filho(nome);
        return e == null ? null : e.getTextContent();
    }
}
