package Gov.tortazo.util;

/**
 * Endereço e porta de um proxy para os web services.
 */
public class ProxyUtil {

    private final String ip;
    private final int porta;

    public ProxyUtil(String ip, int porta) {
        this.ip = ip;
        this.porta = porta;
    }

    public String getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }
}
