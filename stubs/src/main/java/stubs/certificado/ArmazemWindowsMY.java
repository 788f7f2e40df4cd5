// Stand-in for the "Windows-MY" KeyStore of the Windows certificate store: read-only, it reads the
// PKCS12 file named by -Dwindows.my.arquivo with the password -Dwindows.my.senha.
package stubs.certificado;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class ArmazemWindowsMY extends KeyStoreSpi {

    private KeyStore arquivo;
    private char[] senha;

    private interface Leitura<T> {
        T ler() throws KeyStoreException;
    }

    // The file's KeyStore is loaded before any read, so its KeyStoreException cannot happen here.
    private static <T> T ler(Leitura<T> leitura) {
        try {
            return leitura.ler();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    // Like the real store, the arguments are ignored: the file and its password come from the system properties.
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        String nome = System.getProperty("windows.my.arquivo");
        // The real Windows-MY store needs no file; here loading fails with an IOException when the
        // property is not set.
        if (nome == null) {
            throw new IOException("Propriedade windows.my.arquivo não definida");
        }
        senha = System.getProperty("windows.my.senha", "").toCharArray();
        try (InputStream in = new FileInputStream(nome)) {
            arquivo = KeyStore.getInstance("PKCS12");
            arquivo.load(in, senha);
        } catch (KeyStoreException e) {
            throw new IOException(e);
        }
    }

    // The password given is ignored (the real store asks the token's PIN itself).
    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return arquivo.getKey(alias, senha);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return ler(() -> arquivo.getCertificateChain(alias));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return ler(() -> arquivo.getCertificate(alias));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return ler(() -> arquivo.getCreationDate(alias));
    }

    @Override
    public Enumeration<String> engineAliases() {
        return ler(() -> arquivo.aliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ler(() -> arquivo.containsAlias(alias));
    }

    @Override
    public int engineSize() {
        return ler(() -> arquivo.size());
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return ler(() -> arquivo.isKeyEntry(alias));
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return ler(() -> arquivo.isCertificateEntry(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return ler(() -> arquivo.getCertificateAlias(cert));
    }

    // Read-only: writing to the store is not needed.
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        // The real store can add key entries to the user's certificate store; this stub throws on
        // every write.
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
