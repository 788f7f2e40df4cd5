/*
 * Builds the Configuracoes used by Cte for the active company. It finds that company's certificate
 * alias in the Windows certificate store and makes it the JVM-wide TLS client key. Each call
 * replaces the default SSLContext, so the latest call's company decides which key outgoing HTTPS
 * connections present.
 */
package Gov.tortazo.util;

import App.Model.EmpresaModel;
import App.Util.CarregaXml;

import Gov.certificado.Certificado;
import Gov.certificado.CertificadoException;
import Gov.tortazo.Configuracoes;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

public class CertificadoUtil {

    /**
     * Monta a configuração da empresa ativa com o seu certificado do repositório do Windows e faz da
     * chave desse certificado a chave de cliente das conexões HTTPS.
     */
    public static Configuracoes iniciaCertificado() throws CertificadoException, NoSuchProviderException {
        // Reads the shared active company from CarregaXml, so readConfig or a selection must have
        // set it before any CT-e operation.
        EmpresaModel empresa = CarregaXml.empresa;
        if (empresa.getCertificado() == null) {
            throw new CertificadoException("Nenhum certificado selecionado para a empresa " + empresa.getNome());
        }
        String alias = empresa.getCertificado().getCertAlias();
        KeyStore keyStore;
        try {
            // The Windows-MY store through SunMSCAPI; NoSuchProviderException, thrown where that
            // provider is absent, is passed on unchanged by the catch below.
            keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            keyStore.load(null, null);
            if (!keyStore.containsAlias(alias)) {
                throw new CertificadoException("Certificado não encontrado no repositório: " + alias);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, null);
            // Wraps the first key manager from SunX509 so that client authentication always picks
            // this alias, whatever issuers the server asks for, while the chain and key still come
            // from the store. Server-side methods return null because this context is used only as
            // a client.
            X509KeyManager chaves = (X509KeyManager) kmf.getKeyManagers()[0];
            X509KeyManager cliente = new X509KeyManager() {
                public String chooseClientAlias(String[] tipos, Principal[] emissores, Socket socket) { return alias; }
                public X509Certificate[] getCertificateChain(String a) { return chaves.getCertificateChain(a); }
                public PrivateKey getPrivateKey(String a) { return chaves.getPrivateKey(a); }
                public String[] getClientAliases(String tipo, Principal[] emissores) { return new String[]{alias}; }
                public String[] getServerAliases(String tipo, Principal[] emissores) { return null; }
                public String chooseServerAlias(String tipo, Principal[] emissores, Socket socket) { return null; }
            };
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(new KeyManager[]{cliente}, null, null);
            // Process-wide: every HttpsURLConnection opened afterwards, including GET.chamar's
            // when the portal URL is HTTPS, presents this certificate.
            SSLContext.setDefault(ssl);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        } catch (NoSuchProviderException e) {
            throw e;
        } catch (GeneralSecurityException | IOException e) {
            throw new CertificadoException(e.getMessage());
        }
        Certificado certificado = new Certificado(alias, keyStore);

        // The anonymous class keeps a reference to this EmpresaModel object, so environment and
        // state are read at each call, and later changes to CarregaXml.empresa do not affect it.
        return new Configuracoes() {
            public String getPastaSchemas() { return "/schemas"; }
            // Sent as versaoDados in every header and as versao in the receipt query.
            public String getVersao() { return "3.00"; }
            public String getAmbiente() { return empresa.getAmbiente().getTpAmb(); }
            public Certificado getCertificado() { return certificado; }
            public ProxyUtil getProxy() { return null; }
            public boolean isContigenciaSCAN() { return false; }
            public Estados getEstado() { return empresa.getEstado(); }
            public boolean isLog() { return false; }
        };
    }
}
