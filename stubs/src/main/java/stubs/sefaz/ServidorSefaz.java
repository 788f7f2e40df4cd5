// Stands in for the tax authority's CT-e 3.00 web services (CteRecepcao, CteRetRecepcao, CteRecepcaoEvento,
// CteInutilizacao) for local runs and tests. Usage: java stubs.sefaz.ServidorSefaz <porta>
package stubs.sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServidorSefaz {

    static final String CTE = "http://www.portalfiscal.inf.br/cte";
    static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    static final String VER_APLIC = "STUB-CTe-3.00";
    static final String FALHA_SCHEMA = "Rejeição: Falha no schema XML";
    static final String FALHA_ASSIN = "Rejeição: Assinatura difere do calculado";
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    static final Map<String, Lote> LOTES = new ConcurrentHashMap<>();

    record Prot(String chCTe, String dhRecbto, String nProt, String digVal, String cStat) {} // nProt vazio: rejeitado
    record Lote(String tpAmb, String cUF, List<Prot> prots) {}

    // Chave publica do certificado X509 em KeyInfo/X509Data
    static final KeySelector SELETOR = new KeySelector() {
        public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) throws KeySelectorException {
            for (Object o : ki.getContent())
                if (o instanceof X509Data d)
                    for (Object x : d.getContent())
                        if (x instanceof X509Certificate cert) return cert::getPublicKey;
            throw new KeySelectorException("KeyInfo sem X509Certificate");
        }
    };

    public static void main(String[] args) throws Exception {
        // Plain HTTP on the loopback address with no client certificate, whereas the real services
        // require TLS with the taxpayer's certificate.
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        srv.createContext("/", ServidorSefaz::atender);
        srv.start();
        System.out.println("ServidorSefaz ouvindo em http://localhost:" + args[0] + "/");
    }

    static void atender(HttpExchange ex) throws IOException {
        byte[] saida;
        int codigo = 200;
        try (InputStream in = ex.getRequestBody()) {
            Document env = parse(in);
            Element corpo = primeiro((Element) env.getElementsByTagNameNS("*", "Body").item(0));
            Element doc = primeiro(corpo);
            // Any path is answered, and the service is chosen from the root element of the SOAP
            // body; the real services each have their own address.
            String svc = doc.getLocalName();
            String[] nomes = switch (svc) {
                case "enviCTe" -> new String[]{"cteRecepcaoLoteResult", "retEnviCte"};
                case "consReciCTe" -> new String[]{"cteRetRecepcaoResult", "retConsReciCTe"};
                case "eventoCTe" -> new String[]{"cteRecepcaoEventoResult", "retEventoCTe"};
                case "inutCTe" -> new String[]{"cteInutilizacaoCTResult", "retInutCTe"};
                default -> throw new IllegalArgumentException("Documento desconhecido: " + svc);
            };
            Document out = parse(null);
            Element corpoOut = add(add(out, SOAP, "soap:Envelope", null), SOAP, "soap:Body", null);
            Element res = add(corpoOut, corpo.getNamespaceURI(), nomes[0], null);
            Element ans = add(res, CTE, nomes[1], null);
            ans.setAttribute("versao", "3.00");
            String log = switch (svc) {
                case "enviCTe" -> recepcao(doc, ans);
                case "consReciCTe" -> retRecepcao(doc, ans, txt(env.getDocumentElement(), "cUF"));
                case "eventoCTe" -> evento(doc, ans);
                default -> inutilizacao(doc, ans);
            };
            System.out.println(svc + " -> " + log);
            saida = serializar(out.getDocumentElement());
        } catch (Exception e) {
            System.out.println("SOAP fault -> " + e);
            codigo = 500;
            saida = fault(e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, saida.length);
        ex.getResponseBody().write(saida);
        ex.close();
    }

    static String recepcao(Element doc, Element ans) {
        NodeList ctes = doc.getElementsByTagNameNS(CTE, "CTe");
        String tpAmb = txt(doc, "tpAmb"), cUF = txt(doc, "cUF"), dh = agora();
        boolean lido = ctes.getLength() > 0 && !txt(doc, "idLote").isEmpty();
        List<Prot> prots = new ArrayList<>();
        for (int i = 0; lido && i < ctes.getLength(); i++) {
            Element cte = (Element) ctes.item(i);
            Element inf = (Element) cte.getElementsByTagNameNS(CTE, "infCte").item(0);
            String id = inf == null ? "" : inf.getAttribute("Id");
            lido = id.matches("CTe\\d{44}");
            // Only the signature and the key's check digit are checked; the real service applies
            // many more rejections, such as a duplicate CT-e.
            String cStat = !assinado(cte) ? "297" : !digitoValido(id.substring(3)) ? "253" : "100";
            if (lido) prots.add(cStat.equals("100") ? new Prot(id.substring(3), dh, numero(cUF), txt(cte, "DigestValue"), cStat)
                    : new Prot(id.substring(3), dh, "", "", cStat));
        }
        add(ans, "tpAmb", tpAmb);
        add(ans, "cUF", cUF);
        add(ans, "verAplic", VER_APLIC);
        if (!lido) return status(ans, "215", FALHA_SCHEMA);
        String nRec = numero(cUF);
        // Lots are kept only in memory and are processed at once, so a restart forgets every
        // receipt.
        LOTES.put(nRec, new Lote(tpAmb, cUF, prots));
        status(ans, "103", "Lote recebido com sucesso");
        Element inf = add(ans, "infRec", null);
        add(inf, "nRec", nRec);
        add(inf, "dhRecbto", dh);
        add(inf, "tMed", "1");
        return "103 nRec=" + nRec + " (" + prots.size() + " CT-e)";
    }

    // Dígito verificador da chave de acesso: módulo 11 dos 43 primeiros dígitos, pesos 2 a 9 da direita.
    static boolean digitoValido(String chave) {
        int soma = 0;
        for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) soma += (chave.charAt(i) - '0') * peso;
        int dv = 11 - soma % 11;
        return chave.charAt(43) - '0' == (dv >= 10 ? 0 : dv);
    }

    static String retRecepcao(Element doc, Element ans, String cUFCabec) {
        String nRec = txt(doc, "nRec");
        Lote lote = LOTES.get(nRec);
        add(ans, "tpAmb", txt(doc, "tpAmb"));
        add(ans, "verAplic", VER_APLIC);
        add(ans, "nRec", nRec);
        // A known receipt always gives 104 here; the real service can also answer 105 while the
        // lot is still being processed.
        String cStat = nRec.isEmpty() ? status(ans, "215", FALHA_SCHEMA)
                : lote == null ? status(ans, "106", "Lote não localizado") : status(ans, "104", "Lote processado");
        add(ans, "cUF", lote == null ? cUFCabec : lote.cUF());
        if (lote == null) return cStat + " nRec=" + nRec;
        StringBuilder log = new StringBuilder(cStat + " nRec=" + nRec);
        for (Prot p : lote.prots()) {
            Element prot = add(ans, "protCTe", null);
            prot.setAttribute("versao", "3.00");
            Element inf = add(prot, "infProt", null);
            if (!p.nProt().isEmpty()) inf.setAttribute("Id", "CTe" + p.nProt());
            add(inf, "tpAmb", lote.tpAmb());
            add(inf, "verAplic", VER_APLIC);
            add(inf, "chCTe", p.chCTe());
            add(inf, "dhRecbto", p.dhRecbto());
            add(inf, "nProt", p.nProt());
            add(inf, "digVal", p.digVal());
            log.append(' ').append(status(inf, p.cStat(), switch (p.cStat()) {
                case "297" -> FALHA_ASSIN;
                case "253" -> "Rejeição: Digito Verificador da chave de acesso composta inválida";
                default -> "Autorizado o uso do CT-e";
            }));
        }
        return log.toString();
    }

    static String evento(Element doc, Element ans) {
        Element inf = add(ans, "infEvento", null);
        boolean lido = !txt(doc, "chCTe").isEmpty() && !txt(doc, "tpEvento").isEmpty();
        boolean assinado = lido && assinado(doc);
        boolean chaveValida = txt(doc, "chCTe").matches("\\d{44}") && digitoValido(txt(doc, "chCTe"));
        // Any well-formed key with a valid check digit is registered, even for a CT-e never sent
        // here, and no event-specific rule is checked as the real service does.
        String nProt = assinado && chaveValida ? numero(txt(doc, "cOrgao")) : "";
        if (!nProt.isEmpty()) inf.setAttribute("Id", "ID" + nProt);
        add(inf, "tpAmb", txt(doc, "tpAmb"));
        add(inf, "verAplic", VER_APLIC);
        add(inf, "cOrgao", txt(doc, "cOrgao"));
        String cStat = !lido ? status(inf, "215", FALHA_SCHEMA)
                : !assinado ? status(inf, "297", FALHA_ASSIN)
                : !chaveValida ? status(inf, "236", "Rejeição: Chave de Acesso inválida (Dígito Verificador)")
                : status(inf, "135", "Evento registrado e vinculado a CT-e");
        add(inf, "chCTe", txt(doc, "chCTe"));
        add(inf, "tpEvento", txt(doc, "tpEvento"));
        add(inf, "xEvento", txt(doc, "descEvento"));
        add(inf, "nSeqEvento", txt(doc, "nSeqEvento"));
        add(inf, "dhRegEvento", agora());
        add(inf, "nProt", nProt);
        return cStat + " " + txt(doc, "tpEvento") + " " + txt(doc, "chCTe");
    }

    static String inutilizacao(Element doc, Element ans) {
        Element inf = add(ans, "infInut", null);
        boolean lido = !txt(doc, "nCTIni").isEmpty() && !txt(doc, "nCTFin").isEmpty();
        // The number range, year and CNPJ are not checked; any signed request with both numbers
        // present is approved.
        String nProt = lido && assinado(doc) ? numero(txt(doc, "cUF")) : "";
        if (!nProt.isEmpty()) inf.setAttribute("Id", "ID" + nProt);
        add(inf, "tpAmb", txt(doc, "tpAmb"));
        add(inf, "verAplic", VER_APLIC);
        String cStat = !lido ? status(inf, "215", FALHA_SCHEMA)
                : nProt.isEmpty() ? status(inf, "297", FALHA_ASSIN) : status(inf, "102", "Inutilização de número homologado");
        for (String n : new String[]{"cUF", "ano", "CNPJ", "mod", "serie", "nCTIni", "nCTFin"}) add(inf, n, txt(doc, n));
        add(inf, "dhRecbto", agora());
        add(inf, "nProt", nProt);
        return cStat + " " + txt(doc, "nCTIni") + "-" + txt(doc, "nCTFin");
    }

    // Valida a assinatura enveloped do elemento (CTe, eventoCTe, inutCTe) fora do envelope SOAP, como documento isolado
    static boolean assinado(Element e) {
        try {
            Element raiz = parse(new ByteArrayInputStream(serializar(e))).getDocumentElement();
            Element inf = null, sig = null;
            for (Node n = raiz.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element c) {
                    if (XMLSignature.XMLNS.equals(c.getNamespaceURI()) && "Signature".equals(c.getLocalName())) sig = c;
                    else if (inf == null && c.hasAttribute("Id")) inf = c;
                }
            inf.setIdAttributeNS(null, "Id", true);
            DOMValidateContext ctx = new DOMValidateContext(SELETOR, sig);
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // RSA-SHA1 e barrado na validacao segura
            XMLSignature s = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            Reference ref = (Reference) s.getSignedInfo().getReferences().get(0);
            return ("#" + inf.getAttribute("Id")).equals(ref.getURI()) && s.validate(ctx);
        } catch (Exception ex) {
            return false;
        }
    }

    static byte[] fault(String motivo) {
        return ("<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value>"
                + "</soap:Code><soap:Reason><soap:Text xml:lang=\"pt\">" + motivo.replace("&", "&amp;").replace("<", "&lt;")
                + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static String status(Element pai, String cStat, String xMotivo) {
        add(pai, "cStat", cStat);
        add(pai, "xMotivo", xMotivo);
        return cStat;
    }

    // Texto vazio: elemento omitido; null: elemento sem texto
    static Element add(Node pai, String ns, String nome, String texto) {
        if (texto != null && texto.isEmpty()) return null;
        Document d = pai instanceof Document doc ? doc : pai.getOwnerDocument();
        Element e = (Element) pai.appendChild(d.createElementNS(ns, nome));
        if (texto != null) e.setTextContent(texto);
        return e;
    }

    static Element add(Element pai, String nome, String texto) {
        return add(pai, CTE, nome, texto);
    }

    // Texto do primeiro descendente com esse nome local (qualquer namespace)
    static String txt(Element e, String nome) {
        Node n = e.getElementsByTagNameNS("*", nome).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    static Element primeiro(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c) return c;
        throw new IllegalArgumentException("Elemento vazio: " + e.getLocalName());
    }

    static String numero(String cUF) {
        return (cUF + "00").substring(0, 2) + String.format("%013d", SEQ.incrementAndGet());
    }

    static String agora() {
        return ZonedDateTime.now(ZoneId.of("America/Sao_Paulo")).format(DATA);
    }

    // in nulo: documento novo
    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return in == null ? f.newDocumentBuilder().newDocument() : f.newDocumentBuilder().parse(in);
    }

    static byte[] serializar(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        t.transform(new DOMSource(e), new StreamResult(b));
        return b.toByteArray();
    }
}
