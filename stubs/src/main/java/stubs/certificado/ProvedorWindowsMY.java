// Stand-in for the JDK's Windows-only "SunMSCAPI" provider: offers the KeyStore type "Windows-MY"
// (the Windows certificate store), backed by a PKCS12 file. Registered by stubs/windows-my.security.
package stubs.certificado;

import java.security.Provider;

public class ProvedorWindowsMY extends Provider {

    public ProvedorWindowsMY() {
        super("SunMSCAPI", "17", "Windows-MY lido de um arquivo PKCS12");
        put("KeyStore.Windows-MY", ArmazemWindowsMY.class.getName());
    }
}
