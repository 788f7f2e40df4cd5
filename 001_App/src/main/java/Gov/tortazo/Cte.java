/*
 * Turns the CT-e objects or files of the active company into signed XML, optionally validates
 * them, and sends them to the state's Sefaz web services, parsing each reply into its JAXB type.
 * Every public method first calls configuracao, which reads the active company's certificate and
 * also installs that certificate as the JVM's default TLS client key. The ssl method later hands
 * that default context to each Axis2 stub, so the certificate lookup must run before any send. The
 * flow is: marshal with XmlUtil, sign in assinaXml, check with valida when asked, then call
 * enviar, which picks the URL in url and the stub by service name.
 */
package Gov.tortazo;

import App.Model.CTeModel;
import App.Model.EventoCTeModel;

import Gov.certificado.CertificadoException;
import Gov.tortazo.util.CertificadoUtil;
import Gov.tortazo.util.CteException;
import Gov.tortazo.util.XmlUtil;

import br.com.swconsultoria.cte.schema_300.ConteudoXml;
import br.com.swconsultoria.cte.schema_300.enviCTe.TEnviCTe;
import br.com.swconsultoria.cte.schema_300.evCancCTe.TEvento;
import br.com.swconsultoria.cte.schema_300.evCancCTe.TRetEvento;
import br.com.swconsultoria.cte.schema_300.inutCTe.TInutCTe;
import br.com.swconsultoria.cte.schema_300.retConsReciCTe.TRetConsReciCTe;
import br.com.swconsultoria.cte.schema_300.retEnviCTe.TRetEnviCTe;
import br.com.swconsultoria.cte.schema_300.retInutCTe.TRetInutCTe;

import br.inf.portalfiscal.www.cte.wsdl.CteInutilizacao.CteInutilizacaoStub;
import br.inf.portalfiscal.www.cte.wsdl.CteRecepcao.CteRecepcaoStub;
import br.inf.portalfiscal.www.cte.wsdl.CteRecepcaoEvento.CteRecepcaoEventoStub;
import br.inf.portalfiscal.www.cte.wsdl.cteRetRecepcao.CteRetRecepcaoStub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.client.Stub;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Assina, valida e envia à Sefaz os CT-e, eventos e inutilizações, com a configuração da empresa ativa.
 */
public class Cte {

    /**
     * Assina o documento do arquivo (tipo é a raiz: "eventoCTe", "inutCTe" ou "enviCTe"), grava-o e
     * retorna o XML assinado; sem a chave do certificado, retorna a mensagem da exceção.
     */
    public static String assinar(String arquivo, String tipo) throws CteException {
        // Loaded before reading the file, so a missing or unusable certificate fails with
        // CteException before anything is read or written.
        Configuracoes config = configuracao();
        try {
            String xml = new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8);
            // The root name chooses the element to sign: "eventoCTe" gives infEvento, "inutCTe"
            // gives infInut, and any other value, including "enviCTe", gives infCte.
            String assinado = assinaXml(xml, tipo.equals("eventoCTe") ? "infEvento" : tipo.equals("inutCTe") ? "infInut" : "infCte", config);
            // The signed XML replaces the original file's contents, and the same text is returned
            // to the caller.
            Files.write(Paths.get(arquivo), assinado.getBytes(StandardCharsets.UTF_8));
            return assinado;
        } catch (IOException e) {
            // Only read and write failures become CteException; signing failures fall to the next
            // catch and come back as the returned string.
            throw new CteException(e.getMessage());
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Signs the infCte of every CTe in the lot and parses the signed text back into a new
     * TEnviCTe, so the returned object carries the Signature elements and the argument is left as
     * it was.
     */
    public static TEnviCTe montaCte(TEnviCTe enviCTe, boolean valida) throws CteException, JAXBException {
        Configuracoes config = configuracao();
        String xml = assina(XmlUtil.objectCteToXml(enviCTe), "infCte", config);
        if (valida) {
            // The service name "CTeRecepcao" is passed to ValidarCte to pick what the lot is
            // checked against; any error text aborts with CteException.
            valida(config, xml, "CTeRecepcao");
        }
        return XmlUtil.xmlToObject(xml, TEnviCTe.class);
    }

    /**
     * No signing happens here: the lot is sent exactly as it marshals, so it needs to be the
     * signed object returned by montaCte.
     */
    public static TRetEnviCTe enviarCte(TEnviCTe enviCTe, CTeModel cte) throws CteException, JAXBException {
        Configuracoes config = configuracao();
        return XmlUtil.xmlToObject(enviar("CteRecepcao", XmlUtil.objectCteToXml(enviCTe), config), TRetEnviCTe.class);
    }

    public static TRetConsReciCTe consultaRecibo(String recibo, CTeModel cte, String serie) throws CteException, JAXBException {
        Configuracoes config = configuracao();
        // The receipt query is built as plain text, with tpAmb taken from the company's
        // environment and versao from the configuration ("3.00").
        String xml = "<consReciCTe xmlns=\"" + ConteudoXml.NS + "\" versao=\"" + config.getVersao() + "\"><tpAmb>"
                + config.getAmbiente() + "</tpAmb><nRec>" + recibo + "</nRec></consReciCTe>";
        return XmlUtil.xmlToObject(enviar("CteRetRecepcao", xml, config), TRetConsReciCTe.class);
    }

    public static TRetEvento cancelarCte(TEvento evento, boolean valida, EventoCTeModel objEvento) throws CteException, JAXBException {
        // Uses the shared event path with the validation type "cancelar", then parses the reply
        // into the cancellation return type.
        return XmlUtil.xmlToObject(enviarEvento(evento, valida, "cancelar"), TRetEvento.class);
    }

    public static br.com.swconsultoria.cte.schema_300.evCCeCTe.TRetEvento cceCte(br.com.swconsultoria.cte.schema_300.evCCeCTe.TEvento evento,
            boolean valida, EventoCTeModel objEvento) throws CteException, JAXBException {
        // Same event path as cancelarCte, with the validation type "cce" and the reply parsed into
        // the CC-e return type.
        return XmlUtil.xmlToObject(enviarEvento(evento, valida, "cce"), br.com.swconsultoria.cte.schema_300.evCCeCTe.TRetEvento.class);
    }

    public static TRetInutCTe inutilizacao(TInutCTe inutCTe, boolean valida, EventoCTeModel objEvento) throws CteException, JAXBException {
        Configuracoes config = configuracao();
        // Only infInut is signed; the request then goes to CteInutilizacao, which reaches the
        // default branch of enviar.
        String xml = assina(XmlUtil.objectCteToXml(inutCTe), "infInut", config);
        if (valida) {
            valida(config, xml, "CTeInutilizacao");
        }
        return XmlUtil.xmlToObject(enviar("CteInutilizacao", xml, config), TRetInutCTe.class);
    }

    private static String enviarEvento(TEvento evento, boolean valida, String tipo) throws CteException, JAXBException {
        Configuracoes config = configuracao();
        // The signed string, not the object, is what gets validated and sent.
        String xml = assina(XmlUtil.objectCteToXml(evento), "infEvento", config);
        if (valida) {
            valida(config, xml, tipo);
        }
        // O evento passado leva a assinatura, para o procEventoCTe que CTeEnvio monta com ele.
        evento.getElementos().clear();
        // Changes the caller's evento in place: its elements now include the Signature produced by
        // assina.
        evento.getElementos().addAll(XmlUtil.xmlToObject(xml, TEvento.class).getElementos());
        return enviar("CteRecepcaoEvento", xml, config);
    }

    /**
     * Has a side effect as well as a result: iniciaCertificado resets the default SSLContext to
     * the active company's key. Both of its checked exceptions become CteException, keeping only
     * the message.
     */
    private static Configuracoes configuracao() throws CteException {
        try {
            return CertificadoUtil.iniciaCertificado();
        } catch (CertificadoException | NoSuchProviderException e) {
            throw new CteException(e.getMessage());
        }
    }

    private static void valida(Configuracoes config, String xml, String tipo) throws CteException {
        // An empty string from ValidarCte means the XML is valid; otherwise the whole error text
        // goes into the exception.
        String erros = ValidarCte.validaXml(config, xml, tipo);
        if (!erros.isEmpty()) {
            throw new CteException("Erro na validação do XML: " + erros);
        }
    }

    private static String assina(String xml, String elemento, Configuracoes config) throws CteException {
        try {
            // Every failure while signing becomes CteException, unlike assinar, which returns the
            // message.
            return assinaXml(xml, elemento, config);
        } catch (Exception e) {
            throw new CteException("Erro ao assinar o XML: " + e.getMessage());
        }
    }

    /**
     * Assinatura XML-DSig envelopada de cada elemento (C14N, RSA-SHA1, digest SHA-1 e o certificado
     * X509 no KeyInfo), como pede o manual do CT-e.
     */
    private static String assinaXml(String xml, String elemento, Configuracoes config) throws Exception {
        // The private key and certificate come from the same keystore and alias that
        // iniciaCertificado checked.
        KeyStore.PrivateKeyEntry chave = (KeyStore.PrivateKeyEntry) config.getCertificado().getKeyStore()
                .getEntry(config.getCertificado().getNome(), new KeyStore.PasswordProtection("".toCharArray()));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the lookup by namespace and local name below; without
        // it, that lookup finds no elements and nothing is signed.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        // One list is shared by every reference. ENVELOPED leaves the Signature itself out of the
        // digest, because the Signature is placed inside the signed element's parent. Inclusive
        // C14N then fixes the byte form that gets hashed.
        List<Transform> transformacoes = List.of(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        // The certificate goes into KeyInfo as X509Data, so each Signature carries the certificate
        // needed to check it.
        KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newX509Data(List.of(chave.getCertificate()))));

        // The list is live, but signing adds only Signature elements, so its length does not
        // change during the loop. A lot with two CTe gives two infCte and two Signatures; with no
        // match, the XML comes back unsigned.
        NodeList nos = doc.getElementsByTagNameNS(ConteudoXml.NS, elemento);
        for (int i = 0; i < nos.getLength(); i++) {
            Element el = (Element) nos.item(i);
            // Marks Id as an XML ID so the "#" + Id reference resolves to this element; without
            // it, signing cannot find the referenced element.
            el.setIdAttributeNS(null, "Id", true);
            Reference ref = fac.newReference("#" + el.getAttribute("Id"), fac.newDigestMethod(DigestMethod.SHA1, null), transformacoes, null, null);
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
            // The sign context's parent is the signed element's parent, so the Signature is added
            // as that parent's last child, after infCte inside CTe.
            fac.newXMLSignature(si, keyInfo).sign(new DOMSignContext(chave.getPrivateKey(), el.getParentNode()));
        }

        Transformer t = TransformerFactory.newInstance().newTransformer();
        // The output starts directly at the root element, with no XML declaration, whether it is
        // written to a file or sent on.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter saida = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(saida));
        return saida.toString();
    }

    /**
     * Chama o serviço da Sefaz do estado e ambiente da empresa: o documento vai em cteDadosMsg, cUF e
     * versaoDados em cteCabecMsg, e volta o documento da resposta.
     */
    private static String enviar(String servico, String xml, Configuracoes config) throws CteException {
        try {
            // Parsed once, before the branch, and set as the extra element of whichever message
            // type the service uses.
            OMElement dados = AXIOMUtil.stringToOM(xml);
            String url = url(servico, config);
            String cUF = config.getEstado().getCodigoIbge();
            // Each service has its own generated stub with its own message types, so the same
            // header and body setup is repeated in each branch; any name not listed goes to
            // inutilization.
            switch (servico) {
                case "CteRecepcao": {
                    CteRecepcaoStub.CteDadosMsg msg = new CteRecepcaoStub.CteDadosMsg();
                    msg.setExtraElement(dados);
                    CteRecepcaoStub.CteCabecMsg cabec = new CteRecepcaoStub.CteCabecMsg();
                    cabec.setCUF(cUF);
                    cabec.setVersaoDados(config.getVersao());
                    // The reply body's extra element is serialised back to a string for
                    // XmlUtil.xmlToObject.
                    return ssl(new CteRecepcaoStub(url)).cteRecepcaoLote(msg, cabec).getExtraElement().toString();
                }
                case "CteRetRecepcao": {
                    CteRetRecepcaoStub.CteDadosMsg msg = new CteRetRecepcaoStub.CteDadosMsg();
                    msg.setExtraElement(dados);
                    CteRetRecepcaoStub.CteCabecMsg cabec = new CteRetRecepcaoStub.CteCabecMsg();
                    cabec.setCUF(cUF);
                    cabec.setVersaoDados(config.getVersao());
                    return ssl(new CteRetRecepcaoStub(url)).cteRetRecepcao(msg, cabec).getExtraElement().toString();
                }
                case "CteRecepcaoEvento": {
                    CteRecepcaoEventoStub.CteDadosMsg msg = new CteRecepcaoEventoStub.CteDadosMsg();
                    msg.setExtraElement(dados);
                    CteRecepcaoEventoStub.CteCabecMsg cabec = new CteRecepcaoEventoStub.CteCabecMsg();
                    cabec.setCUF(cUF);
                    cabec.setVersaoDados(config.getVersao());
                    return ssl(new CteRecepcaoEventoStub(url)).cteRecepcaoEvento(msg, cabec).getExtraElement().toString();
                }
                default: {
                    CteInutilizacaoStub.CteDadosMsg msg = new CteInutilizacaoStub.CteDadosMsg();
                    msg.setExtraElement(dados);
                    CteInutilizacaoStub.CteCabecMsg cabec = new CteInutilizacaoStub.CteCabecMsg();
                    cabec.setCUF(cUF);
                    cabec.setVersaoDados(config.getVersao());
                    return ssl(new CteInutilizacaoStub(url)).cteInutilizacaoCT(msg, cabec).getExtraElement().toString();
                }
            }
        } catch (Exception e) {
            // Every failure, including URL loading and the remote call, is reported with the
            // service name.
            throw new CteException("Erro no web service " + servico + ": " + e.getMessage());
        }
    }

    /**
     * O transporte HTTPS do Axis2 usa o SSLContext da sua configuração, não o padrão da JVM onde
     * CertificadoUtil pôs a chave do certificado.
     */
    private static <T extends Stub> T ssl(T stub) throws Exception {
        // Puts the default context, set earlier by configuracao, into the stub's configuration
        // context, so the web service call presents the company certificate.
        stub._getServiceClient().getServiceContext().getConfigurationContext()
                .setProperty(SSLContext.class.getName(), SSLContext.getDefault());
        return stub;
    }

    /**
     * Endereço do serviço para o estado e ambiente: webservicesCte.properties, ou o arquivo da
     * propriedade de sistema cte.webservices sobre ele.
     */
    private static String url(String servico, Configuracoes config) throws IOException {
        // Read again on every call, so edits to the external file take effect on the next send.
        Properties enderecos = new Properties();
        try (InputStream in = Cte.class.getResourceAsStream("/webservicesCte.properties")) {
            enderecos.load(in);
        }
        if (System.getProperty("cte.webservices") != null) {
            // Loaded after the bundled resource, so its keys replace the bundled ones and the rest
            // stay.
            try (InputStream in = new FileInputStream(System.getProperty("cte.webservices"))) {
                enderecos.load(in);
            }
        }
        // Two lookups: the state's name gives a key prefix, then prefix.tpAmb.service gives the
        // URL. For SP mapped to A, environment "2" and CteRecepcao, the key read is
        // "A.2.CteRecepcao"; if the state has no entry, the prefix becomes "null".
        return enderecos.getProperty(enderecos.getProperty(config.getEstado().name()) + "." + config.getAmbiente() + "." + servico);
    }
}
