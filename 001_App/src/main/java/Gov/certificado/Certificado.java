package Gov.certificado;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

/**
 * O certificado A3 da empresa ativa: o seu alias no repositório do Windows, que dá a chave privada
 * e o certificado X509.
 */
public class Certificado {

    private final String nome;
    private final KeyStore keyStore;

    public Certificado(String nome, KeyStore keyStore) {
        this.nome = nome;
        this.keyStore = keyStore;
    }

    public String getNome() {
        return nome;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public X509Certificate getCertificado() throws KeyStoreException {
        return (X509Certificate) keyStore.getCertificate(nome);
    }
}
