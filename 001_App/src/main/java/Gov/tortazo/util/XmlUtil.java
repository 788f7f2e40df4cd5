package Gov.tortazo.util;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.enviCTe.TEnviCTe;
import br.com.swconsultoria.cte.schema_300.retConsReciCTe.TProtCTe;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Pattern;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtil {

    /** Lê o XML para a classe pedida, qualquer que seja o nome da raiz. */
    public static <T> T xmlToObject(String xml, Class<T> classe) throws JAXBException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new JAXBException(e.getMessage(), e);
        }
        T obj = JAXBContext.newInstance(classe).createUnmarshaller().unmarshal(doc, classe).getValue();
        // Keeps the whitespace of signed parts exactly as read (see ConteudoXml.restaurarDom).
        if (obj instanceof ConteudoXml) ((ConteudoXml) obj).restaurarDom(doc.getDocumentElement());
        return obj;
    }

    /** Escreve o objeto sem declaração XML nem formatação. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String objectCteToXml(Object obj) throws JAXBException {
        if (!(obj instanceof JAXBElement)) {
            // The root name comes from the class or its nearest annotated superclass; the declared type
            // is the object's own class, so no xsi:type is written.
            Class<?> c = obj.getClass();
            while (!c.isAnnotationPresent(XmlRootElement.class)) c = c.getSuperclass();
            obj = new JAXBElement(new QName(ConteudoXml.NS, c.getAnnotation(XmlRootElement.class).name()), obj.getClass(), obj);
        }
        Marshaller marshaller = JAXBContext.newInstance(((JAXBElement<?>) obj).getDeclaredType()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter sw = new StringWriter();
        marshaller.marshal(obj, sw);
        return sw.toString();
    }

    /** Monta o cteProc com o (primeiro) CTe do lote e o protocolo. */
    public static String criaCteProc(TEnviCTe enviCTe, TProtCTe protCTe) throws JAXBException {
        String xmlns = " xmlns=\"" + ConteudoXml.NS + "\"";
        return "<cteProc" + xmlns + " versao=\"3.00\">"
                + objectCteToXml(enviCTe.getCTe().get(0)).replaceFirst(Pattern.quote(xmlns), "")
                + objectCteToXml(protCTe).replaceFirst(Pattern.quote(xmlns), "")
                + "</cteProc>";
    }
}
