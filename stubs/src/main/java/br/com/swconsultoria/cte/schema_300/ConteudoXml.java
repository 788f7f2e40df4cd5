// Stands in for the shared part of the schema_300 classes: keeps every attribute and child element as read, in order.
package br.com.swconsultoria.cte.schema_300;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ConteudoXml {

    public static final String NS = "http://www.portalfiscal.inf.br/cte";

    @XmlAnyAttribute
    protected Map<QName, String> atributos = new LinkedHashMap<>();

    /** Filhos sem campo próprio (ex.: infCte, Signature), como DOM, na ordem do documento. */
    @XmlAnyElement
    protected List<Element> elementos = new ArrayList<>();

    public List<Element> getElementos() {
        return elementos;
    }

    /**
     * JAXB drops the whitespace that precedes a tag inside DOM content, which breaks the digest of
     * an indented signed element; this puts back the matching elements of the parsed document.
     */
    public void restaurarDom(Element origem) {
        int i = 0;
        for (Element e : filhos(origem, null))
            if (i < elementos.size() && e.getLocalName().equals(elementos.get(i).getLocalName()))
                elementos.set(i++, e);
    }

    /** Filhos elemento de pai com esse nome local (null: todos). */
    protected static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (nome == null || nome.equals(n.getLocalName()))) lista.add((Element) n);
        return lista;
    }

    protected Element filho(String nome) {
        for (Element e : elementos)
            if (nome.equals(e.getLocalName())) return e;
        return null;
    }

    protected String texto(String nome) {
        Element e = filho(nome);
        return e == null ? null : e.getTextContent();
    }
}
