package App.Util;

import App.Model.CertificadoModel;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetodosUtil {

    /**
     * Cria a pasta, relativa à pasta de trabalho, se ainda não existir.
     */
    public static void CriaPasta(String pasta) {
        File dir = new File(pasta);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Lista os certificados do repositório do Windows: alias, número de série em hexadecimal e
     * vencimento em dd/MM/yyyy.
     */
    public static List<CertificadoModel> GetCertf() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
        ks.load(null, null);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        List<CertificadoModel> lista = new ArrayList<>();
        for (String alias : Collections.list(ks.aliases())) {
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            lista.add(new CertificadoModel(alias, cert.getSerialNumber().toString(16), sdf.format(cert.getNotAfter())));
        }
        return lista;
    }
}
